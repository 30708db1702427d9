/*
 * Gives activities shared setup: initBase tints the status bar and lets an optional back view
 * close the screen, and showSelectDialog lists items under a title and passes the tapped row to a
 * callback. The items, callback and dialog are stored in fields, and the click listener reads
 * those fields when a row is tapped.
 */
package com.beldevia.colligate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;

public class BaseAppActivity extends AppCompatActivity {

    public String[] select_items = {"item0", "item1"};
    public DialogCallBack callBack;
    private AlertDialog sortDialog;

    public void initBase() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.header_bg));
        View back = findViewById(R.id.back);
        // Layouts without a back view are skipped, so any subclass can call initBase.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    public void showSelectDialog(String title, String[] select_items, final DialogCallBack callBack) {
        this.select_items = select_items;
        this.callBack = callBack;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(title);
        alertBuilder.setItems(this.select_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // The tapped index maps straight into select_items, so tapping the second row
                // calls onCall(1, select_items[1]).
                BaseAppActivity.this.callBack.onCall(index, BaseAppActivity.this.select_items[index]);
                sortDialog.dismiss();
            }
        });
        sortDialog = alertBuilder.create();
        sortDialog.show();
    }

    public interface DialogCallBack {
        void onCall(int index, String info);
    }
}
