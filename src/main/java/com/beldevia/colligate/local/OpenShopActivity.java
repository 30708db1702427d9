/*
 * Collects a shop-opening application and posts it to a backend in one request. Text fields are
 * read at submit time. The category comes back from ShopCategoryActivity as JSON extras, and the
 * area arrives through an EventBus event backed by ModelSingle. Coordinates come from geocoding
 * the typed address onto the map, and opening hours come from two time pickers. Each image is
 * picked and uploaded on its own; the shared `type` field tells the upload callback which URL
 * field and preview to fill, and save() validates everything in a fixed order before posting. The
 * `dialog` field is reused by search, upload and submit, and each callback dismisses whatever
 * dialog the field holds at that moment.
 */
package com.beldevia.colligate.local;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ixvinor.util.DeviceUtil;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.area.ProvinceActivity;
import com.beldevia.colligate.eventbus.MessageEvent;
import com.beldevia.colligate.model.Area;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.City;
import com.beldevia.colligate.model.FileListResponse;
import com.beldevia.colligate.model.ModelSingle;
import com.beldevia.colligate.model.Province;
import com.beldevia.colligate.model.ShopCategoryOne;
import com.beldevia.colligate.model.ShopCategoryTwo;
import com.beldevia.colligate.model.SimpleStringResponse;
import com.beldevia.colligate.model.UserSingle;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for every tappable view, then dispatches on the view id in
 * onClick.
 */
