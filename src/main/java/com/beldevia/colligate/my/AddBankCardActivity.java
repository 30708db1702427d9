/*
 * A screen where the user adds a bank card. Tapping the bank button posts for the bank list and
 * shows it in a one-column picker. The pick is stored in mBank and bankCode. Submit checks the
 * bank, name and card number, then posts them with the logged-in user's id. On success the screen
 * closes with RESULT_OK. Each server reply is parsed twice: first as BaseResponse to read code and
 * message, then as the typed response when the code is 200.
 */
package com.beldevia.colligate.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.Utils.InputUtils;
import com.beldevia.colligate.model.Bank;
import com.beldevia.colligate.model.BankListResponse;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.UserSingle;

import java.util.List;

public class AddBankCardActivity extends BaseAppActivity implements View.OnClickListener {

    private View btnSubmit;
    private TextView btnSelectBank;
    private EditText editName;
    private EditText editNumber;
    /**
     * Zero means no bank has been picked yet; saveCard refuses to submit while it stays 0.
     */
    private int bankCode = 0;
    /**
     * The last bank chosen in the picker; it stays null until the first pick.
     */
    private Bank mBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        initBase();
        initView();
    }

    private void initView() {
        btnSelectBank = findViewById(R.id.btnSelectBank);
        btnSubmit = findViewById(R.id.btnSubmit);
        editName = findViewById(R.id.editName);
        editNumber = findViewById(R.id.editNumber);
        btnSelectBank.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSelectBank:
                // Each tap sends a new list request; nothing is cached between taps.
                getBank();
                break;
            case R.id.btnSubmit:
                saveCard();
                break;
        }
    }

    /**
     * 获取银行选择列表
     */
    private void getBank() {
        OkGo.<String>post("http://admin.backend.example/api/Tixian/bank_list")
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only code and message are read here, so a failure reply is handled
                        // without parsing the bank list.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            BankListResponse result = new Gson().fromJson(response.body(), BankListResponse.class);
                            // A null or empty list opens no picker and shows no message.
                            if (result.getData() != null && result.getData().size() > 0) {
                                List<Bank> data = result.getData();
                                openCardSelect(data);
                            }
                        } else {
                            // Prefixing "" turns a null message into the text "null" instead of
                            // failing.
                            Toast.makeText(AddBankCardActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(AddBankCardActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 展开银行卡选择界面
     *
     * @param data 银行卡数据
     */
    private void openCardSelect(final List<Bank> data) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // With one column, options1 is the index into the same list passed to setPicker.
                Bank item = data.get(options1);
                // Picking the bank that is already selected changes nothing. For example, with
                // bankCode 3, picking an item whose y_id is 3 leaves mBank and the button label as
                // they were.
                if (mBank == null || item.getY_id() != bankCode) {
                    mBank = item;
                    bankCode = mBank.getY_id();
                    btnSelectBank.setText("" + mBank.getName());
                }
            }
        })
                .setSubmitColor(getResources().getColor(R.color.theme_color))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.theme_color))//取消按钮文字颜色
                .build();
        pvOptions.setPicker(data);
        pvOptions.show();
    }

    /**
     * 提交新银行卡
     */
    private void saveCard() {
        // Both inputs are trimmed, so surrounding spaces count toward neither the name length nor
        // the card check.
        String name = editName.getText().toString().trim();
        String cardNumber = editNumber.getText().toString().trim();
        // Checks run in order and stop at the first failure: bank, then name, then card number.
        // Only one prompt shows per tap.
        if (bankCode == 0) {
            Toast.makeText(this, "请选择银行", Toast.LENGTH_SHORT).show();
            return;
        }
        // The name needs at least two characters after trimming: "A" is rejected and "AB" passes.
        if (name.length() < 2) {
            Toast.makeText(this, "请输入正确的姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputUtils.isCard(cardNumber)) {
            Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        String user_id = UserSingle.getInstance().getUser(this).getId();
        // The bank is sent as its numeric code under "yinhang", not as the Bank object or its
        // name.
        OkGo.<String>post("https://admin.backend.example/api/Tixian/add_card")
                .tag(this)
                .params("user_id", user_id)
                .params("name", name)
                .params("yinhang", bankCode)
                .params("card", cardNumber)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            // The result is set before finish so the calling screen receives
                            // RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                            Toast.makeText(AddBankCardActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AddBankCardActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(AddBankCardActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
