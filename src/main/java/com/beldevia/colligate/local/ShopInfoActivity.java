/*
 * Shows one shop's header details, goods and coupons for the integer "shopID" extra. onCreate
 * binds the header views, builds the goods adapter (whose setup ends by calling getDetails) and
 * then the coupon strip. getDetails posts the shop id and, on a 200 code, stores the payload in
 * shopInfo, fills the header, appends the goods and replaces the coupons. The call, map and header
 * click handlers read shopInfo, so they do nothing useful until that response has arrived. Tapping
 * a coupon posts a claim for the shop, that coupon and the current user, and every request is
 * tagged with the activity so onDestroy can cancel whatever is still pending.
 */
package com.beldevia.colligate.local;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.ixvinor.widgets.listview.HorizontalListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.Coupon;
import com.beldevia.colligate.model.Goods;
import com.beldevia.colligate.model.ShopListInfo;
import com.beldevia.colligate.model.ShopListInfoResponse;
import com.beldevia.colligate.model.UserSingle;
import com.willy.ratingbar.BaseRatingBar;

import java.util.ArrayList;
import java.util.List;

public class ShopInfoActivity extends BaseAppActivity implements View.OnClickListener {


    private ListView listView;
    private List<Goods> goodsList = new ArrayList<>();
    private CommonAdapter<Goods> commonAdapter;
    /**
     * Read once in onCreate, -1 when the extra is absent, and sent as shop_id by both the details
     * and the coupon-claim requests.
     */
    private int shopID;
    //详情信息
    private ImageView touxiang;
    private BaseRatingBar ratingBar;
    private TextView name, txtFenshu, class_name, goodsNum, txtLocation, open_time;
    /**
     * Stays null until getDetails gets a 200 response with data; onClick checks it before opening
     * the card, map or images screens.
     */
    private ShopListInfo shopInfo;

