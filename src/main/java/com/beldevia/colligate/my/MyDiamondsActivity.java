/*
 * Menu screen for diamonds, built on AppCompatActivity instead of BaseAppActivity, so it sets up
 * its own translucent status bar and back button. Back finishes the screen. The two items open
 * ComposeDiamondActivity and the payment log in PayLogActivity.
 */
package com.beldevia.colligate.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.beldevia.colligate.R;

public class MyDiamondsActivity extends AppCompatActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_diamonds);
        // Makes the status bar translucent so the layout can draw beneath it.
        StatusBarCompat.setTranslucent(getWindow(),true);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.item_diamonds).setOnClickListener(this);
        findViewById(R.id.item_pay_log).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All three views share this listener and are told apart by view id.
        if(view.getId()==R.id.back){
            finish();
        }else if(view.getId()==R.id.item_diamonds){
            startActivity(new Intent(this,ComposeDiamondActivity.class));
        }else if(view.getId()==R.id.item_pay_log){
            startActivity(new Intent(this,PayLogActivity.class));
        }
    }

}
