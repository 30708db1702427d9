/*
 * Loads a shop's image, name and one-line summary for the string "id" extra, and lets the current
 * user bind to that shop. onCreate reads shopId, wires the bind button and calls getDetails once.
 * bind posts the shop and user ids and closes the screen when the server answers with code 200.
 * Both requests show a progress dialog that each callback dismisses.
 */
package com.beldevia.colligate.local;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.util.ProgressUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.ShopListInfo;
import com.beldevia.colligate.model.ShopListInfoResponse;
import com.beldevia.colligate.model.UserSingle;

public class ShopInviteActivity extends BaseAppActivity {

    private ImageView image;
    private TextView name, info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_invite);
        initBase();
        // shopId is the string extra; if it is absent, the string concatenation used for the
        // request params sends the text "null".
        shopId = getIntent().getStringExtra("id");
        image = findViewById(R.id.image);
        name = findViewById(R.id.name);
        info = findViewById(R.id.info);
        findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bind();
            }
        });
        getDetails();
    }


    private void getDetails() {
        final Dialog dialog = ProgressUtil.createDialog(ShopInviteActivity.this, "正在获取数据");
        dialog.show();
        OkGo.<String>post("http://api.shop-service.example/api/xianxiashop/shop_details")
                .tag(this)
                .params("shop_id", "" + shopId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        // Parsed first for its code, then again into the typed response for its
                        // data.
                        BaseResponse result = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (result.getCode() == 200) {
                            ShopListInfoResponse merchantResponse = new Gson().fromJson(response.body(), ShopListInfoResponse.class);
                            ShopListInfo shopInfo = merchantResponse.getData();
                            if (shopInfo != null) {
                                if (shopInfo.getShop_info().getShop_headUrl() != null && shopInfo.getShop_info().getShop_headUrl().length() > 0) {
                                    Glide.with(ShopInviteActivity.this).setDefaultRequestOptions(MyApplication.getInstance().bigImageOptions).load(shopInfo.getShop_info().getShop_headUrl()).into(image);
                                }
                                // The summary is built as star, suffix, a "|" separator, the goods
                                // count, then the class name joined with no separator, e.g. star
                                // 4.5, 12 goods and class "A" give "4.5分|共12件商品A".
                                String ss = shopInfo.getShop_info().getStar() + "分";
                                ss += "|共" + shopInfo.getShop_info().getGoodsnums() + "件商品";
                                ss += shopInfo.getShop_info().getClassname();
                                name.setText(shopInfo.getShop_info().getShop_name());
                                info.setText(ss);
                            } else {
                                // A 200 code with no data shows the server message.
                                Toast.makeText(ShopInviteActivity.this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(ShopInviteActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Set in onCreate from the intent and read by both getDetails and bind.
     */
    String shopId;

    /**
     * 绑定商家
     */
    private void bind() {
        Dialog dialog = ProgressUtil.createDialog(ShopInviteActivity.this, "请求中...");
        dialog.show();
        // The user id is read from UserSingle each time the bind button is pressed.
        String user_id = UserSingle.getInstance().getUser(this).getId();
        OkGo.<String>post("http://api.shop-service.example/api/shopInvite/shop_invite")
                .tag(this)
                .params("shop_id", shopId + "")
                .params("user_id", user_id + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse result = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (result.getCode() == 200) {
                            Toast.makeText(ShopInviteActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                            // On success the screen closes, returning to whatever opened it.
                            finish();
                        } else {
                            // A non-200 code shows the server message and keeps the screen open so
                            // binding can be retried.
                            Toast.makeText(ShopInviteActivity.this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(ShopInviteActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