    // 优惠券列表
    private HorizontalListView couponListView;
    private CommonAdapter<Coupon> couponAdapter;
    private List<Coupon> coupons = new ArrayList<>();
    /**
     * Made visible only when the details response carries at least one coupon, and hidden
     * otherwise.
     */
    private LinearLayout LayoutCoupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info);
        // A missing extra still gets sent to the server, as the text "-1".
        shopID = getIntent().getIntExtra("shopID", -1);
        initBase();
        initView();
        // initList has already started the details request, so this adapter must be ready for the
        // response handler, which clears and refills coupons.
        initList();
        initCouponList();
    }

    private void initView() {
        LayoutCoupons=findViewById(R.id.LayoutCoupons);
        touxiang = findViewById(R.id.touxiang);
        ratingBar = findViewById(R.id.ratingBar);
        name = findViewById(R.id.name);
        txtFenshu = findViewById(R.id.txtFenshu);
        goodsNum = findViewById(R.id.goodsNum);
        class_name = findViewById(R.id.class_name);
        txtLocation = findViewById(R.id.txtLocation);
        open_time = findViewById(R.id.open_time);
        findViewById(R.id.item_shop).setOnClickListener(this);
        findViewById(R.id.btn_call).setOnClickListener(this);
        findViewById(R.id.btn_map).setOnClickListener(this);
        findViewById(R.id.btn_pay_shop).setOnClickListener(this);
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Goods>(this, goodsList, R.layout.item_goods_list) {

            @Override
            public void convert(ViewHolder holder, Goods goods) {
                // Local view from the row layout, shadowing the header field of the same name.
                ImageView touxiang = holder.getConvertView().findViewById(R.id.touxiang);

                // Glide is called only for a non-null, non-empty image URL.
                if (goods.getOriginal_img() != null && goods.getOriginal_img().length() > 0) {
                    Glide.with(ShopInfoActivity.this).setDefaultRequestOptions(MyApplication.getInstance().bigImageOptions).load(goods.getOriginal_img()).into(touxiang);
                }

                holder.setText(R.id.name, "" + goods.getGoods_name());
                holder.setText(R.id.price, "¥" + goods.getShop_price());

                if (goods.getGive_comment() != null) {
                    holder.setText(R.id.content, goods.getGive_comment());
                }

                holder.setText(R.id.salesNum, "已售" + goods.getSales_sum());

                // A fresh listener is attached on every bind, and it reads the row's tag at click
                // time, so a reused row view opens the goods for its current position, e.g. a view
                // rebound to position 5 has tag 5 and opens goodsList.get(5).
                View item = holder.getConvertView().findViewById(R.id.item);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Goods selectedGoods = goodsList.get(position);

                        startActivity(new Intent(ShopInfoActivity.this, GoodsInfoActivity.class)
                                .putExtra("goodsID", selectedGoods.getGoods_id()));
                    }
                });
                item.setTag(holder.getPosition());
            }
        };
        listView.setAdapter(commonAdapter);
        getDetails();
    }

    private void initCouponList() {
        couponListView = findViewById(R.id.coupons);
        couponAdapter = new CommonAdapter<Coupon>(this, coupons, R.layout.item_coupon) {

            @Override
            public void convert(ViewHolder holder, Coupon item) {
                holder.setText(R.id.money, "￥" + item.getMoney());
                holder.setText(R.id.condition, "满" + item.getCondition() + "元使用");
            }

        };
        couponListView.setAdapter(couponAdapter);
        // The position indexes coupons directly; the coupon id is turned into a string before
        // addCoupon sends it.
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Coupon item = coupons.get(position);
                addCoupon(item.getId() + "");
            }
        });
    }

    /**
     * 领取优惠券
     */
    private void addCoupon(String cou_id) {
        // The user id comes from UserSingle; the progress dialog opened here is dismissed in both
        // callbacks, and a successful claim leaves the local coupon list unchanged.
        String user_id = UserSingle.getInstance().getUser(this).getId();
        final Dialog dialog = ProgressUtil.createDialog(ShopInfoActivity.this, "正在请求");
        dialog.show();
        OkGo.<String>post("http://api.shop-service.example/api/xianxiashop/get_cou")
                .tag(this)
                .params("shop_id", "" + shopID)
                .params("cou_id", "" + cou_id)
                .params("user_id", "" + user_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        // The body is parsed only into the generic response, because just the code
                        // and message are needed here: 200 shows the success toast, anything else
                        // shows the server message.
                        BaseResponse result = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (result.getCode() == 200) {
                            Toast.makeText(ShopInfoActivity.this, "领取成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ShopInfoActivity.this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(ShopInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Called once, from initList; fills every header field, the goods list and the coupon strip
     * from a single response.
     */
    private void getDetails() {
        final Dialog dialog = ProgressUtil.createDialog(ShopInfoActivity.this, "正在获取数据");
        dialog.show();
        OkGo.<String>post("http://api.shop-service.example/api/xianxiashop/shop_details")
                .tag(this)
                .params("shop_id", "" + shopID)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        // The body is parsed twice: first into the generic response to check the
                        // code, then into the typed response for its data.
                        BaseResponse result = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (result.getCode() == 200) {
                            ShopListInfoResponse merchantResponse = new Gson().fromJson(response.body(), ShopListInfoResponse.class);
                            shopInfo = merchantResponse.getData();
                            if (shopInfo != null) {
                                // The header image is loaded only for a non-empty URL; otherwise
                                // the layout's own image stays.
                                if (shopInfo.getShop_info().getShop_headUrl() != null && shopInfo.getShop_info().getShop_headUrl().length() > 0) {
                                    Glide.with(ShopInfoActivity.this).setDefaultRequestOptions(MyApplication.getInstance().bigImageOptions).load(shopInfo.getShop_info().getShop_headUrl()).into(touxiang);
                                }
                                ratingBar.setRating(shopInfo.getShop_info().getStar());
                                name.setText(shopInfo.getShop_info().getShop_name());
                                // The same star value drives both the rating bar and this text,
                                // which is the star number followed by a suffix, e.g. 4.5 gives
                                // "4.5分".
                                txtFenshu.setText(shopInfo.getShop_info().getStar() + "分");
                                goodsNum.setText("共" + shopInfo.getShop_info().getGoodsnums() + "件商品");
                                class_name.setText(shopInfo.getShop_info().getClassname());
                                txtLocation.setText(shopInfo.getShop_info().getLocation_address());
                                if (shopInfo.getGoods() != null && shopInfo.getGoods().size() > 0) {
                                    // goodsList starts empty and getDetails runs once per
                                    // activity, so appending fills it exactly once; a null or
                                    // empty goods list leaves it empty.
                                    goodsList.addAll(shopInfo.getGoods());
                                    commonAdapter.notifyDataSetChanged();
                                }

                                open_time.setText("营业时间：" + StringUtil.isNull(shopInfo.getShop_info().getStart_time(), "") + "-" + StringUtil.isNull(shopInfo.getShop_info().getEnd_time(), ""));

                                // Coupons are replaced, not appended, and the whole coupon section
                                // is hidden when the list is null or empty.
                                if (shopInfo.getCoupon() != null && shopInfo.getCoupon().size() != 0) {
                                    coupons.clear();
                                    coupons.addAll(shopInfo.getCoupon());
                                    couponAdapter.notifyDataSetChanged();
                                    LayoutCoupons.setVisibility(View.VISIBLE);
                                } else {
                                    LayoutCoupons.setVisibility(View.GONE);
                                }
                            } else {
                                // A 200 code with no data still shows the server message.
                                Toast.makeText(ShopInfoActivity.this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ShopInfoActivity.this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(ShopInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_call) {
            // Shop details not loaded yet
            if (shopInfo == null) {
                return;
            }
            // A non-empty owner user id opens the card screen; otherwise an alert appears whose
            // single button has an empty listener, so pressing it only closes the dialog.
            String user_id = shopInfo.getShop_info().getUser_id();
            if (!StringUtil.isEmpty(user_id)) {
                startActivity(new Intent(this, ShopCardActivity.class).putExtra("user_id", user_id));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopInfoActivity.this);
                builder.setMessage("该店铺无名片")
                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.create().show();
            }
        } else if (view.getId() == R.id.btn_map) {
            // Both coordinates must be non-empty; the whole shopInfo is passed to the map screen
            // as JSON along with the two coordinate extras.
            if (shopInfo != null && shopInfo.getShop_info() != null) {
                if (!StringUtil.isEmpty(shopInfo.getShop_info().getLat()) && !StringUtil.isEmpty(shopInfo.getShop_info().getLng())) {
                    startActivity(new Intent(this, ShopMapActivity.class).putExtra("json", new Gson().toJson(shopInfo))
                            .putExtra("lon", shopInfo.getShop_info().getLat())
                            .putExtra("lat", shopInfo.getShop_info().getLng()));
                } else {
                    Toast.makeText(this, "找不到经纬度", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view.getId() == R.id.item_shop) {
            // The shop id is sent as a string extra named "shop_id", unlike the integer "shopID"
            // this screen receives.
            if (shopInfo != null && shopInfo.getShop_info() != null) {
                startActivity(new Intent(this, ShopImagesActivity.class)
                        .putExtra("shop_id", shopInfo.getShop_info().getShop_id() + ""));
            }
        } else if (view.getId() == R.id.btn_pay_shop) {
            // Opened without extras and without checking shopInfo, so it works even before the
            // details load.
            startActivity(new Intent(this, PayShopActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so pending details or claim calls are
        // dropped once the screen is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
