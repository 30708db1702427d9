/*
 * Shows the purse layout and runs the shared initBase setup from BaseAppActivity, with no other
 * behaviour of its own.
 */
package com.beldevia.colligate.my;

import android.os.Bundle;

import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;

public class MyPurseActivity extends BaseAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purse);
        initBase();
    }
}
