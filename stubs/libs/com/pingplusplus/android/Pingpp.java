// Stand-in for the Ping++ client SDK (com.pingplusplus.android.Pingpp): starts the payment screen for a charge.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 0x3c1;

    // the payment channels can't be reached from this device, so nothing gets paid; only tests set this to true
    public static boolean paid = false;

    public static void createPayment(Activity activity, String chargeJson) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, chargeJson);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
