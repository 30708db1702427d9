/*
 * Signs a user in by phone number and password. onCreate wires the back, login and forgot buttons
 * and prefills the phone field. login checks the input and posts it to the login endpoint behind a
 * progress dialog. On a 200 code it stores the credentials and user, returns RESULT_OK and closes.
 * Other codes show the server message, and transport errors show a generic error string.
 */
package com.beldevia.colligate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.util.StringUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.LoginResponse;
import com.beldevia.colligate.model.UserSingle;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editPhone;
    private EditText editPassword;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_forgot).setOnClickListener(this);
        editPhone = findViewById(R.id.phone);
        editPassword = findViewById(R.id.password);
        // Fills the field with the phone saved under name by the last successful login.
        String name = SharedPreferencesUtil.get(this, "name");
        editPhone.setText(StringUtil.isNull(name, ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_ok:
                login();
                break;
            case R.id.btn_forgot:
                startActivity(new Intent(this, RegisterCodeActivity.class).putExtra("type", 1));
                break;
        }
    }

    private void login() {
        phone = editPhone.getText().toString();
        // Only the length is checked, so exactly 11 characters pass and anything else stops here
        // with a toast.
        if (phone.length() != 11) {
            Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        final String password = editPassword.getText().toString();
        // An empty password is rejected; any non-empty value is sent.
        if (password.length() <= 0) {
            Toast.makeText(this, "请输入正确密码", Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = ProgressUtil.createDialog(this, "正在登录...");
        dialog.show();
        // Tagging with this activity lets OkGo cancel the request by that tag; the dialog stays up
        // until one of the callbacks dismisses it.
        OkGo.<String>post(Constant.API1 + "/user/phone")
                .tag(this)
                .params("phone", "" + phone)
                .params("password", "" + password)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dialog.dismiss();
                // The body is parsed twice: first as BaseResponse to read the code, then as
                // LoginResponse only on success to get the user data.
                BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                if (base.getCode() == 200) {
                    LoginResponse result = new Gson().fromJson(response.body(), LoginResponse.class);
                    // Saving name here is what prefills the phone field the next time onCreate
                    // runs.
                    SharedPreferencesUtil.set(LoginActivity.this, "name", phone);
                    SharedPreferencesUtil.set(LoginActivity.this, "pass", password);
                    UserSingle.getInstance().setUser(LoginActivity.this, result.getData());
                    // Lets a caller that started this screen for a result see that login
                    // succeeded.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Response<String> response) {
                dialog.dismiss();
                Toast.makeText(LoginActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
