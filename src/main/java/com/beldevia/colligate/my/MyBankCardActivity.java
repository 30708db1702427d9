/*
 * Shows the signed-in user's bank cards in a list and lets the user pick one. Tapping a row hands
 * that card back to the calling screen as the activity result and closes this screen. The add
 * button opens AddBankCardActivity for a result, and a RESULT_OK reply reloads the list. getCard
 * posts the user id to the server and fills the shared data list, which the adapter renders after
 * notifyDataSetChanged.
 */
package com.beldevia.colligate.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BankCard;
import com.beldevia.colligate.model.BankCardListResponse;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.UserSingle;

import java.util.ArrayList;
import java.util.List;

public class MyBankCardActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * Passed to startActivityForResult and matched again in onActivityResult, so only a reply from
     * the add-card screen triggers a reload.
     */
    private static final int REQUEST_CODE_ADD_CARD = 2001;

    private LinearLayout btnAddBankCard;
    private ListView listView;

    /**
     * The adapter and the row click listener both read this same list, so it is changed in place
     * and never replaced.
     */
    private List<BankCard> data = new ArrayList<>();
    private CommonAdapter<BankCard> commonAdapter;
    /**
     * Set to 0 on a fresh load and raised by one for a "more" load; it is not part of the request
     * parameters.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank_card);
        initBase();
        initView();
        initList();

        getCard(false);
    }

    private void initView() {
        btnAddBankCard = findViewById(R.id.btnAddBankCard);
        btnAddBankCard.setOnClickListener(this);
    }

    private void initList(){
        listView =findViewById(R.id.list);

        commonAdapter=new CommonAdapter<BankCard>(this,data,R.layout.item_my_card) {
            // Binds one card row; the bank name and the tail of the card number are set only when
            // they are non-null.
            @Override
            public void convert(ViewHolder holder, BankCard bankCard) {
                if(bankCard.getBank_name()!=null){
                    holder.setText(R.id.name,""+bankCard.getBank_name());
                }
                if (bankCard.getCard()!=null){
                    // Shows only the last four characters, so the card string must have at least
                    // four characters; for example "6222021234567890" has length 16, substring(12,
                    // 16) gives "7890".
                    holder.setText(R.id.txtWeihao,""+bankCard.getCard().substring(bankCard.getCard().length()-4,bankCard.getCard().length()));
                }

                View item= holder.getConvertView().findViewById(R.id.item);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // The row position is stored in the tag during binding, so the click reads
                       // the position of whatever card the recycled view currently shows.
                       int index=(int)v.getTag();
                       BankCard item=data.get(index);
                       Intent intent=new Intent();
                       intent.putExtra("name",item.getBank_name());
                       // The "id" extra carries the full card string, not a separate record id.
                       intent.putExtra("id",item.getCard());
                       // The result must be set before finish() so the caller's onActivityResult
                       // receives it.
                       setResult(RESULT_OK,intent);
                       finish();
                    }
                });
                // the row position is read back in the click listener
                item.setTag(holder.getPosition());

            }
        };
        listView.setAdapter(commonAdapter);
    }




    /**
     * A false argument restarts at page 0 and replaces the list; true appends to it.
     */
    private void getCard(final boolean more) {
        if (more) {
            page++;
        } else {
            page = 0;
        }
        String user_id= UserSingle.getInstance().getUser(this).getId();
        // Tagging the request with this activity groups it with the screen, so OkGo can cancel it
        // by tag.
        OkGo.<String>post("https://admin.shop-service.example/api/Tixian/user_card")
                .tag(this)
                .params("user_id",user_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        // The body is parsed twice: first as a BaseResponse to check the code,
                        // then as the full list type only when the code is 200.
                        if (base.getCode()==200){
                            BankCardListResponse result = new Gson().fromJson(response.body(), BankCardListResponse.class);
                            // A null or empty card list leaves the current rows untouched.
                            if (result.getData() != null && result.getData().size() > 0) {
                                if (!more) {
                                    data.clear();
                                    data.addAll(result.getData());
                                } else {
                                    data.addAll(result.getData());
                                }
                                commonAdapter.notifyDataSetChanged();
                            }

                        }else
                            Toast.makeText(MyBankCardActivity.this, ""+base.getMessage(), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network or HTTP failure only shows the generic error text; the list is
                        // not changed.
                        Toast.makeText(MyBankCardActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_CARD) {
                getCard(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnAddBankCard:
               // Opened for a result so that a new card triggers a reload in onActivityResult.
               startActivityForResult(new Intent(this,AddBankCardActivity.class),REQUEST_CODE_ADD_CARD);
                break;
        }

    }
}
