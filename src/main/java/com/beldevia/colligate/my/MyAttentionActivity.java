/*
 * Lists the users the current user follows and opens a user's detail screen when a row is tapped.
 * onCreate builds Glide options, sets up the adapter over the shared data list, and then calls
 * getAttentions. getAttentions posts the user id and appends the returned entries to that list
 * before notifying the adapter. Row taps read from the same list by position, so the list and the
 * adapter have to stay in step.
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
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.chat.UserInfoActivity;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.MyFans;
import com.beldevia.colligate.model.MyFansResponse;
import com.beldevia.colligate.model.UserSingle;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 */
public class MyAttentionActivity extends BaseAppActivity {

    private ListView listView;
    private CommonAdapter<MyFans> commonAdapter;
    private Dialog dialog;
    /**
     * Backing list shared by the adapter and the click handler. Entries are only ever appended to
     * it, never removed.
     */
    private List<MyFans> data = new ArrayList<>();

    private RequestOptions bigImageOptions, requestOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        // Avatar options: center crop, with the light grey placeholder shown while loading and on
        // error.
        bigImageOptions = new RequestOptions();
        bigImageOptions.centerCrop();
        bigImageOptions.placeholder(R.drawable.default_img_grey_light);
        bigImageOptions.error(R.drawable.default_img_grey_light);

        requestOptions = new RequestOptions();
        requestOptions.fitCenter();
        requestOptions.placeholder(R.drawable.default_img_grey);
        requestOptions.error(R.drawable.default_img_grey);
        initBase();
        // initList must run before getAttentions because the response callback notifies
        // commonAdapter.
        initList();
        getAttentions();
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<MyFans>(this, data, R.layout.item_my_attention) {
            @Override
            public void convert(ViewHolder holder, MyFans myFans) {
                holder.setText(R.id.name, myFans.getNickname() + "");

                // The avatar view is looked up on the row's convert view rather than through a
                // holder setter.
                ImageView touxiang = holder.getConvertView().findViewById(R.id.touxiang);
                // With a null or empty URL any pending load is cleared, so a recycled row does not
                // keep the previous user's avatar.
                if (myFans.getImgUrl() != null && myFans.getImgUrl().length() > 0) {
                    Glide.with(MyAttentionActivity.this).setDefaultRequestOptions(bigImageOptions)
                            .load(myFans.getImgUrl())
                            .into(touxiang);
                } else {
                    Glide.with(MyAttentionActivity.this).clear(touxiang);
                }
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly because the adapter was built over this same
                // list.
                MyFans item = data.get(position);

                // The followed user's id is passed under the extra key "id".
                startActivity(new Intent(MyAttentionActivity.this, UserInfoActivity.class).putExtra("id", item.getId()));
            }
        });
    }

    private void getAttentions() {
        String user_id = UserSingle.getInstance().getUser(this).getId();
        OkGo.<String>post("http://app.shop.example/public/api/user/user_follow")
                .tag(this)
                .params("userId", user_id)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            MyFansResponse mResponse = new Gson().fromJson(response.body(), MyFansResponse.class);
                            if (mResponse.getData() != null) {
                                // Entries are appended to whatever the list already holds, then
                                // the adapter redraws. A null data field leaves the list as it is.
                                data.addAll(mResponse.getData());
                                commonAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(MyAttentionActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // There is no progress dialog on this screen, so a failure only shows the
                        // error toast after the base handling.
                        super.onError(response);
                        Toast.makeText(MyAttentionActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
