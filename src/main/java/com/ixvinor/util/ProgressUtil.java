/*
 * Both public factories build the same white rounded card, with a spinner and a message, through
 * build. They differ only in whether the back key may cancel the dialog.
 */
package com.ixvinor.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialogs: a spinner and a message. The caller shows and dismisses them.
 */
public class ProgressUtil {

    /**
     * A loading dialog the back key can close (touching outside does not).
     */
    public static Dialog createDialog(Context context, String message) {
        Dialog dialog = build(context, message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * A loading dialog the user cannot close; only dismiss() ends it.
     */
    public static Dialog createFixDialog(Context context, String message) {
        Dialog dialog = build(context, message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static Dialog build(Context context, String message) {
        Dialog dialog = new Dialog(context);
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        // 20dp in pixels, rounded: at density 2 that is 40.5, cast to 40.
        int padding = (int) (20 * density + 0.5f);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The corner radius stays a float, so 8dp at density 1.5 is 12 px with no rounding.
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The spinner is a fixed 36dp square; at density 3 that is 108.5, cast to 108.
        int size = (int) (36 * density + 0.5f);
        layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));

        TextView text = new TextView(context);
        // A null message becomes empty text.
        text.setText(message == null ? "" : message);
        text.setTextColor(Color.parseColor("#333333"));
        // setTextSize(float) takes the size in sp.
        text.setTextSize(15);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Half the padding separates spinner and text, for example 20 px at density 2.
        textParams.leftMargin = padding / 2;
        layout.addView(text, textParams);

        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // Making the dialog window's own background transparent leaves only the rounded card
            // visible, with no default frame behind it.
            window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
