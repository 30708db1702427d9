/*
 * Collects a new password twice and posts it, together with the phone number and verification code
 * passed in the starting intent, to one of two endpoints chosen by the intent's "type" extra. Both
 * fields must match and must not be empty. Type 0 treats response code 201 as success, and every
 * other type treats 200 as success. On success it returns RESULT_OK to the caller and closes;
 * otherwise it shows the server's message and stays open for another try. A progress dialog covers
 * the request and is dismissed in both callbacks.
 */
package com.beldevia.colligate;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvinor.util.ProgressUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.model.BaseResponse;

public class RegisterPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private String phone;
    private String code;
    private EditText editPass0;
    private EditText editPass1;
    Dialog dialog;
    /**
     * Defaults to 0 when the intent has no "type" extra. 0 selects the registration endpoint and
     * success code 201, and 1 selects the password endpoint and code 200.
     */
    private int type=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_password);
        // phone and code are forwarded unchanged as the "phone" and "phone_code" params; a missing
        // extra stays null.
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        type=getIntent().getIntExtra("type",0);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        editPass0=findViewById(R.id.pass0);
        editPass1=findViewById(R.id.pass1);
    }
    private void save(){
        final String pass0=editPass0.getText().toString().trim();
        String pass1=editPass1.getText().toString().trim();
        // The match check runs before the empty check, so two blank fields pass it and are
        // rejected by the next test. Whitespace-only input trims to empty and also counts as
        // blank.
        if(!pass0.equals(pass1)){
            Toast.makeText(this,"两次密码输入不一致",Toast.LENGTH_SHORT).show();
            return;
        }
        if(pass0.length()==0){
            Toast.makeText(this,"请输入密码",Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept in a field so the anonymous callbacks can dismiss it; each save creates a fresh
        // dialog.
        dialog = ProgressUtil.createDialog(this, "正在请求...");
        dialog.show();
        String url="";
        if(type==0){
            url="https://app.store.example/public/api/user/phone";
        }else if(type==1){
            url="https://app.store.example/public/api/user/password";
        }
        OkGo.<String>post(url)
                .tag(this)
                .params("phone", phone)
                .params("phone_code", code)
                .params("password", pass0)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        // The body is parsed only into the generic BaseResponse, because just the
                        // code and message are needed here.
                        BaseResponse result = new Gson().fromJson(response.body(), BaseResponse.class);
                        if(type==0){
                            if (result.getCode() == 201) {
                                Toast.makeText(RegisterPasswordActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                // RESULT_OK tells the launching screen the password was set, so it
                                // can continue its own flow.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(RegisterPasswordActivity.this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            if (result.getCode() == 200) {
                                Toast.makeText(RegisterPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(RegisterPasswordActivity.this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        // Covers network and HTTP failures: the dialog closes, a generic server
                        // error toast is shown, and the typed passwords stay in place.
                        dialog.dismiss();
                        Toast.makeText(RegisterPasswordActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.btn_next) {
            save();
        }
    }
}
