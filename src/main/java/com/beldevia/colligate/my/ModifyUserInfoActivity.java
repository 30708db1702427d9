/*
 * Edits the logged-in user's nickname and avatar, and offers logout and an invite-link share.
 * initView copies the locally stored user into userId, nickname and imgUrl, shows them, and wires
 * the avatar and buttons only when that user exists. Tapping the avatar opens the picker.
 * onActivityResult passes the first compressed path to uploadFile, which stores the returned URL
 * in imgUrl and shows it without saving the profile. Save sends userId, the trimmed nickname and
 * the current imgUrl, and only on success writes them back into the user object and the local
 * store. The dialog field holds the progress dialog of the most recent request.
 */
package com.beldevia.colligate.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.SharedPreferencesUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.SplashActivity;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.LoginResponse;
import com.beldevia.colligate.model.SimpleStringResponse;
import com.beldevia.colligate.model.User;
import com.beldevia.colligate.model.UserSingle;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.List;

/**
 * 个人信息，修改和保存界面
 */
public class ModifyUserInfoActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Each of loadUser, saveUser and uploadFile assigns a new dialog here. Their callbacks dismiss
     * whatever the field holds when they run.
     */
    Dialog dialog;
    /**
     * Working profile values. imgUrl changes after a successful upload and nickname is read from
     * the box on save; saveUser sends both.
     */
    String imgUrl, userId, nickname;
    /**
     * Stored user read in initView. saveUser mutates it and stores it back, and share reads its
     * invite code from it.
     */
    User user;
    private ImageView avatarView;
    private EditText editNick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initBase();
        initView();
    }

    private void initView() {
        avatarView = findViewById(R.id.avatar);
        editNick = findViewById(R.id.nick);

        user = UserSingle.getInstance().getUser(this);
        // With no stored user no click listeners are attached, so the avatar and the buttons do
        // nothing.
        if (user != null) {
            userId = user.getId();
            nickname = user.getNickname();
            imgUrl = user.getImgUrl();

            Glide.with(this).load(user.getImgUrl())
                    .apply(MyApplication.getInstance().bigImageOptions)
                    .into(avatarView);
            editNick.setText(user.getNickname() + "");

            avatarView.setOnClickListener(this);
            findViewById(R.id.btn_share).setOnClickListener(this);
            findViewById(R.id.btn_logout).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUser(String userId) {
        // Fetches the user by id and, on code 200, replaces the locally stored user with the
        // returned data. This field, user, and the views are left as they were.
        dialog = ProgressUtil.createDialog(this, "正在连接...");
        dialog.show();

        OkGo.<String>post("http://app.shop.example/public/api/user/user_searh")
                .tag(this)
                .params("userId", userId)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            // The typed LoginResponse parse happens only after code 200 is
                            // confirmed from the BaseResponse parse.
                            LoginResponse mData = new Gson().fromJson(response.body(), LoginResponse.class);
                            //用户信息保存到本地
                            UserSingle.getInstance().setUser(ModifyUserInfoActivity.this, mData.getData());
                        } else {
                            Toast.makeText(ModifyUserInfoActivity.this, base.getMessage() + "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(ModifyUserInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_logout) {
            //退出登录
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("退出登录吗？")
                    .setCancelable(false)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Logout clears the stored user and the saved "pass" preference, and
                            // logs out of the chat client only when its instance is non-null. It
                            // then starts the splash screen.
                            UserSingle.getInstance().clear(ModifyUserInfoActivity.this);
                            SharedPreferencesUtil.set(ModifyUserInfoActivity.this, "pass", "");
                            if (RongIM.getInstance() != null) {
                                RongIM.getInstance().logout();
                            }
                            Intent intent = new Intent(ModifyUserInfoActivity.this, SplashActivity.class);
                            // CLEAR_TASK combined with NEW_TASK removes every activity in the
                            // task, so Back cannot return to this signed-in screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", null);
            // The message and the cancel button are set on the builder above; setCancelable(false)
            // means only the two buttons close the dialog.
            AlertDialog alert = builder.create();
            alert.show();
        } else if (view.getId() == R.id.btn_right) {
            //保存
            nickname = editNick.getText().toString().trim();
            // Only an empty trimmed nickname is rejected. The avatar URL may still be the one
            // loaded in initView.
            if (nickname.length() == 0) {
                Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // saveUser reads the nickname field just set above, not the value passed in, so this
            // assignment must come first.
            saveUser(userId);
        } else if (view.getId() == R.id.avatar) {
            //修改头像
            PictureSelector
                    .create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .previewImage(true)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .isCamera(true)
                    .compress(true)
                    .maxSelectNum(1)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else if (view.getId() == R.id.btn_share) {
            // share builds its link from user's invite code, so it runs only when a user is
            // present.
            if (user != null) {
                share(); //友盟分享
            }
        }
    }

    /**
     * 分享
     */
    private void share() {
        // The listener only reports the outcome with long toasts; onError appends the throwable's
        // message. onStart does nothing.
        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(ModifyUserInfoActivity.this, "成功了", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(ModifyUserInfoActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(ModifyUserInfoActivity.this, "取消了", Toast.LENGTH_LONG).show();
            }
        };
        // Each user shares their own link because their invite code is appended as the invite_code
        // query value.
        String url = "http://app.shop.example/html/user/invite/user.html?invite_code=" + user.getInvite_code();
        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle("欢迎加入示例商城");
        umWeb.setDescription("欢迎注册示例商城App，注册赢得现金大奖");
        // The share panel lists just the two WEIXIN targets, with the web link titled and
        // described as set above.
        new ShareAction(this)
                .withMedia(umWeb)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .open();
    }

    /**
     * 保存用户信息基本资料
     */
    private void saveUser(String userId) {
        dialog = ProgressUtil.createFixDialog(this, "正在保存...");
        dialog.show();
        // imgUrl is sent as currently held: either the URL read in initView or the one returned by
        // the latest successful upload.
        OkGo.<String>post("http://app.shop.example/public/api/user/user_edit")
                .tag(this)
                .params("userId", userId)
                .params("nickname", nickname)
                .params("imgUrl", imgUrl)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            // The local user changes only after the server accepts, so a failed
                            // save leaves the stored profile as it was while the box still shows
                            // the new text.
                            user.setNickname(nickname);
                            user.setImgUrl(imgUrl);
                            UserSingle.getInstance().setUser(ModifyUserInfoActivity.this, user);
                            Toast.makeText(ModifyUserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ModifyUserInfoActivity.this, base.getMessage() + "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(ModifyUserInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 图片选择结果回调
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // The picker is limited to one item, so index 0 is the chosen image. The
                    // compressed path is read because compression was enabled when the picker
                    // opened.
                    String path = selectList.get(0).getCompressPath();
                    uploadFile(path);
                    break;
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadFile(String path) {
        dialog = ProgressUtil.createDialog(this, "正在上传...");
        dialog.show();
        // The chosen image is posted as a file part named image.
        OkGo.<String>post("http://app.shop.example/public/api/image/image_upload")
                .tag(this)
                .params("image", new File(path))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            SimpleStringResponse mData = new Gson().fromJson(response.body(), SimpleStringResponse.class);
                            // Only the returned URL is kept and shown. The profile on the server
                            // and the stored user stay unchanged until a later save succeeds.
                            imgUrl = mData.getData();
                            Glide.with(ModifyUserInfoActivity.this).load(imgUrl)
                                    .apply(MyApplication.getInstance().bigImageOptions)
                                    .into(avatarView);
                        } else {
                            Toast.makeText(ModifyUserInfoActivity.this, base.getMessage() + "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(ModifyUserInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
