// Stand-in for Grantor's transparent screen (com.github.dfqin.grantor.PermissionActivity): asks Android and hands the answer on.
package com.github.dfqin.grantor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class PermissionActivity extends Activity {

    private static final int REQUEST_CODE = 64;

    private String key;
    private String[] permissions;
    private boolean showTip;
    private PermissionsUtil.TipInfo tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getStringExtra(PermissionsUtil.EXTRA_KEY);
        permissions = getIntent().getStringArrayExtra(PermissionsUtil.EXTRA_PERMISSIONS);
        showTip = getIntent().getBooleanExtra(PermissionsUtil.EXTRA_SHOW_TIP, false);
        tip = (PermissionsUtil.TipInfo) getIntent().getSerializableExtra(PermissionsUtil.EXTRA_TIP);
        if (key == null || permissions == null || !PermissionsUtil.hasListener(key)) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            answer(true);
        } else if (showTip) {
            showTipDialog();
        } else {
            answer(false);
        }
    }

    private void showTipDialog() {
        String title = tip != null ? tip.title : "提示";
        String content = tip != null ? tip.content : "当前应用缺少必要权限";
        String cancel = tip != null ? tip.cancel : "取消";
        String ensure = tip != null ? tip.ensure : "确定";
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(false);
                    }
                })
                .setPositiveButton(ensure, new DialogInterface.OnClickListener() {
                    // In Grantor this confirm button opens the app's system settings page; this
                    // stub instead asks Android for the same permissions again, with the tip
                    // turned off, so a second refusal goes straight to permissionDenied.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ask once more; a second refusal is final
                        showTip = false;
                        ActivityCompat.requestPermissions(PermissionActivity.this, permissions, REQUEST_CODE);
                    }
                })
                .show();
    }

    private void answer(boolean granted) {
        PermissionListener listener = PermissionsUtil.takeListener(key);
        if (listener != null) {
            if (granted) {
                listener.permissionGranted(permissions);
            } else {
                listener.permissionDenied(permissions);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // screen gone without an answer (e.g. back pressed): it counts as a refusal
        if (isFinishing() && key != null) {
            PermissionListener listener = PermissionsUtil.takeListener(key);
            if (listener != null) {
                listener.permissionDenied(permissions);
            }
        }
    }
}
