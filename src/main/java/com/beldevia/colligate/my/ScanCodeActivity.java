/*
 * Scans a QR code and acts on its JSON text. A type of "0" sends a friend request for the encoded
 * user id, a type of "1" opens the shop invite screen for the encoded shop id, and anything else
 * shows an invalid-code message. initScanCode puts the zxing capture fragment into the layout with
 * analyzeCallback attached, and the callback routes each decoded result.
 */
package com.beldevia.colligate.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ixvinor.util.ProgressUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.local.ShopInviteActivity;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.UserSingle;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanCodeActivity extends BaseAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        initBase();
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initScanCode();
    }

    /**
     * Uses the custom scan_camera layout for the camera view and replaces whatever is in
     * fl_my_container with the capture fragment.
     */
    private void initScanCode() {
        CaptureFragment captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置自定义布局文件：scan_camera.xml
        CodeUtils.setFragmentArgs(captureFragment, R.layout.scan_camera);

        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            try {
                // optString returns an empty string for a missing key, so a code without a type
                // falls to the invalid branch; text that is not a JSON object throws and shows the
                // same message.
                JSONObject object=new JSONObject(result);
                String type=object.optString("type");
                if (type.equals("0")){
                    //扫码添加用户
                    String friendsId=object.optString("userId");
                    addFriend(friendsId);
                }else if (type.equals("1")){
                    //扫商家
                    String shopId=object.optString("value");
                    startActivity(new Intent(ScanCodeActivity.this,ShopInviteActivity.class).putExtra("id",shopId));
                    // Closes the scanner so that going back from the shop screen skips it.
                    finish();

                } else {
                    Toast.makeText(ScanCodeActivity.this, "二维码无效", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ScanCodeActivity.this, "二维码无效", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onAnalyzeFailed() {
        }
    };

    /**
     * Sends the current user's id, the scanned id and an empty reason to the friend-add endpoint
     * behind a progress dialog, which both callbacks dismiss. The server's message is shown either
     * way, and the scanner closes only on code 200, so any other code leaves it open for another
     * scan.
     */
    private void addFriend(String friendsId) throws JSONException {


        String userId = UserSingle.getInstance().getUser(this).getId();
        final Dialog dialog = ProgressUtil.createFixDialog(ScanCodeActivity.this, "请求...");
        OkGo.<String>post("http://app.example/public/api/user/user_friends_add")
                .tag(this).params("userId", userId).params("friendsId", friendsId).params("reason", "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse result = new Gson().fromJson(response.body(), BaseResponse.class);
                        Toast.makeText(ScanCodeActivity.this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                        if (result.getCode() == 200) {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(ScanCodeActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
