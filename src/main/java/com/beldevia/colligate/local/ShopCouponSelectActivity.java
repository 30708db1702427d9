/*
 * Shows the coupons a user can apply at one shop and returns the one they tap to the calling
 * screen. The shop id and condition arrive as Intent extras, are sent with the current user's id
 * in a POST request, and the reply replaces the contents of the coupons list. The adapter draws
 * straight from that same list, so the list is changed in place and the adapter is then notified.
 * A tap puts the coupon's id and money into a RESULT_OK result and closes the activity.
 */
package com.beldevia.colligate.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.widgets.listview.HorizontalListView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.CouponListResponse;
import com.beldevia.colligate.model.CouponSelect;
import com.beldevia.colligate.model.UserSingle;

import java.util.ArrayList;
import java.util.List;

public class ShopCouponSelectActivity extends BaseAppActivity {
    private String condition;
    private String shop_id;

    private HorizontalListView couponListView;
    private CommonAdapter<CouponSelect> couponAdapter;
    private List<CouponSelect> coupons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_coupon_select);
        initBase();
        // Both extras are read before loadItems runs, because the request sends them as
        // parameters.
        condition = getIntent().getStringExtra("condition");
        shop_id = getIntent().getStringExtra("shop_id");
        initCouponList();
        loadItems();
    }

    private void initCouponList() {
        couponListView = findViewById(R.id.coupons);
        // The adapter keeps a reference to the coupons list, so that list must never be swapped
        // for a new one; loadItems clears and refills it instead.
        couponAdapter = new CommonAdapter<CouponSelect>(this, coupons, R.layout.item_coupon) {
            @Override
            public void convert(ViewHolder holder, CouponSelect item) {
                // For a coupon with money 10 and condition 100 this shows "￥10" and "满100元使用".
                holder.setText(R.id.money, "￥" + item.getMoney());
                holder.setText(R.id.condition, "满" + item.getCondition() + "元使用");
            }
        };
        couponListView.setAdapter(couponAdapter);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into coupons, because the adapter draws the rows from
                // that same list in the same order.
                CouponSelect couponSelect = coupons.get(position);

                Intent i = new Intent();
                // The id is turned into a String by concatenation, so the caller reads it with
                // getStringExtra, while price keeps whatever type getMoney returns.
                i.putExtra("id", couponSelect.getCid() + "");
                i.putExtra("price", couponSelect.getMoney());
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    private void loadItems() {
        String user_id = UserSingle.getInstance().getUser(ShopCouponSelectActivity.this).getId();

        OkGo.<String>post("http://admin.shop.example/api/xianxiagoods/change_cou")
                .tag(this)
                .params("condition", condition + "")
                .params("shop_id", shop_id + "")
                .params("user_id", user_id + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is parsed twice: first only to check the status code, then
                        // again as the full coupon list once the code is 200.
                        BaseResponse baseResponse = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (baseResponse.getCode() == 200) {
                            CouponListResponse couponListResponse = new Gson().fromJson(response.body(), CouponListResponse.class);
                            // If the code is not 200 or data is null, the list and screen stay as
                            // they were and nothing is shown to the user.
                            if (couponListResponse.getData() != null) {
                                coupons.clear();
                                coupons.addAll(couponListResponse.getData());
                                couponAdapter.notifyDataSetChanged();
                            }
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed request only shows a toast; any coupons already loaded stay on
                        // screen.
                        Toast.makeText(ShopCouponSelectActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
