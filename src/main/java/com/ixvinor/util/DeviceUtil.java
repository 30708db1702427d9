/*
 * Static helpers for hiding the soft keyboard and for opening the phone dialer.
 */
package com.ixvinor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DeviceUtil {

    /**
     * Hides the soft keyboard shown for {@code view}.
     */
    public static void hideKeyBoard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        // The window token ties the hide request to the window holding the view; if the service is
        // null, nothing happens.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the dialer with {@code phone} filled in (ACTION_DIAL needs no permission).
     */
    public static void call(Context context, String phone) {
        // A null phone becomes a bare tel: URI, so the dialer still opens but with no number.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone)));
        // A context that is not an Activity has no task to start into, so starting an activity
        // from it needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
