/*
 * Displays the payment-code screen: it inflates its layout and runs the shared BaseAppActivity
 * setup, and does nothing more.
 */
package com.beldevia.colligate.chat;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;

/**
 * 我的收款码
 */
public class MyPaymentCodeActivity extends BaseAppActivity {

    private TextView txtName, txtId;
    private ImageView codeView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_payment_code);
        initBase();

    }
}
