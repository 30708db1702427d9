/*
 * Handles the first step of registration or password reset. The "type" extra, default 0, picks the
 * title and is sent with the phone in the SMS-code request. next checks the phone length and a
 * non-empty code, then passes phone, code and type to RegisterPasswordActivity for a result. An OK
 * result from that screen finishes this one too, so the user returns to where the flow began.
 */
package com.beldevia.colligate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beldevia.colligate.model.BaseResponse;
import com.google.gson.Gson;
import com.ixvinor.util.ProgressUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * Register (type 0) or reset the password (type 1), step 1: phone number and SMS code. Step 2 is
 * RegisterPasswordActivity; this screen closes when it succeeds.
 */
public class RegisterCodeActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult to recognise the password step's answer.
     */
    private static final int REQUEST_PASSWORD = 1101;

    private EditText editPhone;
    private EditText editCode;
    /**
     * 1 shows the reset title; whatever value arrives is sent to the server and forwarded
     * unchanged.
     */
    private int type = 0;
    /**
     * Kept in a field so the asynchronous callbacks can dismiss it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_code);
        initBase();
        type = getIntent().getIntExtra("type", 0);
        TextView title = findViewById(R.id.title);
        title.setText(type == 1 ? "找回密码" : "注册");
        editPhone = findViewById(R.id.phone);
        editCode = findViewById(R.id.sms_code);
        findViewById(R.id.btn_get_code).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_get_code) {
            sendCode();
        } else if (view.getId() == R.id.btn_next) {
            next();
        } else if (view.getId() == R.id.btn_agreement) {
            startActivity(new Intent(this, AgreementActivity.class));
        }
    }

    /**
     * Asks the server to send an SMS code to the phone and shows its answer.
     */
    private void sendCode() {
        String phone = editPhone.getText().toString().trim();
        // Shown before the request; both onSuccess and onError dismiss it, so no reply leaves it
        // open.
        dialog = ProgressUtil.createDialog(this, "正在请求...");
        dialog.show();
        // tag(this) keys the request to this activity, the tag OkGo uses to cancel requests as a
        // group.
        OkGo.<String>post("http://app.store.example/public/api/user/phone_code")
                .tag(this)
                .params("phone", phone)
                .params("type", "" + type)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        // The server's message is shown whatever its code; the "" + keeps the
                        // toast text a String even when the message is null.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        Toast.makeText(RegisterCodeActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        // A network or HTTP failure lands here and shows the generic error_500
                        // text.
                        Toast.makeText(RegisterCodeActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void next() {
        String phone = editPhone.getText().toString().trim();
        // trim strips only the ends, so "123 4567 8901" keeps its inner spaces, has length 13 and
        // is refused.
        if (phone.length() != 11) {
            Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        String code = editCode.getText().toString().trim();
        // Only emptiness is checked here; the code goes to the next screen as typed.
        if (code.length() == 0) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(new Intent(this, RegisterPasswordActivity.class)
                .putExtra("phone", phone)
                .putExtra("code", code)
                .putExtra("type", type), REQUEST_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or back press in step 2 gives another result code, so this screen stays open
        // with its fields filled.
        if (requestCode == REQUEST_PASSWORD && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
