/*
 * Collects a shop application made of a shop_lei choice, four text fields, two single images and
 * two image grids, then posts everything to the join endpoint. Images are chosen with
 * PictureSelector and uploaded at once by uploadFiles, and the server paths that come back are
 * stored. The type field is set just before the picker opens and tells the upload callback which
 * of the four targets receives the paths. save reads the text fields, turns each grid's paths into
 * JSON array text and sends the form. onDestroy cancels requests tagged with this activity.
 */
package com.beldevia.colligate.local;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixvinor.image_picker.ImagePickerAdapter;
import com.ixvinor.util.ProgressUtil;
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
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.FileListResponse;
import com.beldevia.colligate.model.UserSingle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenShopOtherActivity extends BaseAppActivity implements View.OnClickListener {
    private ImageView btnGongzhonghao;
    private ImageView btnXiaochengxu;
    private EditText editWeixin;
    private EditText editZhifubao;
    private EditText editFuwufei;
    private EditText editYinhangka;
    private GridView gridView0;
    private ImagePickerAdapter<String> adapter0;

    /**
     * Form values sent by save. The image fields stay empty strings until an upload or save fills
     * them, so the request carries empty values rather than nulls.
     */
    private String user_id = "";
    /**
     * Starts as "1" before any radio change. The listener sets "1" for radio0 and "2" for radio1;
     * any other id leaves it unchanged.
     */
    private String shop_lei = "1";
    private String fuwufei = "";
    private String zhifubao = "";
    private String weixin = "";
    private String yinhangka = "";
    private String gongzhonghao = "";
    private String xiaochengxu = "";
    private String mendian = "";
    private String diannei = "";
    private Dialog dialog;
    /**
     * Upload target picked before the picker opens: 0 and 1 are the two single-image buttons, 2
     * and 3 are the first and second grids. The asynchronous upload callback reads it, so it holds
     * the value set for the last picker opened.
     */
    private int type = 0;
    private GridView gridView1;
    private ImagePickerAdapter<String> adapter1;
    private List<String> data0 = new ArrayList<>();
    private List<String> data1 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_shop_other);
        initBase();

        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio0) {
                    shop_lei = "1";
                } else if (checkedId == R.id.radio1) {
                    shop_lei = "2";
                }
            }
        });

        editFuwufei = findViewById(R.id.editFuwufei);
        editZhifubao = findViewById(R.id.editZhifubao);
        editWeixin = findViewById(R.id.editWeixin);
        editYinhangka = findViewById(R.id.editYinhangka);
        btnGongzhonghao = findViewById(R.id.btnGongzhonghao);
        btnXiaochengxu = findViewById(R.id.btnXiaochengxu);
        findViewById(R.id.btnGongzhonghao).setOnClickListener(this);
        findViewById(R.id.btnXiaochengxu).setOnClickListener(this);
        // onClick tells these three buttons apart by view id.
        findViewById(R.id.btn_ok).setOnClickListener(this);

        initGrid();
    }

    private void initGrid() {
        gridView0 = findViewById(R.id.grid0);
        adapter0 = new ImagePickerAdapter<>(this);
        // The first grid takes at most three images, and they can be deleted.
        adapter0.setMax(3);
        adapter0.setDeleteAble(true);
        adapter0.setHost("http://shop.mall.example");
        gridView0.setAdapter(adapter0);
        gridView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picker opens only when the tapped index equals the current path count and is
                // below the cap of 3. With two paths, position 2 opens it, while position 0 or 1
                // does nothing here.
                if (position == adapter0.getPaths().size() && position < 3) {
                    type = 2;
                    PictureSelector.create(OpenShopOtherActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .previewImage(true)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .isCamera(true)
                            .compress(true)
                            .maxSelectNum(3)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            }
        });

        gridView1 = findViewById(R.id.grid1);
        adapter1 = new ImagePickerAdapter<>(this);
        // The second grid takes up to 30 images; save refuses to submit with fewer than two.
        adapter1.setMax(30);
        adapter1.setDeleteAble(true);
        adapter1.setHost("http://shop.mall.example");
        gridView1.setAdapter(adapter1);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the first grid with a cap of 30: with five paths, only position 5
                // opens the picker.
                if (position == adapter1.getPaths().size() && position < 30) {
                    type = 3;
                    PictureSelector.create(OpenShopOtherActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .previewImage(true)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .isCamera(true)
                            .compress(true)
                            .maxSelectNum(30)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            save();
        } else if (v.getId() == R.id.btnGongzhonghao) {
            // type must be set before forResult so the upload callback sends the single returned
            // path to this button's field and image.
            type = 0;
            PictureSelector.create(OpenShopOtherActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .previewImage(true)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .isCamera(true)
                    .compress(true)
                    .maxSelectNum(1)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else if (v.getId() == R.id.btnXiaochengxu) {
            // Same as above, with 1 routing the upload to the second single-image button.
            type = 1;
            PictureSelector.create(OpenShopOtherActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .previewImage(true)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .isCamera(true)
                    .compress(true)
                    .maxSelectNum(1)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    /**
     * Reads the current form and, when the second grid has at least two paths, shows a progress
     * dialog and posts every field. On code 200 it finishes the activity; otherwise it closes the
     * dialog and shows the server message.
     */
    private void save() {
        user_id = UserSingle.getInstance().getUser(this).getId();
        fuwufei = editFuwufei.getText().toString().trim();
        zhifubao = editZhifubao.getText().toString().trim();
        weixin = editWeixin.getText().toString().trim();
        yinhangka = editYinhangka.getText().toString().trim();
        // Builds JSON array text by hand: each path is quoted and followed by a comma, then the
        // trailing comma is cut and a bracket closes it. Paths /a.jpg and /b.jpg become
        // ["/a.jpg","/b.jpg"]. With no paths, mendian keeps its previous value.
        if (adapter0.getPaths().size() > 0) {
            mendian = "[";
            for (String s : adapter0.getPaths()) {
                mendian += "\"" + s + "\",";
            }
            mendian = mendian.substring(0, mendian.length() - 1);
            mendian = mendian + "]";
        }

        // Fewer than two paths stops the submit with a toast, and nothing is sent; the text values
        // already read stay in the fields.
        if(adapter1.getPaths().size()<2){
            Toast.makeText(this,"请至少上传两张店内环境图片",Toast.LENGTH_SHORT).show();
        }else{
            diannei = "[";
            for (String s : adapter1.getPaths()) {
                diannei += "\"" + s + "\",";
            }
            diannei = diannei.substring(0, diannei.length() - 1);
            diannei = diannei + "]";

            // The dialog field is shared with uploadFiles, and each callback dismisses the dialog
            // the field refers to when it runs.
            dialog = ProgressUtil.createDialog(this, "正在提交审核，请稍后...");
            dialog.show();
            OkGo.<String>post("https://admin.mall.example/api/xianxiajoin/shop_join2")
                    .tag(this)
                    .params("user_id", user_id)
                    .params("shop_lei", shop_lei)
                    .params("fuwufei", fuwufei)
                    .params("zhifubao", zhifubao)
                    .params("weixin", weixin)
                    .params("yinhangka", yinhangka)
                    .params("gongzhonghao", gongzhonghao)
                    .params("xiaochengxu", xiaochengxu)
                    .params("mendian", mendian)
                    .params("diannei", diannei)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            dialog.dismiss();
                            BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                            if (base.getCode() == 200) {
                                Toast.makeText(OpenShopOtherActivity.this, "提交店铺审核成功", Toast.LENGTH_SHORT).show();
                                // finish is reached only on code 200; other codes leave the form
                                // open for another try.
                                finish();
                            } else {
                                Toast.makeText(OpenShopOtherActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            dialog.dismiss();
                            Toast.makeText(OpenShopOtherActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful picker result with the shared request code is handled; a cancelled
        // pick leaves type set and uploads nothing.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            List<String> paths = new ArrayList<>();
            for (LocalMedia s : selectList) {
                // The compressed file path is used, which matches the compress(true) setting
                // present in every picker call in this class.
                paths.add(s.getCompressPath());
            }
            uploadFiles(paths);
        }
    }

    private void uploadFiles(List<String> paths) {
        dialog = ProgressUtil.createDialog(this, "正在上传...");
        dialog.show();
        List<File> files = new ArrayList<>();
        for (String s : paths) {
            String fileType = s.substring(s.lastIndexOf(".") + 1);
            String new_path = s.substring(0, s.lastIndexOf(".")) + "." + fileType.toLowerCase();
            files.add(new File(s));
        }
        // All chosen files go in one multipart request under the repeated field name file[], and
        // the response data is read as a list of server paths.
        OkGo.<String>post("http://shop.mall.example/api/image/image_upload_arr")
                .tag(this)
                .isMultipart(true)
                .addFileParams("file[]", files)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            FileListResponse result = new Gson().fromJson(response.body(), FileListResponse.class);
                            // For the two single targets, only the first returned path is kept and
                            // shown with the host prefixed. For the grids, every returned path is
                            // appended to that grid's adapter.
                            if (type == 0) {
                                gongzhonghao = result.getData().get(0);
                                Glide.with(OpenShopOtherActivity.this).load("http://shop.mall.example" + gongzhonghao).into(btnGongzhonghao);
                            } else if (type == 1) {
                                xiaochengxu = result.getData().get(0);
                                Glide.with(OpenShopOtherActivity.this).load("http://shop.mall.example" + xiaochengxu).into(btnXiaochengxu);
                            } else if (type == 2) {
                                for (String s : result.getData()) {
                                    adapter0.addPath(s);
                                }
                            } else if (type == 3) {
                                for (String s : result.getData()) {
                                    adapter1.addPath(s);
                                }
                            }
                        } else {
                            // A non-200 code leaves the targets unchanged and shows the server
                            // message.
                            Toast.makeText(OpenShopOtherActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dialog.dismiss();
                        Toast.makeText(OpenShopOtherActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this activity, so uploads or submits still in
        // flight stop once it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
