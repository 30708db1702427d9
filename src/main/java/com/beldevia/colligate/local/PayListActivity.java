/*
 * Lets the user pick one of three payment channels for an order id passed in the intent and starts
 * payment through the Ping++ SDK. Tapping a row records the choice in type, checks its radio
 * button and unchecks the other two. The confirm button maps type to a channel string, and
 * getCharge posts the order id and channel to the server. A 200 reply's data object goes to
 * Pingpp.createPayment as charge JSON, and the SDK result comes back in onActivityResult.
 */
package com.beldevia.colligate.local;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ixvinor.util.ProgressUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.pingplusplus.android.Pingpp;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayListActivity extends BaseAppActivity implements View.OnClickListener {

    private Dialog dialog;
    /**
     * -1 means no channel chosen yet; onClick maps 0, 1 and 2 to alipay, wx and upacp.
     */
    private int type = -1;
    private RadioButton radio0;
    private RadioButton radio1;
    private RadioButton radio2;
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);
        initBase();

        // getStringExtra returns null when the caller omits orderId, replacing the empty default.
        orderId = getIntent().getStringExtra("orderId");

        findViewById(R.id.item_ali).setOnClickListener(this);
        findViewById(R.id.item_wx).setOnClickListener(this);
        findViewById(R.id.item_bank).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        radio0 = findViewById(R.id.radio0);
        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);


        // 下面对AppID进行注册
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        // Registers the app id with the created API object, which is not kept in a field.
        msgApi.registerApp("YOUR_WX_APP_ID");

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_ali) {
            type = 0;
            // The radio buttons are set by hand so that the three rows act as one exclusive
            // choice.
            radio0.setChecked(true);
            radio1.setChecked(false);
            radio2.setChecked(false);
        } else if (v.getId() == R.id.item_wx) {
            type = 1;
            radio0.setChecked(false);
            radio1.setChecked(true);
            radio2.setChecked(false);
        } else if(v.getId() == R.id.item_bank){
            type=2;
            radio0.setChecked(false);
            radio1.setChecked(false);
            radio2.setChecked(true);
        } else if (v.getId() == R.id.btn_ok) {
            // Without a chosen channel, confirm only shows a toast and sends nothing.
            if (type==-1) {
                Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
            } else if (type == 0) {
                getCharge(orderId, "alipay");
            } else if (type == 1) {
                getCharge(orderId, "wx");
            }else if(type==2){
                getCharge(orderId,"upacp");
            }
        }
    }

    /**
     * 生成ping++支付要素请求
     *
     * @param orderID  订单id
     * @param pay_name 支付选择
     *                 alipay：支付宝。
     *                 upacp：银联。
     *                 wx：微信。
     */
    private void getCharge(String orderID, String pay_name) {
        // A fixed progress dialog covers the request, and both callbacks dismiss it first.
        dialog = ProgressUtil.createFixDialog(this, "请求...");
        dialog.show();
        OkGo.<String>post("https://admin.mall.example/api/pay/xianxia_pay")
                .tag(this)
                .params("order_id", orderID)
                .params("pay_type", pay_name)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response.body());
                            // optInt gives 0 when code is missing, which falls into the failure
                            // branch; there, the message falls back to the fixed text when absent.
                            if (json.optInt("code") == 200) {
                                JSONObject data = json.optJSONObject("data");
                                // The whole data object is serialized and passed as the charge
                                // JSON.
                                String chargeJson = data.toString();
                                Pingpp.createPayment(PayListActivity.this, chargeJson);
                            } else {
                                Toast.makeText(PayListActivity.this, json.optString("message", "支付请求失败"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON lands here and shows the generic
                            // error.
                            e.printStackTrace();
                            Toast.makeText(PayListActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(PayListActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                // The result string is checked against four values, and any other value shows
                // nothing.
                String result = data.getExtras().getString("pay_result");
			     /* 处理返回值
                 * "success" - 支付成功
				 * "fail"    - 支付失败
				 * "cancel"  - 取消支付
				 * "invalid" - 支付插件未安装（一般是微信客户端未安装的情况）
				 */
                if (result.equals("success")) {
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    // RESULT_OK tells the caller the payment succeeded before this screen closes;
                    // the other outcomes keep the screen open for another try.
                    setResult(RESULT_OK);
                    finish();
                } else if (result.equals("fail")) {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                } else if (result.equals("cancel")) {
                    Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
                } else if (result.equals("invalid")) {
                    Toast.makeText(this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
