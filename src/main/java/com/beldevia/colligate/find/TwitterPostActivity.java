/*
 * Lets a user compose a post of text plus pictures, choose who may see it, and publish it with
 * their current location. On creation it wires the picture grid and asks for location permission;
 * once granted, the AMap client reports positions until the first successful fix, which is kept in
 * aMapLocation. Tapping the grid's add cell checks camera and storage permission, opens the
 * PictureSelector gallery, and onActivityResult appends compressed paths to the adapter.
 * Publishing is two chained requests: a multipart upload of every picked file, whose returned URL
 * list feeds save(), which posts the text, visibility, image list and location. One progress
 * dialog spans both requests, and each handled outcome dismisses it.
 */
package com.beldevia.colligate.find;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixvinor.image_picker.ImagePickerAdapter;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.FileListResponse;
import com.beldevia.colligate.model.UserSingle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 发布动态
 */

public class TwitterPostActivity extends BaseAppActivity implements View.OnClickListener, AMapLocationListener, EasyPermissions.PermissionCallbacks {

    /**
     * Request code handed to EasyPermissions for the camera and storage request; the grant and
     * deny callbacks below do not inspect it.
     */
    public static final int RC_CAMERA_AND_PHOTOS = 4001;

    /**
     * Upper bound on pictures, applied both to the grid adapter and to the picker's maxSelectNum.
     */
    public static final int IMAGE_SIZE = 9;

    /**
     * Created on the first publish and reused afterwards; the upload and save callbacks share it
     * and dismiss it.
     */
    private Dialog dialog;
    /**
     * Label at position i is sent to the server as permission value i + 1, so this order must
     * match the codes listed in save().
     */
    public String[] select_items = {"公开", "私密", "好友", "粉丝", "部分"};
    /**
     * Starts at 1 to match the "公开" label that onCreate puts in txtLook.
     */
    private int selectIndex = 1;

    private GridView gridView;
    private EditText editDetail;

    /**
     * Holds the picked local file paths; the size of getPaths() is also the grid position of the
     * add cell.
     */
    private ImagePickerAdapter<String> pickAdapter;

