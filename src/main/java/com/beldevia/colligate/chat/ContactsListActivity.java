/*
 * Lists the device's contacts after the READ_CONTACTS permission is granted and lets the user
 * invite one of them. requestReadContact asks for the permission with an explanatory prompt, and
 * only the granted branch calls initList, which queries the contacts and binds them to the list.
 * Tapping a contact that has at least one phone number opens a yes/no dialog. Confirming posts an
 * invite with that number and the display name, with a progress dialog shown until the server
 * replies.
 */
package com.beldevia.colligate.chat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.ProgressUtil;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;

import java.util.List;

public class ContactsListActivity extends BaseAppActivity {

    private ListView list;
    private CommonAdapter<Contact> commonAdapter;
    /**
     * Assigned only in initList, that is after permission is granted; until then it is null.
     */
    private List<Contact> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        initBase();

        requestReadContact();
    }

    private void requestReadContact() {

        // Title, message, deny label and open label for the explanation the permission library
        // shows.
        PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("提示", "该界面需要浏览本地通讯录", "拒绝", "打开");
        PermissionsUtil.requestPermission(ContactsListActivity.this, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                initList();
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                // On denial initList never runs, so the list stays empty.
                Toast.makeText(ContactsListActivity.this, "已拒绝", Toast.LENGTH_LONG).show();
            }
        }, new String[]{Manifest.permission.READ_CONTACTS}, true, tip);
    }

    public void initList() {
        list = findViewById(R.id.list);
        // The returned list is used directly as the adapter's data and by the click handler, so
        // both see the same entries by position.
        data = Contacts.getQuery().find();


        commonAdapter = new CommonAdapter<Contact>(this, data, R.layout.item_contact) {
            @Override
            public void convert(ViewHolder holder, Contact item) {
                holder.setText(R.id.name, item.getDisplayName());
            }
        };
        list.setAdapter(commonAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final Contact item = data.get(position);
                // Contacts without numbers are stopped here. This is what lets inviteFriend read
                // the first number without a size check.
                if (item.getPhoneNumbers() != null && item.getPhoneNumbers().size() > 0) {
                    showAddFriendDialog(item);
                } else {
                    Toast.makeText(ContactsListActivity.this, "找不到电话号码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showAddFriendDialog(final Contact item) {
        new AlertDialog.Builder(this)
                .setMessage("是否邀请好友")
                .setNegativeButton("否", null)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inviteFriend(item);
                    }
                })
                .create()
                .show();
    }

    private void inviteFriend(final Contact item) {
        // The progress dialog stays up for the duration of the request; both callbacks dismiss it.
        final Dialog dialog = ProgressUtil.createDialog(ContactsListActivity.this, "请求中...");
        dialog.show();
        OkGo.<String>
                post("http://app.service.example/public/api/user/user_invite")
                .tag(this)
                .params("phone", "" + item.getPhoneNumbers().get(0).getNormalizedNumber())
                .params("username", "" + item.getDisplayName())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        // The server's message is shown whatever its code, so acceptance and
                        // refusal both appear only as a toast.
                        Toast.makeText(ContactsListActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(ContactsListActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
