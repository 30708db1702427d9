// Stand-in for the Ping++ payment screen (com.pingplusplus.android.PaymentActivity): answers the charge and closes.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    static final String EXTRA_CHARGE = "charge";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        String channel = "";
        try {
            channel = new JSONObject(charge == null ? "{}" : charge).optString("channel");
        } catch (JSONException e) {
            // no readable channel: the answer is the same
        }
        // Ping++ opens the chosen payment channel and reports its outcome. This stub answers at
        // once instead: success only while Pingpp.paid is true, otherwise fail with error_msg
        // channel_returns_fail.
        if (Pingpp.paid) {
            data.putExtra("pay_result", "success");
            data.putExtra("error_msg", "");
            data.putExtra("extra_msg", "");
        } else {
            data.putExtra("pay_result", "fail");
            data.putExtra("error_msg", "channel_returns_fail");
            data.putExtra("extra_msg", "支付渠道不可用: " + channel);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