public class OpenShopActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Rebuilt on every tap of its button; kept as a field so the selection listener can dismiss
     * the picker it belongs to.
     */
    TimePickerView pvStartTime;
    TimePickerView pvEndTime;
    private TextView btnStartTime;
    private TextView btnEndTime;

    private ImageView shopLogo;

    private TextView txtCategory;
    private TextView txtArea;

    private EditText editShopName;
    private EditText editContact;
    private EditText editPhone;
    private EditText editAddress;
    private EditText editInfo;

    private CheckBox checkbox;

    /**
     * These seven views act both as upload buttons and as preview targets; `type` codes 1 to 7 map
     * to them in declaration order.
     */
    private ImageView btnYingYeZhiZhao;
    private ImageView btnShouQuanHan;
    private ImageView btnXuKeZheng;
    private ImageView btnQiTaZhengMing;
    private ImageView btnZhengMian;
    private ImageView btnFanMian;
    private ImageView btnShouChi;

    /**
     * The three ids are set only by onMessageEvent; save() rejects the form while any of them is
     * empty.
     */
    private String provinceID;
    private String cityID;
    private String areaID;
    private String user_id;
    private String shop_name;
    private String real_name;
    private String phone_num;
    private String class_one;
    private String class_two;
    private String location_address;
    /**
     * Set only by a successful geocode, as decimal strings built from doubles, so they stay null
     * until an address search succeeds.
     */
    private String lng;
    private String lat;
    /**
     * Hour and minute strings from the time pickers, shown on the buttons and sent as they are.
     */
    private String start_time;
    private String end_time;
    private String detail;
    /**
     * Upload fields hold the path string returned by the upload endpoint; previews prepend the
     * image host to it.
     */
    private String licenseUrl;
    /**
     * These four start as empty strings. save() never checks the last three, so those images are
     * sent as "" when the user skips them.
     */
    private String license_name = "";
    private String shouquan = "";
    private String xuke = "";
    private String qita = "";
    private String frontUrl;
    private String rearUrl;
    private String handUrl;

    /**
     * Filled only by a type 0 upload; save() requires it before anything else except the shop
     * name.
     */
    private String shop_headUrl;

    /**
     * Chooses where the next upload result goes: 0 logo, 1 license, 2 to 4 the optional images, 5
     * to 7 the ID photos. It is set in onClick and read when the upload succeeds, so it reflects
     * the last picker button tapped.
     */
    private int type = 0;

    /**
     * Reassigned by each search, upload and submit; callbacks dismiss the instance currently
     * stored here.
     */
    private Dialog dialog;

    //地图
    MapView mMapView = null;

    //定义AMap 对象
    AMap aMap;

    private EditText editBussinessCard;
    private TextView txtLonLat;


    /**
     * Matched in onActivityResult to tell a category result from a picture-selector result.
     */
    public final static int REQUEST_CODE_SHOP_CATEGORY = 1002;
    /**
     * Kept from the last area event only to read ids and names; ModelSingle is cleared right
     * after.
     */
    private Province province;
    private City city;
    private Area area;

    /**
     * The layout is inflated before the views are bound. The saved bundle is passed through to the
     * map so its state can be restored. Registration lets the area picked in ProvinceActivity
     * reach onMessageEvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_shop);
        initView();
        initBase();
        initMap(savedInstanceState);
        // 注册EventBus，监听数据
        EventBus.getDefault().register(this);
    }

    /**
     * All three request methods tag their requests with this activity, so cancelTag drops those
     * still in flight before their callbacks touch destroyed views. The map must also be destroyed
     * along with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        //注销EventBus
        EventBus.getDefault().unregister(this);
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
    }

    //接收广播消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only AREA_SELECT events are handled. The three models are cast from ModelSingle's slots
        // 1 to 3, so whoever posts the event must store province, city and area there in that
        // order.
        if (event.type == MessageEvent.AREA_SELECT) {
            province = (Province) ModelSingle.getInstance().getModel1();
            city = (City) ModelSingle.getInstance().getModel2();
            area = (Area) ModelSingle.getInstance().getModel3();

            provinceID = province.getProvinceID();
            cityID = city.getCityID();
            areaID = area.getAreaID();

            // Joins the names with dots, for example a province, city and district shown as
            // "Province.City.District".
            txtArea.setText(province.getProvince() + "." + city.getCity() + "." + area.getArea());
            // Clears the shared holder so a later event cannot pick up stale selections.
            ModelSingle.getInstance().clear();
        }
    }

    /**
     * Binds every field once. Every clickable view, including the submit, search, category and
     * area rows, routes to this activity's onClick.
     */
    private void initView() {
        shopLogo = findViewById(R.id.shop_logo);
        shopLogo.setOnClickListener(this);

        editShopName = findViewById(R.id.editShopName);
        editContact = findViewById(R.id.editContact);
        editPhone = findViewById(R.id.editPhone);
        editAddress = findViewById(R.id.editAddress);
        editInfo = findViewById(R.id.editInfo);
        editBussinessCard = findViewById(R.id.editBussinessCard);

        btnEndTime = findViewById(R.id.btnEndTime);
        btnStartTime = findViewById(R.id.btnStartTime);

        txtCategory = findViewById(R.id.txtCategory);
        txtArea = findViewById(R.id.txtArea);
        txtLonLat = findViewById(R.id.txtLonLat);

        checkbox = findViewById(R.id.checkbox);

        btnYingYeZhiZhao = findViewById(R.id.btnYingYeZhiZhao);
        btnShouQuanHan = findViewById(R.id.btnShouQuanHan);
        btnXuKeZheng = findViewById(R.id.btnXuKeZheng);
        btnQiTaZhengMing = findViewById(R.id.btnQiTaZhengMing);
        btnZhengMian = findViewById(R.id.btnZhengMian);
        btnFanMian = findViewById(R.id.btnFanMian);
        btnShouChi = findViewById(R.id.btnShouChi);

        btnYingYeZhiZhao.setOnClickListener(this);
        btnShouQuanHan.setOnClickListener(this);
        btnXuKeZheng.setOnClickListener(this);
        btnQiTaZhengMing.setOnClickListener(this);
        btnZhengMian.setOnClickListener(this);
        btnFanMian.setOnClickListener(this);
        btnShouChi.setOnClickListener(this);


        btnEndTime.setOnClickListener(this);
        btnStartTime.setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.item_category).setOnClickListener(this);
        findViewById(R.id.item_area).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }


    /**
     * Validates in a fixed order and stops at the first failure with a toast, so the user fixes
     * one field per tap. Only when every check passes does it show the progress dialog and post.
     * The request fields are taken from both text views and values set earlier by the search,
     * pickers, category result, area event and uploads.
     */
    private void save() {
        user_id = UserSingle.getInstance().getUser(this).getId();

        shop_name = editShopName.getText().toString().trim();
        if (shop_name.length() == 0) {
            Toast.makeText(this, "请输入店铺名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(shop_headUrl)) {

            Toast.makeText(this, "请上传店铺Logo", Toast.LENGTH_SHORT).show();
            return;
        }
        real_name = editContact.getText().toString().trim();
        if (real_name.length() == 0) {
            Toast.makeText(this, "请输入负责人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        phone_num = editPhone.getText().toString().trim();
        if (phone_num.length() == 0) {
            Toast.makeText(this, "请输入服务热线", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(class_one) || StringUtil.isEmpty(class_two)) {
            Toast.makeText(this, "请选择行业分类", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(provinceID) || StringUtil.isEmpty(cityID) || StringUtil.isEmpty(areaID)) {
            Toast.makeText(this, "请选择所在区域", Toast.LENGTH_SHORT).show();
            return;
        }
        // location_address is set only by the Search button, not from editAddress here, so an
        // address typed without searching fails this check.
        if (StringUtil.isEmpty(location_address)) {
            Toast.makeText(this, "请选输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }
        // lat and lng exist only after a geocode succeeded, so a failed or skipped search blocks
        // submission.
        if (StringUtil.isEmpty(lat) || StringUtil.isEmpty(lng)) {
            Toast.makeText(this, "请确定店铺坐标", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(start_time)) {
            Toast.makeText(this, "请选择营业开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(end_time)) {
            Toast.makeText(this, "请选择营业结束时间", Toast.LENGTH_SHORT).show();
            return;
        }
        detail = editInfo.getText().toString().trim();
        if (StringUtil.isEmpty(detail)) {
            Toast.makeText(this, "请输入商家信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Length is counted after trimming: 30 characters pass, 31 are rejected.
        if (detail.length() > 30) {
            Toast.makeText(this, "商家信息不能超过30字", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the license and the three ID photos are required; the authorization, permit and
        // other-proof images are never checked.
        if (StringUtil.isEmpty(licenseUrl)) {
            Toast.makeText(this, "上传营业执照", Toast.LENGTH_SHORT).show();
            return;
        }

        // The license name is read only after the license image passes, so its toast appears only
        // once that upload exists.
        license_name = editBussinessCard.getText().toString().trim();
        if (StringUtil.isEmpty(license_name)) {
            Toast.makeText(this, "请输入营业执照名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(frontUrl)) {
            Toast.makeText(this, "请上传身份证正面照", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(rearUrl)) {
            Toast.makeText(this, "请上传身份证反面照", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(handUrl)) {
            Toast.makeText(this, "请上传身份证手持照", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown before the request and dismissed in both callbacks, which keeps the user from
        // submitting twice.
        dialog = ProgressUtil.createDialog(this, "正在提交，请稍后...");
        dialog.show();
        // Sends every collected value as a form parameter, and the tag ties the request to this
        // activity for cancellation in onDestroy.
        OkGo.<String>post("https://admin.storefront.example/api/xianxiajoin/shop_join")
                .tag(this)
                .params("user_id", user_id)
                .params("shop_name", shop_name)
                .params("shop_headUrl", shop_headUrl)
                .params("real_name", real_name)
                .params("phone_num", phone_num)
                .params("class_one", class_one)
                .params("class_two", class_two)
                .params("provinceID", provinceID)
                .params("cityID", cityID)
                .params("areaID", areaID)
                .params("location_address", location_address)
                .params("lat", lng)
                .params("lng", lat)
                .params("start_time", start_time)
                .params("end_time", end_time)
                .params("detail", detail)
                .params("licenseUrl", licenseUrl)
                .params("license_name", license_name)
                .params("shouquan", shouquan)
                .params("xuke", xuke)
                .params("qita", qita)
                .params("frontUrl", frontUrl)
                .params("rearUrl", rearUrl)
                .params("handUrl", handUrl)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        // The body is parsed only for its code and message. A code of 200 counts
                        // as success; anything else shows the server's message.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            Toast.makeText(OpenShopActivity.this, "创建店铺成功", Toast.LENGTH_SHORT).show();
                            // Opens the follow-up screen and finishes this one, so Back does not
                            // return to the submitted form.
                            startActivity(new Intent(OpenShopActivity.this, OpenShopOtherActivity.class));
                            finish();
                        } else {
                            // String concatenation turns a null message into the text "null"
                            // instead of throwing.
                            Toast.makeText(OpenShopActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(OpenShopActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * A new picker is built on each tap. The type flags enable only the fourth and fifth columns,
     * hour and minute, so the chosen date part has no effect.
     */
    private void openStartTimePicker() {
        pvStartTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选中事件回调
                pvStartTime.dismiss();
                // Formatted with the pattern "HH:mm"; the same string is displayed and later sent
                // as start_time.
                start_time = StringUtil.getDateFormat(date, "HH:mm");
                btnStartTime.setText(start_time);
            }
        }).setType(new boolean[]{false, false, false, true, true, false}).build();
        pvStartTime.show();
    }

    /**
     * Mirrors the start-time picker but writes end_time and its own button.
     */
    private void openEndTimePicker() {
        pvEndTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选中事件回调
                pvEndTime.dismiss();
                end_time = StringUtil.getDateFormat(date, "HH:mm");
                btnEndTime.setText(end_time);
            }
        }).setType(new boolean[]{false, false, false, true, true, false}).build();
        pvEndTime.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                save();
                break;
            case R.id.shop_logo:
                // Type 0 routes the upload result to the shop logo.
                type = 0;
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .previewImage(true)// 是否可预览图片
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .isCamera(true)// 是否显示拍照按钮
                        .compress(true)// 是否压缩
                        .maxSelectNum(1)  // 可选择图片的数量
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.item_category:
                // Uses a result so the chosen category returns as JSON extras to onActivityResult.
                startActivityForResult(new Intent(this, ShopCategoryActivity.class), REQUEST_CODE_SHOP_CATEGORY);
                break;
            case R.id.item_area:
                // Started without a result; the chosen area comes back as an EventBus event
                // handled in onMessageEvent.
                startActivity(new Intent(this, ProvinceActivity.class));
                break;
            case R.id.btnSearch:
                // Stored before geocoding, so the address is kept even when the search later fails
                // and lat and lng remain as before.
                location_address = editAddress.getText().toString().trim();
                if (StringUtil.isEmpty(location_address)) {
                    Toast.makeText(this, "请输入店铺详细地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                DeviceUtil.hideKeyBoard(editAddress, this);
                // An empty city string leaves the geocode query unrestricted by city.
                searchAddress(location_address, "");
                break;
            case R.id.btnStartTime:
                openStartTimePicker();
                break;
            case R.id.btnEndTime:
                openEndTimePicker();
                break;
            // Types 1 to 7 each route the next uploaded image to one field and preview view.
            case R.id.btnYingYeZhiZhao:
                //"licenseUrl"
                type = 1;
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .previewImage(true)// 是否可预览图片
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .isCamera(true)// 是否显示拍照按钮
                        .compress(true)// 是否压缩
                        .maxSelectNum(1)  // 可选择图片的数量
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.btnShouQuanHan:
                //"shouquan
                type = 2;
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .previewImage(true)// 是否可预览图片
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .isCamera(true)// 是否显示拍照按钮
                        .compress(true)// 是否压缩
                        .maxSelectNum(1)  // 可选择图片的数量
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.btnXuKeZheng:
                //xuke
                type = 3;
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .previewImage(true)// 是否可预览图片
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .isCamera(true)// 是否显示拍照按钮
                        .compress(true)// 是否压缩
                        .maxSelectNum(1)  // 可选择图片的数量
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.btnQiTaZhengMing:
                //qita
                type = 4;
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .previewImage(true)// 是否可预览图片
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .isCamera(true)// 是否显示拍照按钮
                        .compress(true)// 是否压缩
                        .maxSelectNum(1)  // 可选择图片的数量
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.btnZhengMian:
                //frontUrl
                type = 5;
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .previewImage(true)// 是否可预览图片
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .isCamera(true)// 是否显示拍照按钮
                        .compress(true)// 是否压缩
                        .maxSelectNum(1)  // 可选择图片的数量
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.btnFanMian:
                type = 6;
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .previewImage(true)// 是否可预览图片
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .isCamera(true)// 是否显示拍照按钮
                        .compress(true)// 是否压缩
                        .maxSelectNum(1)  // 可选择图片的数量
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.btnShouChi:
                type = 7;
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .previewImage(true)// 是否可预览图片
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .isCamera(true)// 是否显示拍照按钮
                        .compress(true)// 是否压缩
                        .maxSelectNum(1)  // 可选择图片的数量
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            default:
                break;
        }
    }

    /**
     * 地址搜索
     */
    private void searchAddress(String street, String city) {
        // A new search object per call, answered asynchronously through the listener below.
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only forward geocoding is requested here; this handler just dismisses the
                // dialog.
                dialog.dismiss();
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                dialog.dismiss();
                // Any code other than 1000 is reported as a failed search. A success with no
                // matches shows the not-found toast instead.
                if (rCode == 1000) {
                    if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                        // Only the first match is used, even when the geocoder returns several.
                        GeocodeAddress address = result.getGeocodeAddressList().get(0);
                        double latitude = address.getLatLonPoint().getLatitude();
                        double longitude = address.getLatLonPoint().getLongitude();
                        //移动地图
                        LatLng latlng = new LatLng(latitude, longitude);
                        // Moves the camera to the match at zoom level 15.
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));

                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.position(latlng);
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.marker_red)));
                        // Clearing first leaves only the marker for the latest search on the map.
                        aMap.clear();
                        aMap.addMarker(markerOption);

                        // Stored as plain decimal strings, for example 39.9 becomes "39.9", and
                        // shown to the user before submitting.
                        lat = "" + latitude;
                        lng = "" + longitude;
                        txtLonLat.setText("经度:" + lng + " 纬度:" + lat);
                    } else {
                        Toast.makeText(OpenShopActivity.this, "找不到该地址", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(OpenShopActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // name表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
        GeocodeQuery query = new GeocodeQuery(street, city);
        // The query is started before the dialog is created here, and the listener dismisses
        // whichever dialog `dialog` holds when it fires.
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步查询
        dialog = ProgressUtil.createDialog(this, "正在搜索...");
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SHOP_CATEGORY) {
                ShopCategoryOne one = new Gson().fromJson(data.getStringExtra("one"), ShopCategoryOne.class);
                ShopCategoryTwo two = new Gson().fromJson(data.getStringExtra("two"), ShopCategoryTwo.class);
                // Numeric ids become strings, for example 12 becomes "12", because save() tests
                // them with StringUtil.isEmpty.
                class_one = "" + one.getId();
                class_two = "" + two.getId();

                txtCategory.setText(one.getClass_name() + "." + two.getClass_name());


            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                // Index 0 is enough because maxSelectNum is 1. The compressed path is used because
                // compression was requested.
                uploadFile(result.get(0).getCompressPath());
            }
        }
    }

    /**
     * Uploads one image as a multipart "image" part. On code 200 it stores the returned path in
     * the field chosen by `type` and shows the host-prefixed path in that field's view. The logo
     * alone is drawn with the app's circle-image options.
     */
    private void uploadFile(String path) {
        dialog = ProgressUtil.createDialog(this, "正在上传...");
        dialog.show();
        String fileType = path.substring(path.lastIndexOf(".") + 1);
        String new_path = path.substring(0, path.lastIndexOf(".")) + "." + fileType.toLowerCase();
        //上传文件
        OkGo.<String>post("https://shop.storefront.example/api/image/image_upload")
                .tag(this)
                .isMultipart(true)
                .params("image", new File(path))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        // Parsed twice: first as BaseResponse to read the code, then as
                        // SimpleStringResponse to read the returned path.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            SimpleStringResponse result = new Gson().fromJson(response.body(), SimpleStringResponse.class);
                            // `type` is read here, when the upload finishes, not when it started.
                            if (type == 0) {
                                shop_headUrl = result.getData();
                                Glide.with(OpenShopActivity.this).load("http://shop.storefront.example" + shop_headUrl)
                                        .apply(MyApplication.getInstance().circleImageOptions)
                                        .into(shopLogo);
                            } else if (type == 1) {
                                //"licenseUrl"
                                licenseUrl = result.getData();
                                Glide.with(OpenShopActivity.this).load("http://shop.storefront.example" + licenseUrl)
                                        .into(btnYingYeZhiZhao);
                            } else if (type == 2) {
                                //"shouquan
                                shouquan = result.getData();
                                Glide.with(OpenShopActivity.this).load("http://shop.storefront.example" + shouquan)
                                        .into(btnShouQuanHan);
                            } else if (type == 3) {
                                //xuke
                                xuke = result.getData();
                                Glide.with(OpenShopActivity.this).load("http://shop.storefront.example" + xuke)
                                        .into(btnXuKeZheng);
                            } else if (type == 4) {
                                //qita
                                qita = result.getData();
                                Glide.with(OpenShopActivity.this).load("http://shop.storefront.example" + qita)
                                        .into(btnQiTaZhengMing);
                            } else if (type == 5) {
                                //frontUrl
                                frontUrl = result.getData();
                                Glide.with(OpenShopActivity.this).load("http://shop.storefront.example" + frontUrl)
                                        .into(btnZhengMian);
                            } else if (type == 6) {
                                rearUrl = result.getData();
                                Glide.with(OpenShopActivity.this).load("http://shop.storefront.example" + rearUrl)
                                        .into(btnFanMian);
                            } else if (type == 7) {
                                handUrl = result.getData();
                                Glide.with(OpenShopActivity.this).load("http://shop.storefront.example" + handUrl)
                                        .into(btnShouChi);
                            }
                        } else {
                            // A non-200 code leaves all URL fields unchanged, so the same image
                            // button can simply be tried again.
                            Toast.makeText(OpenShopActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dialog.dismiss();
                        Toast.makeText(OpenShopActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uploads several files under the "file[]" part name. Only the first returned URL is used; it
     * is loaded as given, without a host prefix, and shown on the logo view without being stored
     * in shop_headUrl.
     */
    private void uploadFiles(List<String> paths) {
        dialog = ProgressUtil.createDialog(this, "正在上传...");
        dialog.show();

        List<File> files = new ArrayList<>();
        for (String path : paths) {
            String fileType = path.substring(path.lastIndexOf(".") + 1);
            String new_path = path.substring(0, path.lastIndexOf(".")) + "." + fileType.toLowerCase();
            files.add(new File(path));
        }
        //上传文件
        OkGo.<String>post("http://shop.storefront.example/api/image/image_upload_arr")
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
                            // Takes index 0 of the returned list, so an empty list on a 200
                            // response would throw here.
                            String imgUrl = result.getData().get(0);
                            Glide.with(OpenShopActivity.this).load(imgUrl)
                                    .apply(MyApplication.getInstance().circleImageOptions)
                                    .into(shopLogo);
                        } else {
                            Toast.makeText(OpenShopActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dialog.dismiss();
                        Toast.makeText(OpenShopActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * 初始化AMap对象
     */
    private void initMap(Bundle savedInstanceState) {
        // Must run after setContentView so the map view exists. Passing the bundle lets the map
        // restore what onSaveInstanceState stored.
        mMapView = findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        // Resumes map rendering together with the activity.
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        // Pauses map rendering while the activity is not in the foreground.
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the map's own state into the bundle that initMap later hands back to
        // mMapView.onCreate.
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
