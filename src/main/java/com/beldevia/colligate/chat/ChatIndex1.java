/*
 * Second chat page: a user list for whichever of five tabs is selected, plus a counter of pending
 * friend requests. Each tab selection stores its index in tab and calls loadItems, which picks an
 * endpoint, posts the current user's id and refills the shared data list the adapter shows. The
 * pending count is fetched again on every onResume, kept in apply_count, and gates entry to
 * UserFriendApplyActivity. Every request is tagged with this fragment so onDestroy can cancel them
 * together.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.bumptech.glide.Glide;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.ApplyUserResponse;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.User;
import com.beldevia.colligate.model.UserListResponse;
import com.beldevia.colligate.model.UserSingle;
import com.beldevia.colligate.model.TabEntity;

import java.util.ArrayList;
import java.util.List;

public class ChatIndex1 extends Fragment {
    private String tag = getClass().getName();
    private View rootView;

    /**
     * Pending request count from the last successful load; stays 0 until a response arrives, so
     * the request row does nothing before then.
     */
    private int apply_count = 0;
    public CommonTabLayout tabLayout;
    private ArrayList<CustomTabEntity> mTabEntitis = new ArrayList<>();
    private String[] titles = {"互粉", "粉他", "粉我", "际粉", "群聊"};
    /**
     * Selected tab index, 0 to 4; loadItems uses it to choose the endpoint.
     */
    private int tab = 0;
    private ListView list;
    private CommonAdapter<User> commonAdapter;
    /**
     * Backing list given to the adapter; it is cleared and refilled in place rather than replaced,
     * so the adapter keeps showing this same list.
     */
    private List<User> data = new ArrayList<>();
    private TextView txt_apply_num;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_index1, null);
            initView();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the pending count whenever the page comes back into view, including on return
        // from UserFriendApplyActivity.
        loadApplyUsers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending loadItems and loadApplyUsers requests, which share this fragment as
        // their tag.
        OkGo.getInstance().cancelTag(this);
    }

    private void initView() {
        // Text view that loadApplyUsers fills with the pending count.
        txt_apply_num = rootView.findViewById(R.id.txt_apply_num);
        initPageView();
        initList();
        rootView.findViewById(R.id.item_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping does nothing while the count is 0, including before the first load
                // finishes.
                if (apply_count > 0) {
                    startActivity(new Intent(getActivity(), UserFriendApplyActivity.class));
                }
            }
        });
    }

    private void initPageView() {
        for (int i = 0; i < titles.length; i++) {
            mTabEntitis.add(new TabEntity(titles[i], R.drawable.arrow, R.drawable.arrow));
        }
        tabLayout = rootView.findViewById(R.id.tl11);
        tabLayout.setTabData(mTabEntitis);
        tabLayout.setTextsize(15);
        tabLayout.setIconVisible(false);
        // Matches tab's initial 0, so the first loadItems fetches the first tab's list.
        tabLayout.setCurrentTab(0);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tapping the already selected tab goes to onTabReselect instead, which is empty,
                // so the list is not reloaded.
                tab = position;
                loadItems();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }

    private void initList() {
        list = rootView.findViewById(R.id.list);
        commonAdapter = new CommonAdapter<User>(getActivity(), data, R.layout.item_user) {
            @Override
            public void convert(ViewHolder holder, User item) {
                // Concatenating with "" turns a null nickname into the text "null" instead of
                // passing null to setText.
                holder.setText(R.id.name, "" + item.getNickname());
                ImageView img = holder.getConvertView().findViewById(R.id.image);
                // Loads the avatar into the row image using the app's shared large-image request
                // options.
                Glide.with(getActivity())
                        .load(item.getImgUrl())
                        .apply(MyApplication.getInstance().bigImageOptions)
                        .into(img);
            }
        };

        list.setAdapter(commonAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes the same data list the adapter shows; the user's id
                // is passed as the "id" extra.
                User user = data.get(i);
                startActivity(new Intent(getActivity(), UserInfoActivity.class).putExtra("id", user.getId()));
            }
        });
        // Initial fetch for tab 0; it runs once, since initList is only reached from the first
        // onCreateView.
        loadItems();
    }

    private void loadItems() {
        // Only stays empty for a tab outside 0 to 4; each valid tab either sets a URL or returns
        // early.
        String url = "";
        if (tab == 0) {
            url = "http://app.store-server.example/public/api/user/user_mutual_fans_list";
        } else if (tab == 1) {
            url = "http://app.store-server.example/public/api/user/user_follow";

        } else if (tab == 2) {
            url = "http://app.store-server.example/public/api/user/user_fans";

        } else if (tab == 3) {
            url = "http://app.store-server.example/public/api/user/user_friends";

        } else if (tab == 4) {  //群聊

            // The group chat tab makes no request; it only empties the list so the previous tab's
            // users disappear.
            data.clear();
            commonAdapter.notifyDataSetChanged();
            return;
        }

        OkGo.<String>post(url)
                .tag(this)
                .params("userId", UserSingle.getInstance().getUser(getActivity()).getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //服务器相应成功
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            UserListResponse result = new Gson().fromJson(response.body(), UserListResponse.class);
                            data.clear();
                            // The new users replace the old ones entirely; on a non-200 code the
                            // list is left unchanged.
                            data.addAll(result.getData());
                            commonAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        //请求异常或服务器代码错误
                        Toast.makeText(getActivity(), R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void loadApplyUsers() {
        OkGo.<String>post("http://app.store-server.example/public/api/user/user_friends_apply_list")
                .tag(this)
                .params("userId", UserSingle.getInstance().getUser(getActivity()).getId() + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //服务器相应成功
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            ApplyUserResponse result = new Gson().fromJson(response.body(), ApplyUserResponse.class);
                            // A null data field counts as zero pending requests; a list of 3
                            // entries sets apply_count to 3 and the text to "3个待确认".
                            if (result.getData() != null) {
                                apply_count = result.getData().size();
                                txt_apply_num.setText(result.getData().size() + "个待确认");
                            } else {
                                apply_count = 0;
                                txt_apply_num.setText("0个待确认");
                            }
                        } else {
                            // On a non-200 code apply_count and the text keep their previous
                            // values.
                            Toast.makeText(getActivity(), "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        //请求异常或服务器代码错误
                        Toast.makeText(getActivity(), R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
