/*
 * Shows the IM client's conversation list in a ListView and opens a chat when a row is tapped.
 * onCreate builds the adapter over the activity's own data list. load, run from every onResume,
 * refills that list from RongIMClient's asynchronous getConversationList callback, then notifies
 * the adapter and sets the empty view. The adapter and the click handler read the same list, so it
 * is cleared and refilled in place, never replaced.
 */
package com.beldevia.colligate.rongyun;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * The IM conversations (private chats and groups); a row opens the conversation again. The list is
 * read again every time the screen comes back.
 */
public class ConversationListActivity extends BaseAppActivity {
    private ListView listView;
    private View emptyView;
    /**
     * CommonAdapter keeps this exact list, so it must be changed in place. Assigning a new list to
     * this field would leave the adapter showing the old one.
     */
    private List<Conversation> data = new ArrayList<>();
    private CommonAdapter<Conversation> commonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        initBase();
        emptyView = findViewById(R.id.empty_view);
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Conversation>(this, data, R.layout.item_conversation) {
            @Override
            public void convert(ViewHolder holder, Conversation item) {
                // When the conversation title is null or empty, the row shows the target id
                // instead.
                holder.setText(R.id.name, StringUtil.isNull(item.getConversationTitle(), "" + item.getTargetId()));
                // Only DISCUSSION conversations get the first label; every other conversation type
                // gets the second.
                holder.setText(R.id.info, item.getConversationType() == Conversation.ConversationType.DISCUSSION ? "群聊" : "私聊");
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly, and this matches the rows shown because the
                // adapter reads the same list.
                Conversation item = data.get(position);
                // Without a RongIM instance the tap does nothing.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startConversation(ConversationListActivity.this,
                            item.getConversationType(), item.getTargetId(),
                            StringUtil.isNull(item.getConversationTitle(), "" + item.getTargetId()));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up conversations that changed while another screen, such
        // as an opened chat, was in front.
        load();
    }

    private void load() {
        // Without a client instance nothing loads, and the list and empty view keep their current
        // state.
        if (RongIMClient.getInstance() == null) {
            return;
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // Clearing first makes a reload replace the rows rather than append to them; a
                // null result leaves the list empty.
                data.clear();
                if (conversations != null) {
                    data.addAll(conversations);
                }
                commonAdapter.notifyDataSetChanged();
                // For example, zero conversations gives size 0, so the empty view shows; one or
                // more hides it.
                emptyView.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On error the current rows stay, and the empty view shows only if nothing was
                // loaded before.
                emptyView.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
