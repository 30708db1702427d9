/*
 * Shows incoming friend requests for the current user and lets the user accept one. initList
 * builds the adapter and triggers an automatic refresh; the refresh listener calls loadItems,
 * which posts the current user's id and replaces or appends the list contents. Each row's accept
 * button passes that row's user id to handle_friend, which posts an accept status and closes the
 * screen on success. Tapping elsewhere on a row opens that user's profile.
 */
package com.beldevia.colligate.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.ProgressUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.ApplyUserResponse;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.User;
import com.beldevia.colligate.model.UserSingle;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class UserFriendApplyActivity extends BaseAppActivity {

    private ListView listView;
    private CommonAdapter<User> commonAdapter;
    /**
     * The adapter renders this same list instance, which loadItems changes in place.
     */
    private List<User> data = new ArrayList<>();
    RefreshLayout refreshLayout;
    /**
     * Page counter kept by loadItems: set to 0 after a refresh and incremented on each load-more.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_friend_apply);
        initBase();

        initList();
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadItems(false);
            }
        });
        // Load-more would call loadItems(true), but setEnableLoadMore(false) below keeps that
        // gesture switched off.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadItems(true);
            }
        });
        refreshLayout.setEnableLoadMore(false);
    }

    private void initList() {
        initRefreshLayout();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<User>(this, data, R.layout.item_user_apply) {
            @Override
            public void convert(ViewHolder holder, User item) {
                ImageView image = holder.getConvertView().findViewById(R.id.image);
                Glide.with(UserFriendApplyActivity.this)
                        .load(item.getImgUrl())
                        .apply(MyApplication.getInstance().circleImageOptions)
                        .into(image);
                holder.setText(R.id.name, "" + item.getNickname());
                // The click listener is set on every bind because rows are recycled. It reads the
                // position from the view tag at click time instead of capturing the item.
                View btnOk = holder.getConvertView().findViewById(R.id.btn_ok);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: pressing accept on the third row reads tag 2 and accepts the
                        // user at data.get(2).
                        int position = (Integer) view.getTag();
                        final User item = data.get(position);
                        // The listed user's id is sent as the applyId of the request.
                        handle_friend(item.getId());
                    }
                });
                // The tag is refreshed on every bind, so a recycled button always carries the
                // position it currently shows.
                btnOk.setTag(holder.getPosition());
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final User item = data.get(position);
                // Opens the profile screen with the user's id in the "id" extra.
                startActivity(new Intent(UserFriendApplyActivity.this, UserInfoActivity.class)
                        .putExtra("id", item.getId()));
            }
        });
        // Fires onRefresh, which does the initial load; initRefreshLayout has already registered
        // the listener above.
        refreshLayout.autoRefresh();
    }

    private void loadItems(final boolean more) {
        if (more) {
            page++;
        } else {
            page = 0;
        }
        // The user id is read from UserSingle at request time, not cached in a field.
        OkGo.<String>
                post("http://app.service.example/public/api/user/user_friends_apply_list")
                .tag(this)
                .params("userId", "" + UserSingle.getInstance().getUser(UserFriendApplyActivity.this).getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both finish calls run because one callback serves both refresh and
                        // load-more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // The body is parsed first as the common envelope for the code and
                        // message, then again as the typed response only when the code is 200.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            ApplyUserResponse result = new Gson().fromJson(response.body(), ApplyUserResponse.class);
                            // A non-empty result replaces the list on refresh and appends on
                            // load-more. An empty result clears the list on refresh and changes
                            // nothing on load-more. Example: a refresh returning 3 requests leaves
                            // exactly those 3 rows.
                            if (result.getData() != null && result.getData().size() > 0) {
                                if (more) {
                                    data.addAll(result.getData());
                                } else {
                                    data.clear();
                                    data.addAll(result.getData());
                                }
                                commonAdapter.notifyDataSetChanged();
                            } else if (!more) {
                                data.clear();
                                commonAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-200 code shows the server's message and keeps the current
                            // rows.
                            Toast.makeText(UserFriendApplyActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        Toast.makeText(UserFriendApplyActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Accepts one request by posting status "1". The progress dialog from createFixDialog stays up
     * until either callback dismisses it.
     */
    private void handle_friend(String applyId) {
        final Dialog dialog = ProgressUtil.createFixDialog(UserFriendApplyActivity.this, "请求中...");
        dialog.show();
        OkGo
                .<String>post("http://app.service.example/public/api/user/user_friends_apply_handle")
                .tag(this)
                .params("applyId", applyId)
                .params("status", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            Toast.makeText(UserFriendApplyActivity.this, "同意成功", Toast.LENGTH_SHORT).show();
                            // On acceptance the whole screen closes rather than dropping one row,
                            // so the list is only rebuilt when the screen is opened again.
                            finish();
                        } else {
                            // A non-200 code keeps the screen open and shows the server's message.
                            Toast.makeText(UserFriendApplyActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        // A network or server failure shows a generic error string and leaves the
                        // list unchanged.
                        Toast.makeText(UserFriendApplyActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
