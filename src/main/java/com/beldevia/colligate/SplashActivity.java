/*
 * Shows a full-screen splash, then after about 1.5 seconds tries an automatic login with a phone
 * and password saved in shared preferences. A background thread sleeps and then sends a message to
 * a main-thread Handler, which calls login unless the activity is finishing. A successful login
 * stores the user in UserSingle and opens MainActivity. Missing credentials or a failed login
 * reveal the manual login and register controls instead. A RESULT_OK coming back from
 * LoginActivity also leads on to MainActivity.
 */
package com.beldevia.colligate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.util.StringUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.LoginResponse;
import com.beldevia.colligate.model.UserSingle;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult so that only the result from LoginActivity moves the app on.
     */
    public static final int REQUEST_CODE_LOGIN = 3001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //定义全屏参数
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //获得窗口对象
        Window myWindow = this.getWindow();
        //设置Flag标识
        myWindow.setFlags(flag, flag);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        // The sleep runs off the main thread so the splash stays responsive. The Handler then
        // moves the login call back onto the main thread, where views and dialogs may be touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the delay short; the message is still sent.
                    e.printStackTrace();
                }
                // handleMessage does not examine the message, so any message starts the login
                // attempt.
                mHandler.sendEmptyMessage(101);
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_login) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
        } else if (view.getId() == R.id.btn_register) {
            startActivity(new Intent(this, RegisterCodeActivity.class));
        }
    }

    /**
     * 是否能直接登录
     */
    private void login() {
        String phone = SharedPreferencesUtil.get(SplashActivity.this, "name");
        String password = SharedPreferencesUtil.get(SplashActivity.this, "pass");
        // If either saved value is empty, no request is made and the manual controls are shown
        // straight away.
        if (StringUtil.isEmpty(phone)||StringUtil.isEmpty(password)) {
            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
            return;
        }
        final Dialog dialog = ProgressUtil.createDialog(SplashActivity.this, "正在登录...");
        dialog.show();
        OkGo.<String>post("https://app.store.example/public/api/user/phone")
                .tag(this)
                .params("phone", ""+phone)
                .params("password", ""+password)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        // Only code 200 counts as success. The body is then parsed again as
                        // LoginResponse to get the user data.
                        if (base.getCode() == 200) {
                            LoginResponse result = new Gson().fromJson(response.body(), LoginResponse.class);
                            // The user is stored before MainActivity starts so it is already
                            // available there.
                            UserSingle.getInstance().setUser(SplashActivity.this, result.getData());
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        } else {
                            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
                            Toast.makeText(SplashActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        // The saved credentials are left untouched, so the user can still log in
                        // manually.
                        findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
                        Toast.makeText(SplashActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are needed: a cancelled login or any other request code leaves the
        // splash showing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The delayed message can arrive after the activity has already finished, for example
            // when a login result closed it first. In that case no auto-login is attempted.
            if (!isFinishing()) {
                login();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels a login request still in flight so its callback cannot show toasts or start
        // MainActivity after the splash is gone.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

}
