/*
 * Shows the user's white diamond, red diamond and coin balances and lets them submit an amount to
 * merge. onCreate sets up the views and calls load, which posts the user id, parses the item list
 * and copies the three counts into fields and text views. Tapping compose checks the typed amount
 * and calls compose. When the server accepts it, compose clears the input and calls load again so
 * the balances on screen match the server. The dialog field is created in load and dismissed in
 * both of load's callbacks.
 */
package com.beldevia.colligate.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.util.ProgressUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.MyDiamondList;
import com.beldevia.colligate.model.MyDiamondListResponse;
import com.beldevia.colligate.model.UserSingle;

import java.util.List;

/**
 * 钻石合成
 */
public class ComposeDiamondActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Progress dialog for load only; each load call replaces it, and its own callbacks dismiss it.
     */
    private Dialog dialog;
    private TextView btnCompose, btnCash, btnMyBankCard,
            txtRedDiamond, txtWhiteDiamond, txtRongJiCoin;
    private EditText editNum;
    private int page = 0;
    /**
     * Last counts parsed from the list response. They persist across loads, so a title absent from
     * a later response keeps its earlier value on screen.
     */
    private int whiteDiamond, redDiamond, rongjiCoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_diamond);
        initBase();
        initView();
        // load runs after initView because its callback writes into the text views found there.
        load();
    }

    private void initView() {
        btnCompose = findViewById(R.id.btnCompose);
        btnCash = findViewById(R.id.btnCash);
        btnMyBankCard = findViewById(R.id.btnMyBankCard);
        txtRedDiamond = findViewById(R.id.txtRedDiamond);
        txtWhiteDiamond = findViewById(R.id.txtWhiteDiamond);
        txtRongJiCoin = findViewById(R.id.txtRongJiCoin);
        editNum = findViewById(R.id.editNum);

        btnCompose.setOnClickListener(this);
        btnMyBankCard.setOnClickListener(this);
        btnCash.setOnClickListener(this);
    }

    private void load() {
        dialog = ProgressUtil.createDialog(this, "数据加载...");
        dialog.show();
        String user_id = UserSingle.getInstance().getUser(this).getId();

        OkGo.<String>post("http://app.shop.example/public/api/manage/userItemsAllList")
                .tag(this)
                .params("userId", user_id)
                .params("page", page - 1)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        // The body is parsed first as BaseResponse just to read code and message.
                        // It is parsed again as the typed list response only when the code is 200.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            MyDiamondListResponse mResponse = new Gson().fromJson(response.body(), MyDiamondListResponse.class);
                            if (mResponse.getData() != null) {
                                List<MyDiamondList> myDiamondList = mResponse.getData();
                                // Items are matched by exact title. With duplicates the last match
                                // wins: two entries titled 白钻 with numbers 3 then 5 leave
                                // whiteDiamond at 5.
                                for (int i = 0; i < myDiamondList.size(); i++) {
                                    if (myDiamondList.get(i).getTitle().equals("白钻"))
                                        whiteDiamond = myDiamondList.get(i).getNumber();
                                    if (myDiamondList.get(i).getTitle().equals("红钻"))
                                        redDiamond = myDiamondList.get(i).getNumber();
                                    if (myDiamondList.get(i).getTitle().equals("融际币"))
                                        rongjiCoin = myDiamondList.get(i).getNumber();
                                }
                                // Appending "" makes the int a string; setText with a bare int
                                // would be taken as a string resource id.
                                txtWhiteDiamond.setText(whiteDiamond + "");
                                txtRedDiamond.setText(redDiamond + "");
                                txtRongJiCoin.setText(rongjiCoin + "");
                            }
                        } else {
                            Toast.makeText(ComposeDiamondActivity.this, base.getMessage() + "", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(ComposeDiamondActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends the trimmed input text as typed, with no progress dialog. On an error code or a failed
     * request it only shows a toast and keeps the input.
     */
    private void compose(String num) {
        String user_id = UserSingle.getInstance().getUser(this).getId();
        OkGo.<String>post("http://admin.shop.example/api/Tixian/merge")
                .tag(this)
                .params("user_id", user_id)
                .params("number", num)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            Toast.makeText(ComposeDiamondActivity.this, base.getMessage() + "", Toast.LENGTH_SHORT).show();
                            // The field is cleared before load refreshes the balances.
                            editNum.setText("");
                            load();
                        } else {
                            Toast.makeText(ComposeDiamondActivity.this, base.getMessage() + "", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(ComposeDiamondActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCompose:
                String num = editNum.getText().toString().trim();
                // Only an empty string or exactly "0" is rejected here. Any other text goes to
                // compose unparsed.
                if (num.length() == 0 || num.equals("0")) {
                    Toast.makeText(this, "数量不能为0", Toast.LENGTH_SHORT).show();
                    break;
                }
                compose(num);
                break;
            // Opens the bank card screen. No other view id is handled in this switch.
            case R.id.btnMyBankCard:
                startActivity(new Intent(this, MyBankCardActivity.class));
                break;
        }
    }
}
