/*
 * Shows an order form for one product, lets the user change the quantity and pick a coupon, then
 * creates the order on the server and opens a payment screen. The product arrives as JSON in the
 * "json" extra. Every change of quantity or coupon calls checkOrder, which posts the user, goods,
 * quantity and coupon id and refreshes the prices from the returned CheckOrder. That cached result
 * gates the confirm and coupon taps, and addOrder sends its goods id and price with the current
 * quantity and coupon. A coupon result re-runs the check, and a successful payment result closes
 * the screen.
 */
package com.beldevia.colligate.local;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.util.StringUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.Utils.MathsUtils;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.CheckOrder;
import com.beldevia.colligate.model.CheckOrderResponse;
import com.beldevia.colligate.model.GoodsInfo;
import com.beldevia.colligate.model.StringResponse;
import com.beldevia.colligate.model.UserSingle;

public class PlaceOrderActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Progress dialog used by both requests; each call replaces it, and a callback dismisses
     * whatever dialog the field holds when it runs.
     */
    private Dialog dialog;

    private String userID;
    private GoodsInfo goodsInfo;
    private String orderID;
    private String phone;


    private TextView txtProName;
    private TextView txtProPrice, txtProNum, txtTotalPrice, txtOrderPrice, diamondIncrease;
    private TextView txtCounpn;

    /**
     * Last order data the server accepted. It is null until a check returns data, and it keeps its
     * previous value when a later check fails or returns no data.
     */
    CheckOrder checkOrder;

    /**
     * Request codes that let onActivityResult tell the coupon picker's result from the payment
     * screen's result.
     */
    public static final int REQUEST_CODE_COUPON = 2101;
    public static final int REQUEST_CODE_PAY = 2102;

    private int goodID;

    /**
     * Quantity to buy; it starts at 1 and the reduce button never takes it below 1.
     */
    private int num = 1;
    /**
     * Coupon id from the picker; the empty string means no coupon and is sent as such in both
     * requests.
     */
    private String coupon_id = "";
    /**
     * Coupon amount from the picker; it is subtracted from the server's last price for display and
     * is also sent with the order.
     */
    private double coupon_price = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        // initView reads getGoods_info() from this right away, so the "json" extra must hold goods
        // data.
        goodsInfo = new Gson().fromJson(getIntent().getStringExtra("json"), GoodsInfo.class);
        userID = UserSingle.getInstance().getUser(this).getId();

        // The value stored under the preference key "name" is sent as the order's phone parameter.
        phone = SharedPreferencesUtil.get(this, "name");

        initBase();
        initView();
    }

    private void initView() {
        txtProName = findViewById(R.id.product_name);
        txtProPrice = findViewById(R.id.product_price);
        txtProNum = findViewById(R.id.product_num);
        txtTotalPrice = findViewById(R.id.total_price);
        txtOrderPrice = findViewById(R.id.order_price);
        diamondIncrease = findViewById(R.id.diamond_increase);
        txtCounpn = findViewById(R.id.counpn);


        findViewById(R.id.btn_reduce).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        findViewById(R.id.item_coupon).setOnClickListener(this);

        // Name and unit price come from the local goods info, while the totals stay empty until
        // the first checkOrder reply.
        txtProName.setText("" + goodsInfo.getGoods_info().getGoods_name());
        txtProPrice.setText("" + goodsInfo.getGoods_info().getShop_price());
        txtProNum.setText("" + num);
        goodID = goodsInfo.getGoods_info().getGoods_id();
        // The first server check runs as soon as the views exist, with num 1 and no coupon.
        checkOrder();
    }
    @Override
    public void onClick(View v) {
        // The quantity buttons are handled before the null check below, so the quantity can change
        // even before any check has succeeded.
        if (v.getId() == R.id.btn_reduce) {
            // For example, with num 1 a tap only shows the toast, and no request is sent.
            if (num <= 1) {
                Toast.makeText(this, "最小购买单位为1", Toast.LENGTH_SHORT).show();
                return;
            }
            num--;
            checkOrder();
        } else if (v.getId() == R.id.btn_add) {
            num++;
            checkOrder();
        } else if (checkOrder == null) {
            // No order check has succeeded yet: nothing to confirm or to pick a coupon for
            return;
        } else if (v.getId() == R.id.btn_ok) {
            addOrder();
        } else if (v.getId() == R.id.item_coupon) {
            // The picker gets the checked total as "condition" and the shop id, both as strings.
            // Its choice comes back through onActivityResult with REQUEST_CODE_COUPON.
            startActivityForResult(new Intent(PlaceOrderActivity.this, ShopCouponSelectActivity.class).
                            putExtra("condition", "" + checkOrder.getZong_price()).
                            putExtra("shop_id", "" + checkOrder.getShop_id()),
                    REQUEST_CODE_COUPON);
        }
    }

    /**
     * Asks the server to price the current quantity and coupon, then shows the total, the payable
     * amount, the diamond bonus and the coupon text.
     */
    private void checkOrder() {

        dialog = ProgressUtil.createFixDialog(this, "正在获取");
        dialog.show();

        OkGo.<String>post("http://api.shop.example/api/xianxiaorder/check_order").
                tag(this).
                params("user_id", userID).
                params("goods_id", goodID).
                params("num", num).
                params("cou_id", "" + coupon_id).
                execute(new StringCallback() {
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();

                        // The body is parsed twice: first as BaseResponse for the code and
                        // message, then as CheckOrderResponse only when the code is 200.
                        BaseResponse bRespose = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (bRespose.getCode() == 200) {
                            CheckOrderResponse resp = new Gson().fromJson(response.body(), CheckOrderResponse.class);
                            checkOrder = resp.getData();
                            // With no data, all labels keep their earlier values.
                            if (checkOrder == null) return;

                            // The quantity label is set here, after the server answered for the
                            // new num, not in onClick.
                            txtProNum.setText("" + num);
                            txtTotalPrice.setText("￥" + MathsUtils.reserve2decimal(checkOrder.getZong_price()));
                            // The amount shown is the server's last price minus the local coupon
                            // amount; for example, 50 and 10 give 40 before formatting.
                            txtOrderPrice.setText("￥" + MathsUtils.reserve2decimal(checkOrder.getLast_price() - coupon_price));
                            diamondIncrease.setText("+" + checkOrder.getGive_bai());

                            // The coupon label changes only when the server sends a coupon value;
                            // StringUtil.isNull gets a fallback text.
                            if (checkOrder.getCounpn() != null)
                                txtCounpn.setText(StringUtil.isNull(checkOrder.getCounpn(), "无可用券"));
                        } else {
                            // A non-200 reply shows the server message; "" + turns a null message
                            // into the text "null" instead of throwing.
                            Toast.makeText(PlaceOrderActivity.this, "" + bRespose.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        // A network or HTTP failure shows the generic error string resource.
                        Toast.makeText(PlaceOrderActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Creates the order from the cached check's goods id and shop price plus the current num,
     * phone and coupon, with is_baidi fixed at 0. A 200 reply carries the new order id as its
     * data.
     */
    private void addOrder() {
        dialog = ProgressUtil.createFixDialog(this, "正在创建订单...");
        dialog.show();

        OkGo.<String>post("http://api.shop.example/api/xianxiaorder/add_order").
                tag(this).
                params("user_id", userID).
                params("goods_id", checkOrder.getGoods_id()).
                params("num", num).
                params("goods_price", checkOrder.getShop_price()).
                params("phone", phone).
                params("is_baidi", 0).
                params("cid", coupon_id).
                params("coupon_price", coupon_price).
                execute(new StringCallback() {
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();

                        BaseResponse bRespose = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (bRespose.getCode() == 200) {
                            StringResponse resp = new Gson().fromJson(response.body(), StringResponse.class);
                            if (resp.getData() != null) {
                                String orderID = resp.getData();
                                // The payment screen is started for a result, so that a RESULT_OK
                                // reply closes this screen.
                                startActivityForResult(new Intent(PlaceOrderActivity.this, PayListActivity.class).
                                                putExtra("orderId", orderID),
                                        REQUEST_CODE_PAY);
                            }
                        } else {
                            Toast.makeText(PlaceOrderActivity.this, "" + bRespose.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(PlaceOrderActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void calTotalPrice() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so backing out of the coupon picker keeps the
        // current coupon.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_COUPON) {
                // The coupon id and price are taken from the "id" and "price" extras, with price
                // defaulting to 0. The order is then re-checked so the server applies cou_id.
                coupon_id = data.getStringExtra("id");
                coupon_price = data.getDoubleExtra("price", 0);
                checkOrder();
            }
            if (requestCode == REQUEST_CODE_PAY) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request tagged with this activity, so no callback updates views after
        // destroy.
        OkGo.getInstance().cancelTag(this);
    }
}
