/*
 * Lets the signed-in user pick friends from a server-loaded list and start a group discussion chat
 * with them. onCreate reads the stored user and wires the views only when one exists. initList
 * builds the adapter and triggers an automatic refresh; the refresh listener clears the selection
 * and calls loadItems to fetch page 0. Taps toggle a user in the select list and redraw the rows
 * so each check mark matches it. The right-hand button checks the group name and the selection,
 * then asks the RongIM client to create a discussion and opens it on success.
 */
package com.beldevia.colligate.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.StringUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.User;
import com.beldevia.colligate.model.UserListResponse;
import com.beldevia.colligate.model.UserSingle;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class ChatUserSelectActivity extends BaseAppActivity implements View.OnClickListener {

    private ListView listView;
    private CommonAdapter<User> commonAdapter;

    private EditText editContent;
    /**
     * The adapter is built over this same list, so loadItems changes it in place and then notifies
     * the adapter instead of replacing it.
     */
    private List<User> data = new ArrayList<>();
    /**
     * Users currently ticked, a subset of data. Lookups use List.contains and so rely on User
     * equality. The list is emptied on every refresh.
     */
    private List<User> select = new ArrayList<>();
    RefreshLayout refreshLayout;
    private User user;

    /**
     * Zero-based page index sent to the server: reset to 0 for a refresh and incremented for a
     * load-more.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user_select);
        initBase();
        user = UserSingle.getInstance().getUser(this);
        // Without a stored user no views or listeners are set up and no request is made, since
        // loadItems needs the user's id.
        if (user != null) {
            editContent = findViewById(R.id.content);
            initRefreshLayout();
            initList();
            findViewById(R.id.btn_right).setOnClickListener(this);
        }
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh replaces the list contents, so earlier selections are dropped before
                // reloading.
                select.clear();
                loadItems(false);
            }
        });
        // Only pull-to-refresh is active here; no load-more listener is registered in this class.
        refreshLayout.setEnableLoadMore(false);
    }

    private void initList() {
        initRefreshLayout();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<User>(this, data, R.layout.item_user) {
            @Override
            public void convert(ViewHolder holder, User item) {
                // Prefixing with an empty string turns a null nickname into the text "null" rather
                // than passing null to the view.
                holder.setText(R.id.name, "" + item.getNickname());

                ImageView img = holder.getConvertView().findViewById(R.id.image);
                Glide.with(ChatUserSelectActivity.this)
                        .load(item.getImgUrl())
                        .apply(MyApplication.getInstance().bigImageOptions)
                        .into(img);

                // Rows are recycled, so the check mark is set both ways on every bind to match the
                // select list.
                if (select.contains(item)) {
                    holder.setVisible(R.id.select, true);
                } else {
                    holder.setVisible(R.id.select, false);
                }
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                User item = data.get(position);
                if (select.contains(item)) {
                    select.remove(item);
                } else {
                    select.add(item);
                }
                // Redraws all visible rows so the toggled item's check mark updates.
                commonAdapter.notifyDataSetChanged();
            }
        });
        // Starts the refresh animation and fires onRefresh, which performs the first load; the
        // refresh listener must already be registered by this point.
        refreshLayout.autoRefresh();
    }

    /**
     * Fetches one page of the user's friends and merges it into data. With more false the list is
     * replaced; with more true the page is appended. Example: a refresh sends page 0, and if 5
     * users come back, data becomes exactly those 5. An empty result on refresh empties the list,
     * while an empty result on load-more leaves it unchanged.
     */
    private void loadItems(final boolean more) {
        if (more) {
            page++;
        } else {
            page = 0;
        }

        String url = "http://app.service.example/public/api/user/user_friends";
        HttpParams params = new HttpParams();
        params.put("page", page + "");
        params.put("userId", "" + user.getId());
        // The request is tagged with this activity, so OkGo can cancel it by that tag.
        OkGo.<String>
                post(url)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both finish calls run because the same callback serves refresh and
                        // load-more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                        // The body is parsed first as the common envelope to read the status code
                        // and message. Only on code 200 is it parsed again as the typed list
                        // response.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            UserListResponse result = new Gson().fromJson(response.body(), UserListResponse.class);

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
                            // Any non-200 code shows the server's message and leaves data as it
                            // was.
                            Toast.makeText(ChatUserSelectActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        Toast.makeText(ChatUserSelectActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_right) {
            // The typed text becomes both the discussion name and the title of the chat opened
            // afterwards.
            final String group = editContent.getText().toString();
            if (StringUtil.isEmpty(group)) {
                Toast.makeText(ChatUserSelectActivity.this, "请填写群组名称", Toast.LENGTH_SHORT).show();
            } else {
                if (select.size() > 0) {
                    if (RongIM.getInstance() != null) {
                        // Collects the ids of the selected users as the discussion members.
                        List<String> users = new ArrayList<>();
                        List<String> portraits = new ArrayList<>();
                        for (User user : select) {
                            users.add(user.getId());
                        }

                        // The callback runs later. On success it opens the new discussion under
                        // the typed name and finishes this screen, removing the picker from the
                        // back stack.
                        RongIMClient.getInstance().createDiscussion(group, users, new RongIMClient.CreateDiscussionCallback() {
                            @Override
                            public void onSuccess(String discussionId) {
                                RongIM.getInstance().startDiscussionChat(ChatUserSelectActivity.this, discussionId, group);
                                finish();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                // On failure the screen stays open with the selection intact.
                                Toast.makeText(ChatUserSelectActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(ChatUserSelectActivity.this, "聊天系统失去连接", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ChatUserSelectActivity.this, "人数不能小于1", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