    private TextView txtLocation, txtLook;
    /**
     * Last successful fix; it stays null until onLocationChanged succeeds, and publishing is
     * refused while it is null.
     */
    private AMapLocation aMapLocation;
    private String addressId = "", addressName = "";

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_post);
        initBase();

        gridView = findViewById(R.id.grid_imgs);
        pickAdapter = new ImagePickerAdapter<>(this);
        pickAdapter.setDeleteAble(true);
        pickAdapter.setMax(IMAGE_SIZE);
        gridView.setAdapter(pickAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to n-1 are picked pictures and do nothing here; only position n
                // starts the permission check and picker, e.g. with 3 pictures only position 3
                // does.
                if (position == pickAdapter.getPaths().size()) {
                    checkCameraAndPhotosPermission();
                }
            }
        });

        txtLocation = findViewById(R.id.location);
        txtLocation.setText("定位中...");
        txtLook = findViewById(R.id.look);
        txtLook.setText("公开");

        findViewById(R.id.item_look).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        editDetail = findViewById(R.id.content);

        // Location is requested as soon as the screen opens, so a fix can arrive while the user is
        // still writing.
        requestMap();
    }
    private void requestMap(){
        // Title, message and the two button labels for the explanation the permission helper can
        // show.
        PermissionsUtil.TipInfo tip_info = new PermissionsUtil.TipInfo("提示",
                "该界面需要打开位置权限","拒绝","打开");
        // A grant starts the AMap client; a denial only shows a toast, so aMapLocation stays null
        // and publishing keeps asking to enable location.
        PermissionsUtil.requestPermission(this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        initAmap();
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {
                        Toast.makeText(TwitterPostActivity.this, "已拒绝", Toast.LENGTH_LONG).show();
                    }
                }
                ,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}
                ,true,
                tip_info);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_look) {
            showSelectDialog("选择", select_items, new DialogCallBack() {
                @Override
                public void onCall(int index, String msg) {
                    txtLook.setText("" + msg);
                    // The dialog index is zero-based while server codes start at 1, e.g. picking
                    // "好友" at index 2 stores 3.
                    selectIndex = index + 1;
                }
            });

        } else if (v.getId() == R.id.btn_right) {
            // Location is checked before any upload, so no files are sent without a fix.
            if (aMapLocation == null) {
                Toast.makeText(TwitterPostActivity.this, "请打开定位", Toast.LENGTH_SHORT).show();
                return;
            }
            uploadFiles();
        }
    }

    /**
     * 上传所有图片
     */
    private void uploadFiles() {
        // Without at least one picture nothing is uploaded and no dialog is shown.
        if (pickAdapter.getPaths() == null || pickAdapter.getPaths().size() == 0) {
            Toast.makeText(TwitterPostActivity.this, "至少选择一张图片", Toast.LENGTH_SHORT).show();
            return;
        }

        //第一步：上传图片（所选文件本身；扩展名转为小写的路径未必有文件）
        List<File>fileList=new ArrayList<>();
        for (String path : pickAdapter.getPaths()) {
            String fileType = path.substring(path.lastIndexOf(".") + 1);
            String new_path = path.substring(0, path.lastIndexOf(".")) + "." + (fileType.toLowerCase());

            fileList.add(new File(path));
        }

        // The dialog is built once and shown again on later attempts.
        if (dialog == null) {
            dialog = ProgressUtil.createFixDialog(this, "正在上传...");
        }
        dialog.show();

        // All files go in one multipart request under the repeated field "file[]"; tag(this)
        // groups the request under this activity for OkGo's tag-based cancellation.
        OkGo.<String>post("http://api.example/public/api/image/image_upload_arr")
                .tag(this)
                .isMultipart(true)
                .addFileParams("file[]", fileList)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        // Only code 200 continues; the body is parsed a second time as
                        // FileListResponse to read the URL list, and the dialog stays open into
                        // save().
                        if (base.getCode() == 200) {
                            FileListResponse result = new Gson().fromJson(response.body(), FileListResponse.class);
                            save(result.getData());
                        } else {
                            dialog.dismiss();
                            Toast.makeText(TwitterPostActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dialog.dismiss();
                        Toast.makeText(TwitterPostActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Second step, called only after a successful upload with the server's URL list: it checks the
     * text, builds form parameters and posts them. An empty text ends the flow here even though
     * the images are already uploaded.
     */
    private void save(List<String> list){
        String detail = editDetail.getText().toString().trim();
        if (StringUtil.isEmpty(detail)) {
            dialog.dismiss();
            Toast.makeText(TwitterPostActivity.this, "动态内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // The list must be non-empty; its first URL becomes the cover image.
        String coverImgUrl = list.get(0);

        // 拼成 JSON 数组形式的字符串
        String imgUrl = "[";
        for (String url : list) {
            imgUrl += ("\"" + url + "\",");
        }
        // Drops the trailing comma before closing, e.g. URLs a and b give ["a","b"].
        imgUrl = imgUrl.substring(0, imgUrl.length() - 1);
        imgUrl += "]";
        // The author's id comes from the stored user of the UserSingle singleton.
        String user_id = UserSingle.getInstance().getUser(TwitterPostActivity.this).getId();

        HttpParams params = new HttpParams();

        params.put("userId", user_id);
        params.put("type", "1"); //类型
        params.put("title", ""); //主题
        params.put("summary", "summary");//摘要
        params.put("coverImgUrl", coverImgUrl);//封面图片
        params.put("imgUrl", imgUrl); //动态图片集
        params.put("detail", detail); //内容
        // Sends the 1-based value set by the visibility dialog, 1 when nothing was picked.
        params.put("permissions", selectIndex + ""); //权限：1公开,2私密,3好友,4粉丝,5部分
        params.put("partUserId", "[]"); //部分用户id

        // onClick only reaches the upload when aMapLocation is set, and it is never reset to null,
        // so this block runs on every publish.
        if (aMapLocation != null) {
            // Coordinates go as "longitude,latitude", longitude first; the place name joins
            // province, city and country with spaces.
            params.put("addressId", (aMapLocation.getLongitude() + "," + aMapLocation.getLatitude())); //经纬度
            params.put("addressName", (aMapLocation.getProvince() + " " + aMapLocation.getCity() + " " + aMapLocation.getCountry()));
            params.put("addressCityId", "100000");
            params.put("addressCityName", StringUtil.isNull(aMapLocation.getCity(),""));

        }

        OkGo.<String>post("http://api.example/public/api/dynamic/dynamic_add")
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog closes in both outcomes; only code 200 finishes the screen,
                        // so on failure the text and pictures remain for another try.
                        dialog.dismiss();
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            Toast.makeText(TwitterPostActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(TwitterPostActivity.this, ""+base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(TwitterPostActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * With both permissions already held the picker opens at once; otherwise EasyPermissions shows
     * its rationale and asks, and the answer returns through onRequestPermissionsResult.
     */
    private void checkCameraAndPhotosPermission() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(TwitterPostActivity.this, perms)) {
            openPicturePick();
        } else {
            EasyPermissions.requestPermissions(this, "图片需要拍照权限和浏览相册权限",
                    RC_CAMERA_AND_PHOTOS, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what calls onPermissionsGranted or
        // onPermissionsDenied; without it the picker would not open after a fresh grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, TwitterPostActivity.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Opens the picker without checking the request code or which permissions were granted.
        openPicturePick();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(TwitterPostActivity.this, "请先设置权限(拍照和相册)", Toast.LENGTH_SHORT).show();
    }

    /**
     * Multiple image selection with a camera entry and compression, capped at IMAGE_SIZE; the
     * result comes back in onActivityResult under request code 1001.
     */
    private void openPicturePick() {
        //使用默认的主题
        PictureSelector.create(TwitterPostActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .previewImage(true)
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(true)
                .compress(true)
                .maxSelectNum(IMAGE_SIZE)
                .forResult(1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 must equal the code given to forResult; each pick appends the compressed paths to
        // those already in the adapter.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            List<LocalMedia> paths = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia item : paths) {
                pickAdapter.addPath(item.getCompressPath());
            }
        }
    }

    /**
     * Sets up high-accuracy positioning every 2000 ms with address lookup and caching off, this
     * activity as listener, then starts it.
     */
    private void initAmap() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);

        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);

        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Only error code 0 counts as a fix; any other code is logged, and the client keeps
            // running so the next interval can try again.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间

                // Stores and shows the fix, then stops the client, so later movement never
                // replaces the location used for the post.
                aMapLocation = amapLocation;
                txtLocation.setText("" + amapLocation.getAddress());
                addressId = amapLocation.getLongitude() + "," + amapLocation.getLatitude();
                addressName = amapLocation.getAddress();

                //获取到位置，即时关闭 定位功能
                mLocationClient.stopLocation();

            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError","location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void onDestroy() {
        // The client is null if location permission was never granted, so it is stopped and
        // released only when it exists.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }
}
