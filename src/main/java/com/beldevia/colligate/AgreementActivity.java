/*
 * Shows the agreement screen; initBase runs after setContentView so it can find the back view.
 */
package com.beldevia.colligate;

import android.os.Bundle;

public class AgreementActivity extends BaseAppActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initBase();
    }
}
