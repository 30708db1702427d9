/*
 * Loads the details of one goods item, whose integer id comes from the launching intent, and shows
 * them. onCreate reads the id and binds the views, then initList starts the detail request and
 * attaches the comment adapter. The request callback fills the header views, appends comments to
 * the shared commentList and adds one image view per extra picture. It also stores the parsed
 * goodsInfo, which the buy button needs before it can pass the details on as JSON to
 * PlaceOrderActivity.
 */
package com.beldevia.colligate.local;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.Goods;
import com.beldevia.colligate.model.GoodsInfo;
import com.beldevia.colligate.model.GoodsInfoResponse;
import com.beldevia.colligate.model.ShopComment;
import com.willy.ratingbar.BaseRatingBar;

import java.util.ArrayList;
import java.util.List;

public class GoodsInfoActivity extends BaseAppActivity implements View.OnClickListener {

    private ListView listView;

    private ImageView touxiang;
    private TextView txtFenshu;
    private TextView txtGoodsName;
    private TextView txtPingLun;
    private TextView txtZengSong;
    private TextView txtGoodsPrice;
    private TextView salesNum;
    private BaseRatingBar ratingBar;
    private TextView comment_num;
    private LinearLayout imgsView;
    private TextView goods_remark;

    /**
     * Item id sent to the server; -1 when the intent has no "goodsID" extra.
     */
    private int goodsID;

    /**
     * Null until a successful response with data arrives; onClick ignores the buy button while it
     * is null.
     */
    private GoodsInfo goodsInfo;

    /**
     * Backing list of the comment adapter, filled in place by the request callback.
     */
    private List<ShopComment> commentList = new ArrayList<>();
    private CommonAdapter<ShopComment> commonAdapter;

