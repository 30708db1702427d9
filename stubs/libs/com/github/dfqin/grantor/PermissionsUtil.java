// Stand-in for Grantor (com.github.dfqin.grantor): asks Android for runtime permissions through PermissionActivity.
package com.github.dfqin.grantor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.io.Serializable;
import java.util.HashMap;

public class PermissionsUtil {

    static final String EXTRA_KEY = "key";
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_SHOW_TIP = "showTip";
    static final String EXTRA_TIP = "tip";

    // listeners waiting for an answer, by request key
    private static final HashMap<String, PermissionListener> listeners = new HashMap<>();
    private static int lastKey;

    /**
     * When a permission is missing, Grantor answers permissionDenied at once below Android 6.0;
     * this stub has no version check and always starts PermissionActivity.
     */
    public static void requestPermission(Context context, PermissionListener listener, String[] permissions,
                                         boolean showTip, TipInfo tip) {
        if (listener == null) {
            return;
        }
        if (hasPermission(context, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        String key;
        synchronized (listeners) {
            lastKey++;
            key = System.currentTimeMillis() + "_" + lastKey;
            listeners.put(key, listener);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_SHOW_TIP, showTip);
        intent.putExtra(EXTRA_TIP, tip);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static boolean hasPermission(Context context, String[] permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static PermissionListener takeListener(String key) {
        synchronized (listeners) {
            return listeners.remove(key);
        }
    }

    static boolean hasListener(String key) {
        synchronized (listeners) {
            return listeners.containsKey(key);
        }
    }

    public static class TipInfo implements Serializable {
        String title;
        String content;
        String cancel;
        String ensure;

        public TipInfo(String title, String content, String cancel, String ensure) {
            this.title = title;
            this.content = content;
            this.cancel = cancel;
            this.ensure = ensure;
        }
    }
}
