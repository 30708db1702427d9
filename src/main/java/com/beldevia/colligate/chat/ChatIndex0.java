/*
 * First chat page: a menu of four rows, each opening its own list screen for new messages,
 * conversations, contacts or notices. The root view is inflated once and cached, then detached
 * from any old parent before being returned, so the click wiring in initView runs only on the
 * first onCreateView.
 */
package com.beldevia.colligate.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldevia.colligate.R;
import com.beldevia.colligate.chat.chat.NewsListActivity;
import com.beldevia.colligate.chat.chat.NoticeListActivity;
import com.beldevia.colligate.rongyun.ConversationListActivity;

public class ChatIndex0 extends Fragment implements View.OnClickListener {
    private String tag = getClass().getName();
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_index0, null);
            initView();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initView() {
        // All four rows share this fragment as their listener; onClick tells them apart by view
        // id.
        rootView.findViewById(R.id.item_0).setOnClickListener(this);
        rootView.findViewById(R.id.item_1).setOnClickListener(this);
        rootView.findViewById(R.id.item_2).setOnClickListener(this);
        rootView.findViewById(R.id.item_3).setOnClickListener(this);
    }

    /**
     * Clicks on any view other than the four rows fall through every branch and do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.item_0) {   //新的消息
            startActivity(new Intent(getActivity(), NewsListActivity.class));

        } else if (view.getId() == R.id.item_1) {    //聊天
            startActivity(new Intent(getActivity(), ConversationListActivity.class));

        } else if (view.getId() == R.id.item_2) {   //联系人
            startActivity(new Intent(getActivity(), ContactsListActivity.class));

        } else if (view.getId() == R.id.item_3) {
            // The fourth row opens the notice list.
            startActivity(new Intent(getActivity(), NoticeListActivity.class));
        }
    }
}
