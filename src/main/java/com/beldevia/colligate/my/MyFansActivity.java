/*
 * Lists the signed-in user's followers, fetched in a single request with no paging. Each row shows
 * the follower's nickname and avatar, and tapping a row opens UserInfoActivity for that follower's
 * id. getFans appends the server's result to the shared data list that the adapter renders.
 */
package com.beldevia.colligate.my;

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
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.chat.UserInfoActivity;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.MyFans;
import com.beldevia.colligate.model.MyFansResponse;
import com.beldevia.colligate.model.UserSingle;

import java.util.ArrayList;
import java.util.List;

public class MyFansActivity extends BaseAppActivity {
    private ListView listView;

    private List<MyFans> data = new ArrayList<>();
    private CommonAdapter<MyFans> commonAdapter;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);

        initBase();
        initList();
        getFans();

    }


    /**
     * 初始化listview
     */
    private void initList() {
        // Each row binds the nickname and, when present, the avatar; a click maps the position
        // straight into data.
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<MyFans>(this, data, R.layout.item_my_fans) {
            @Override
            public void convert(ViewHolder holder, MyFans myFans) {

                // A null nickname appears as the text "null", because string concatenation turns
                // null into that text.
                holder.setText(R.id.name, "" + myFans.getNickname());
                ImageView touxiang = holder.getConvertView().findViewById(R.id.touxiang);
                // The avatar is loaded only for a non-empty URL; otherwise the view is left as it
                // is.
                if (myFans.getImgUrl() != null && myFans.getImgUrl().length() > 0)
                    Glide.with(MyFansActivity.this)
                            .setDefaultRequestOptions(MyApplication.getInstance().smallImageOptions)
                            .load(myFans.getImgUrl())
                            .into(touxiang);
            }
        };

        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyFans item = data.get(position);
                startActivity(new Intent(MyFansActivity.this, UserInfoActivity.class).putExtra("id", item.getId()));
            }
        });
    }

    /**
     * 获取粉丝
     */
    private void getFans() {
        // Runs once from onCreate, and the results are appended without clearing, so the list is
        // filled once for each activity instance.
        String user_id = UserSingle.getInstance().getUser(this).getId();
        OkGo.<String>post("http://app.shop-service.example/public/api/user/user_fans")
                .tag(this)
                .params("userId", user_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            MyFansResponse result = new Gson().fromJson(response.body(), MyFansResponse.class);
                            // A null data field leaves the list empty; an empty list adds nothing.
                            if (result.getData() != null) {
                                data.addAll(result.getData());
                                commonAdapter.notifyDataSetChanged();
                            }
                        } else
                            Toast.makeText(MyFansActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A request failure shows only the generic error text and leaves the list
                        // as it was.
                        Toast.makeText(MyFansActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
