/*
 * Loads one shop's details by posting its id, shows the name and a round logo, and routes three
 * rows to other screens. The id extra stays text: it is sent as shop_id, passed on as "shop" to
 * the QR screen, and parsed to an int for the shop page. Each reply is parsed twice: as
 * BaseResponse to check for code 200, then as ShopListInfoResponse for the data. Any other code,
 * or a 200 without shop info, shows the server's message.
 */
package com.beldevia.colligate.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.ShopListInfo;
import com.beldevia.colligate.model.ShopListInfoResponse;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * The owner's own shop (extra "id" = shop id as text): name and logo, and the way to the shop
 * page, the shop's QR code and the users the shop invited.
 */
public class MyShopActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * Kept as text from the extra; null when the extra is absent.
     */
    private String shopId;
    private ImageView touxiang;
    private TextView name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shop);
        initBase();
        shopId = getIntent().getStringExtra("id");

        touxiang = findViewById(R.id.touxiang);
        name = findViewById(R.id.name);
        findViewById(R.id.item_shop_home).setOnClickListener(this);
        findViewById(R.id.item_shop_code).setOnClickListener(this);
        findViewById(R.id.item_invite_user).setOnClickListener(this);

        // Details load once here; the name and logo stay empty until the reply arrives.
        getDetails();
    }

    private void getDetails() {
        OkGo.<String>post("http://api.shop-service.example/api/xianxiashop/shop_details")
                .tag(this)
                .params("shop_id", "" + shopId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // This first parse reads only code and message, so a failure reply needs
                        // no data type.
                        BaseResponse result = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (result.getCode() == 200) {
                            ShopListInfo shopInfo = new Gson().fromJson(response.body(), ShopListInfoResponse.class).getData();
                            // Both levels are checked, since a 200 reply may still lack data or
                            // shop_info.
                            if (shopInfo != null && shopInfo.getShop_info() != null) {
                                name.setText(shopInfo.getShop_info().getShop_name());
                                String logo = shopInfo.getShop_info().getShop_headUrl();
                                // A null or empty logo skips the load and leaves touxiang as it
                                // is.
                                if (logo != null && logo.length() > 0) {
                                    // Glide.with(activity) ties the load to this activity's
                                    // lifecycle; the circle options crop the logo round.
                                    Glide.with(MyShopActivity.this)
                                            .setDefaultRequestOptions(MyApplication.getInstance().circleImageOptions)
                                            .load(logo).into(touxiang);
                                }
                            } else {
                                Toast.makeText(MyShopActivity.this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MyShopActivity.this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network or HTTP failure shows the generic error_500 text.
                        Toast.makeText(MyShopActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.item_shop_home) {
            // Example: an id of "57" opens the shop page with 57; a null or non-numeric id makes
            // parseInt throw NumberFormatException, which is logged, and the page gets -1.
            int shopID = -1;
            try {
                shopID = Integer.parseInt(shopId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            startActivity(new Intent(this, ShopInfoActivity.class).putExtra("shopID", shopID));
        } else if (view.getId() == R.id.item_shop_code) {
            startActivity(new Intent(this, ShopCodeActivity.class).putExtra("shop", shopId));
        } else if (view.getId() == R.id.item_invite_user) {
            // No shop id is passed to the invite list.
            startActivity(new Intent(this, MyShopInviteUserListActivity.class));
        }
    }
}
