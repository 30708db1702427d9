/*
 * Shows the business card of the user whose id arrives in the "user_id" extra, and offers call,
 * chat, friend request and save-to-contacts actions. loadShopCard fetches the card and fills the
 * views, using "-" for missing fields. Only after the card loads does it attach the four action
 * buttons, so those handlers run only once shopCard is set; the back button is wired at once. The
 * friend request pairs the signed-in user's id from UserSingle with the card owner's id. All
 * requests are tagged with the activity and cancelled in onDestroy.
 */
package com.beldevia.colligate.local;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.util.DeviceUtil;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.ShopCard;
import com.beldevia.colligate.model.ShopCardResponse;
import com.beldevia.colligate.model.UserSingle;

import io.rong.imkit.RongIM;

public class ShopCardActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Card returned by the server; it is null until a successful load, and the action handlers
     * read it.
     */
    private ShopCard shopCard;

    private ImageView img;
    /**
     * The contacts choice dialog is kept in a field so its item handler can dismiss it.
     */
    private Dialog selectDialog;
    private TextView name, shopName, address, type,phone;

    /**
     * Id of the card owner, used for the card request, as the private chat target and as the
     * friend id.
     */
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_card);

        // Makes the status bar translucent through StatusBarCompat, so the layout can draw behind
        // it.
        StatusBarCompat.setTranslucent(getWindow(), true);

        user_id = getIntent().getStringExtra("user_id");

        findViewById(R.id.back).setOnClickListener(this);
        name = findViewById(R.id.name);
        shopName = findViewById(R.id.shop_name);
        address = findViewById(R.id.address);
        type = findViewById(R.id.type);
        phone = findViewById(R.id.phone);
        img = findViewById(R.id.img);

        loadShopCard();

    }

    private void loadShopCard() {
        // A local final dialog, so each callback dismisses the one its own request opened.
        final Dialog dialog = ProgressUtil.createDialog(this, "正在获取数据");
        dialog.show();

        OkGo.<String>post("http://api.shop.example/api/sbgeziking/business_card").
                tag(this).
                params("user_id", "" + user_id).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();

                        // The body is parsed first as BaseResponse for the code and message, and
                        // again as ShopCardResponse only when the code is 200.
                        BaseResponse bRespose = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (bRespose.getCode() == 200) {
                            ShopCardResponse resp = new Gson().fromJson(response.body(), ShopCardResponse.class);
                            shopCard = resp.getData();
                            if (shopCard != null) {

                                // Glide loads the shop image into img using the app-wide
                                // circleImageOptions as default request options.
                                Glide.with(ShopCardActivity.this).
                                        setDefaultRequestOptions(MyApplication.getInstance().circleImageOptions).
                                        load(shopCard.getShop_img()).
                                        into(img);
                                // Each field goes through StringUtil.isNull with "-" as its
                                // fallback text.
                                name.setText(StringUtil.isNull(shopCard.getReal_name(), "-"));
                                shopName.setText(StringUtil.isNull(shopCard.getShop_name(), "-"));
                                type.setText(StringUtil.isNull(shopCard.getClass_name(),"-"));
                                address.setText(StringUtil.isNull(shopCard.getAddress(),"-"));
                                phone.setText(StringUtil.isNull(shopCard.getPhone(),"-"));

                                // The action buttons get listeners only here, so before a card
                                // loads, or after a failed load, tapping them does nothing.
                                findViewById(R.id.btn_call).setOnClickListener(ShopCardActivity.this);
                                findViewById(R.id.btn_chat).setOnClickListener(ShopCardActivity.this);
                                findViewById(R.id.btn_friend).setOnClickListener(ShopCardActivity.this);
                                findViewById(R.id.btn_contact).setOnClickListener(ShopCardActivity.this);

                            } else {
                                // A 200 reply without data still shows the server message.
                                Toast.makeText(ShopCardActivity.this, "" + bRespose.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ShopCardActivity.this, "" + bRespose.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(ShopCardActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.btn_call) {
            // DeviceUtil gets the card phone as a string; a null phone becomes the text "null".
            DeviceUtil.call(this, "" + shopCard.getPhone());
        } else if (v.getId() == R.id.btn_chat) {
            // The chat opens only when the RongIM instance is non-null, with the card owner's id
            // as target and the shop name as title.
            if (RongIM.getInstance() != null)
                RongIM.getInstance().startPrivateChat(this, "" + user_id, "" + shopCard.getShop_name());
        } else if (v.getId() == R.id.btn_friend) {
            addFriend();
        } else if (v.getId() == R.id.btn_contact) {
            // Item index 0 creates a new contact and index 1 adds to an existing one; the handler
            // branches on that index.
            String[] items = {"创建新联系人","添加到现有联系人"};
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle("选择");
            alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // selectDialog is assigned before it is shown below, so it is set by the time
                    // an item is tapped.
                    selectDialog.dismiss();
                    if (which==0){
                        // ACTION_INSERT on the contacts URI opens a new-contact editor filled with
                        // the name, phone and company.
                        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, "" + shopCard.getReal_name());
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, "" + shopCard.getPhone());
                        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, "" + shopCard.getShop_name());
                        startActivity(intent);
                    }else{
                        // ACTION_INSERT_OR_EDIT lets the user choose an existing contact to add
                        // to; each setType call replaces the one before, so the raw_contact type
                        // is the one sent.
                        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                        intent.setType("vnd.android.cursor.item/person");
                        intent.setType("vnd.android.cursor.item/contact");
                        intent.setType("vnd.android.cursor.item/raw_contact");
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, "" + shopCard.getReal_name());
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, "" + shopCard.getPhone());
                        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, "" + shopCard.getShop_name());
                       startActivity(intent);
                    }
                }
            });
            selectDialog = alertBuilder.create();
            selectDialog.show();

        }
    }

    /**
     * Posts the signed-in user's id, the card owner's id and an empty reason, and shows the server
     * message whatever the code.
     */
    private void addFriend() {
        // The friend request ScanCodeActivity sends, to the card's owner.
        String userId = UserSingle.getInstance().getUser(this).getId();
        final Dialog dialog = ProgressUtil.createFixDialog(ShopCardActivity.this, "请求...");
        OkGo.<String>post("http://app.example/public/api/user/user_friends_add")
                .tag(this).params("userId", userId).params("friendsId", "" + user_id).params("reason", "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse result = new Gson().fromJson(response.body(), BaseResponse.class);
                        // The message is shown whether or not the request was accepted, since the
                        // code is not checked.
                        Toast.makeText(ShopCardActivity.this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        // A network or HTTP failure shows a fixed server-error text.
                        Toast.makeText(ShopCardActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request tagged with this activity, so no callback updates views after
        // destroy.
        OkGo.getInstance().cancelTag(this);
    }
}
