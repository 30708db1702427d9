/*
 * Fetches the signed-in user's shop invitation figures and lists the users they invited. onCreate
 * calls load once, which posts the user id. Its success callback parses the body twice: first as
 * BaseResponse to check the code, then as ShopInviteResponse for the payload. It writes the today
 * and all counts into two text views and passes a non-empty list to initList, which binds the
 * shared data list to a CommonAdapter.
 */
package com.beldevia.colligate.local;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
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
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.ShopInviteResponse;
import com.beldevia.colligate.model.UserInvited;
import com.beldevia.colligate.model.UserSingle;

import java.util.ArrayList;
import java.util.List;

public class MyShopInviteUserListActivity extends BaseAppActivity {
    private TextView today;
    private TextView all;
    /**
     * Backing list shared by load, which appends the server rows, and by the adapter and click
     * handler built in initList; click positions index straight into it.
     */
    private List<UserInvited> data = new ArrayList<>();
    private ListView listView;
    private CommonAdapter<UserInvited> commonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shop_invite_user_list);
        initBase();

        today = findViewById(R.id.today);
        all = findViewById(R.id.all);


        // The request is asynchronous, so the two counters keep whatever text they had until the
        // callback sets them.
        load();
    }

    private void load() {
        String user_id = UserSingle.getInstance().getUser(this).getId();
        OkGo.<String>post("http://admin.mall.example/api/sbgeziking/shop_invite")
                .tag(this)
                .params("user_id", user_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        // For any code other than 200, the server message is shown instead of
                        // data; a null message appears as the text null because of the string
                        // concatenation.
                        if(base.getCode()==200){
                            ShopInviteResponse result = new Gson().fromJson(response.body(),ShopInviteResponse.class);
                            if(result.getData()!=null){
                                // Concatenating with an empty string turns the value into text, so
                                // the CharSequence overload of setText is chosen; a bare int would
                                // be read as a string resource id.
                                today.setText(""+ result.getData().getToday());
                                all.setText(""+ result.getData().getAll());
                            }
                            // The list and its adapter are built only when at least one invited
                            // user came back; with an empty or missing list, the ListView gets no
                            // adapter.
                            if(result.getData()!=null&&result.getData().getList()!=null&&result.getData().getList().size()>0){
                                data.addAll(result.getData().getList());
                                initList();
                            }

                        }else{
                            Toast.makeText(MyShopInviteUserListActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(MyShopInviteUserListActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initList() {
        listView = findViewById(R.id.list);
        // Each row shows the nickname, the count inside the invite caption, and the avatar, which
        // Glide loads with the application's shared circle options.
        commonAdapter = new CommonAdapter<UserInvited>(this, data, R.layout.item_user_invite) {
            @Override
            public void convert(ViewHolder holder, UserInvited item) {
                holder.setText(R.id.name, "" + item.getNickname());
                holder.setText(R.id.count, "邀请" + item.getCount() + "人");
                ImageView touxiang = holder.getConvertView().findViewById(R.id.touxiang);
                Glide.with(MyShopInviteUserListActivity.this).setDefaultRequestOptions(MyApplication.getInstance().circleImageOptions).load(item.getImgUrl()).into(touxiang);
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInvited item = data.get(position);
                
            }
        });
    }
}
