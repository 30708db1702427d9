/*
 * Offers ways to add a friend: a back button, a contacts entry, and a camera scan whose result
 * becomes a friend request. The scan runs through a permission prompt, then ScanCodeActivity
 * started for a result under REQUEST_CODE_ADD_FRIEND, then onActivityResult, which passes the
 * scanned text to addFriend. addFriend parses that text as JSON, posts the current user's id and
 * the scanned userId to the server, and shows the server's message in a toast while a progress
 * dialog covers the wait.
 */
package com.beldevia.colligate.chat;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.ixvinor.util.ProgressUtil;
import com.githang.statusbar.StatusBarCompat;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.UserSingle;
import com.beldevia.colligate.my.ScanCodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise results coming back from the scan
     * screen.
     */
    public static final int REQUEST_CODE_ADD_FRIEND = 4001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        StatusBarCompat.setStatusBarColor(this, Color.WHITE);

        // Every clickable row routes to onClick below, which dispatches on the view id.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.item_search).setOnClickListener(this);
        findViewById(R.id.item_add_contact).setOnClickListener(this);
        findViewById(R.id.item_scan).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.item_search:
                break;
            case R.id.item_add_contact: {
                Intent intent = new Intent(this, ContactsListActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.item_scan: {
                // The tip texts let the permission library explain the request and offer refuse
                // and open buttons when access is missing.
                final PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("提示", "该界面需要拍照", "拒绝", "打开");
                // The scan screen opens only once camera and storage permissions are both granted;
                // on denial a long toast is shown and nothing is launched.
                PermissionsUtil.requestPermission(this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        Intent intent = new Intent(AddFriendActivity.this, ScanCodeActivity.class);
                        // Started for a result so the scanned content returns to onActivityResult
                        // under this request code.
                        startActivityForResult(intent, REQUEST_CODE_ADD_FRIEND);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {
                        Toast.makeText(AddFriendActivity.this, "已拒绝", Toast.LENGTH_LONG).show();
                    }
                }, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, tip);

            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed scans are ignored; only RESULT_OK continues.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_FRIEND:
                    // A missing result_type defaults to 2, which is handled like an explicit 2: no
                    // request is sent. For example, result_type 1 with result_string
                    // {"userId":"42"} posts friendsId 42.
                    int result_type = data.getIntExtra("result_type", 2);
                    String result_string = data.getStringExtra("result_string");
                    if (result_type != 2) {
                        try {
                            // A result_string that is not a JSON object makes the JSONObject
                            // constructor throw, caught below and reported as an invalid QR code.
                            addFriend(result_string);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "二维码无效", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Expects the raw scanned text to be a JSON object and throws JSONException otherwise, so the
     * caller can report the bad code.
     */
    private void addFriend(String result_string) throws JSONException {
        JSONObject data = new JSONObject(result_string);
        String userId = UserSingle.getInstance().getUser(AddFriendActivity.this).getId();
        // optString gives an empty string when the userId key is absent, so such an object still
        // sends a request with an empty friendsId.
        String friendsId = data.optString("userId");
        // Dismissed in both the success and error callbacks so the dialog does not stay on screen
        // after the request ends.
        final Dialog dialog = ProgressUtil.createFixDialog(AddFriendActivity.this, "请求...");
        // Tagged with this activity so the request can be cancelled by tag; the reason field is
        // always sent empty.
        OkGo.<String>post("http://app.store-server.example/public/api/user/user_friends_add")
                .tag(this)
                .params("userId", userId)
                .params("friendsId", friendsId)
                .params("reason", "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        // The body is parsed only for its message, which is shown whatever the
                        // response code is.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        Toast.makeText(AddFriendActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(AddFriendActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