    /**
     * Image views created for the current picture list, in the same order as its URLs.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    /**
     * Built in initImgsList and used only for the extra pictures: fit-centre, with the same grey
     * drawable as placeholder and on error.
     */
    RequestOptions bigImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_info);

        // The id is read before initList, because getDetails sends it as a string, e.g. 42 becomes
        // "42".
        goodsID = getIntent().getIntExtra("goodsID", -1);

        initBase();
        initView();
        initList();
    }

    private void initView() {
        touxiang = findViewById(R.id.touxiang);
        txtFenshu = findViewById(R.id.txtFenshu);
        txtGoodsName = findViewById(R.id.txtGoodsName);
        txtPingLun = findViewById(R.id.txtPingLun);
        txtZengSong = findViewById(R.id.txtZengSong);
        txtGoodsPrice = findViewById(R.id.txtGoodsPrice);
        salesNum = findViewById(R.id.salesNum);
        ratingBar = findViewById(R.id.ratingBar);
        comment_num = findViewById(R.id.comment_num);
        goods_remark = findViewById(R.id.goods_remark);

        findViewById(R.id.btn_buy).setOnClickListener(this);
    }

    private void initList() {
        getDetails();

        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<ShopComment>(this,commentList,R.layout.item_pinglun_list) {
            @Override
            public void convert(ViewHolder holder, ShopComment shopComment) {
                // This local view shadows the touxiang field: it holds the commenter's head image,
                // drawn with the app's circle options.
                ImageView touxiang = holder.getConvertView().findViewById(R.id.touxiang);
                Glide.with(GoodsInfoActivity.this)
                        .setDefaultRequestOptions(MyApplication.getInstance().circleImageOptions)
                        .load(shopComment.getUser_head_img()).into(touxiang);
                holder.setText(R.id.pingjia,shopComment.getContent()+"");
                holder.setText(R.id.txtCreateDate,shopComment.getTime());
                BaseRatingBar ratingBar = holder.getConvertView().findViewById(R.id.ratingBar);
                // Each row's stars come from the comment's goods rank.
                ratingBar.setRating(shopComment.getGoods_rank());
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * One full-width ImageView per URL is appended to the imgs layout, and the images are loaded
     * 100 ms later. The loop matches views to URLs by index, so imageViews and imgsList must keep
     * the same length and order.
     */
    private void initImgsList(final List<String> imgsList){
        bigImageOptions = new RequestOptions();
        bigImageOptions.fitCenter();
        bigImageOptions.placeholder(R.drawable.default_img_grey_light);
        bigImageOptions.error(R.drawable.default_img_grey_light);

        imgsView = findViewById(R.id.imgs);
        // Only the tracking list is reset here; the views are added to imgsView.
        imageViews.clear();
        for (String info : imgsList) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(param);
            imgsView.addView(imageView);
            imageViews.add(imageView);
        }

        imgsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0 ; i < imageViews.size() ; i ++){
                    ImageView imageView = imageViews.get(i);
                    Glide.with(GoodsInfoActivity.this).setDefaultRequestOptions(bigImageOptions).load(imgsList.get(i)).into(imageView);
                }
            }
        },100);
    }

    /**
     * Shows a progress dialog and posts the id. Each outcome closes the dialog: success with code
     * 200 and data fills the screen, any other code shows the server message, and a failed request
     * shows a generic error string.
     */
    private void getDetails() {
        final Dialog dialog = ProgressUtil.createDialog(this, "正在获取数据");
        dialog.show();
        // OkGo runs the request asynchronously and tags it with this activity.
        OkGo.<String>post("http://admin.store.example/api/xianxiagoods/goods_detail")
                .tag(this)
                .params("goods_id", goodsID + "")
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dialog.dismiss();
                // The body is parsed twice: first as BaseResponse to check the code, then, only
                // for 200, as the full GoodsInfoResponse.
                BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                if (base.getCode() == 200) {
                    GoodsInfoResponse result = new Gson().fromJson(response.body(), GoodsInfoResponse.class);
                    if (result.getData() != null) {
                        goodsInfo = result.getData();
                        Goods item = result.getData().getGoods_info();
                        Glide.with(GoodsInfoActivity.this)
                                .setDefaultRequestOptions(MyApplication.getInstance().bigImageOptions)
                                .load(item.getOriginal_img()).into(touxiang);
                        // The same star value sets the bar and the score text, e.g. 4.5 gives
                        // "4.5" followed by the score suffix.
                        ratingBar.setRating(goodsInfo.getStar());
                        txtFenshu.setText(goodsInfo.getStar() + "分");
                        txtGoodsName.setText(item.getGoods_name());
                        // The price string is shown after a yen sign, e.g. "12.50" becomes
                        // "¥12.50".
                        txtGoodsPrice.setText("¥" + item.getShop_price());
                        salesNum.setText("已售"+item.getSales_sum());
                        // The count label changes only when the list is non-null, so an absent
                        // list leaves the layout's text; an empty list shows a count of 0.
                        if (goodsInfo.getComment() != null) {
                            txtPingLun.setText(goodsInfo.getComment().size() + "条评论");
                        }
                        // Comments are appended, not replaced; getDetails runs once, from
                        // initList, so the list starts empty.
                        if (goodsInfo.getComment() != null && goodsInfo.getComment().size()>0){
                            commentList.addAll(goodsInfo.getComment());
                            commonAdapter.notifyDataSetChanged();
                        }

                        // StringUtil.isNull is given "" as the fallback for the comment count and
                        // the remark.
                        comment_num.setText(StringUtil.isNull(goodsInfo.getComment_num(),""));
                        goods_remark.setText(StringUtil.isNull(item.getGoods_remark(),""));

                        //多图
                        if (item.getAll_images() != null){
                            // Extra pictures are added only when the item carries an image list.
                            initImgsList(item.getAll_images());
                        }

                    }
                } else {
                    Toast.makeText(GoodsInfoActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dialog.dismiss();
                // The request failed, so the server message is not available; a fixed string
                // resource is shown instead.
                Toast.makeText(GoodsInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy:
                // Before the details load there is nothing to order, so the button does nothing;
                // afterwards the whole goodsInfo is sent as JSON under the "json" extra.
                if (goodsInfo != null) {
                    startActivity(new Intent(this,PlaceOrderActivity.class)
                            .putExtra("json", new Gson().toJson(goodsInfo)));
                }
                break;
        }
    }
}
