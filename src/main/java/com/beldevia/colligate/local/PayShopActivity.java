/*
 * Shows the pay shop layout and runs the base setup from initBase, with no logic of its own.
 */
package com.beldevia.colligate.local;

import android.os.Bundle;

import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;

public class PayShopActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_shop);
        initBase();
    }
}
