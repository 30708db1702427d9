/*
 * Lists the shops of one category page by page, with pull-to-refresh and load-more. The level,
 * classID (both default 1) and className extras set the request filter and the title. initList
 * wires the refresh layout and adapter, then autoRefresh triggers onRefresh, which loads page 0. A
 * refresh resets page and replaces data, load-more increments page and appends, and a failed
 * load-more steps page back. Tapping a row opens ShopInfoActivity with that shop's id under
 * "shopID".
 */
package com.beldevia.colligate.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.Shop;
import com.beldevia.colligate.model.ShopListResponse;
import com.beldevia.colligate.model.UserSingle;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.willy.ratingbar.BaseRatingBar;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseAppActivity {

    private ListView listView;
    private List<Shop> data = new ArrayList<>();
    private CommonAdapter<Shop> commonAdapter;
    private int level;
    private String className;
    private int classID;
    private TextView txtTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        initBase();

        // Missing level or classID extras both fall back to 1.
        level = getIntent().getIntExtra("level", 1);
        classID = getIntent().getIntExtra("classID", 1);
        className = getIntent().getStringExtra("className");

        initView();
        initList();
    }

    /**
     * Zero-based index of the last requested page; changed only in loadItems.
     */
    private int page = 0;
    RefreshLayout refreshLayout;

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadItems(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadItems(true);
            }
        });
    }

    private void initView() {
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(className);
    }

    private void initList() {
        // Must run before autoRefresh at the end of initList, since that call goes through
        // refreshLayout and its listeners.
        initRefreshLayout();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Shop>(this, data, R.layout.item_shop_list) {

            @Override
            public void convert(ViewHolder holder, Shop shop) {
                holder.setText(R.id.name, "" + shop.getShop_name());
                // Every row shows the activity's className rather than a per-shop value.
                holder.setText(R.id.class_name, "" + className);
                // The score text comes from getShoping_num with ".0" appended (e.g. 4 gives
                // "4.0分"), while the rating bar below uses getStar.
                holder.setText(R.id.txtFenshu, shop.getShoping_num() + ".0分");
                holder.setText(R.id.goodsNum, "共" + shop.getGoodsnums() + "件商品");
                holder.setText(R.id.distance, "" + shop.getNear_distance());
                BaseRatingBar ratingBar = holder.getConvertView().findViewById(R.id.ratingBar);
                ratingBar.setRating(shop.getStar());
                ImageView touxiang = holder.getConvertView().findViewById(R.id.touxiang);
                // Unlike ShopInfoActivity, the image is loaded without checking for an empty URL.
                Glide.with(ShopListActivity.this).setDefaultRequestOptions(MyApplication.getInstance().bigImageOptions).load(shop.getShop_headUrl()).into(touxiang);
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Shop shop = data.get(position);

                // The integer shop id goes under "shopID", the key ShopInfoActivity reads with a
                // default of -1.
                startActivity(new Intent(ShopListActivity.this, ShopInfoActivity.class)
                        .putExtra("shopID", shop.getShop_id()));
            }
        });


        // Starts the refresh indicator and calls onRefresh, so the first page is loaded through
        // loadItems(false).
        refreshLayout.autoRefresh();
    }

    /**
     * Chooses the page before the request: a load-more from page 2 asks for page 3, and a refresh
     * always asks for page 0.
     */
    private void loadItems(final boolean more) {
        if (more) {
            page++;
        } else {
            page = 0;
        }
        OkGo.<String>post("http://api.shop-service.example/api/xianxiashop/class_shoplist")
                .tag(this)
                .params("level", level + "")
                .params("class_id", classID + "")
                .params("page", page + "")
                .params("lat", UserSingle.getInstance().lon)
                .params("lng", UserSingle.getInstance().lat)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both indicators are finished because either a refresh or a load-more may
                        // have started this call.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        BaseResponse result = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (result.getCode() == 200) {
                            ShopListResponse merchantResponse = new Gson().fromJson(response.body(), ShopListResponse.class);
                            // A null or empty payload leaves data and the adapter untouched;
                            // otherwise a refresh clears before adding and a load-more just
                            // appends.
                            if (merchantResponse.getData() != null && merchantResponse.getData().getAll_shop().size() > 0) {
                                if (more) {
                                    data.addAll(merchantResponse.getData().getAll_shop());
                                } else {
                                    data.clear();
                                    data.addAll(merchantResponse.getData().getAll_shop());
                                }
                                commonAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-200 code only shows the server message and does not change
                            // data.
                            Toast.makeText(ShopListActivity.this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Undoes the increment from loadItems, so a failed load-more of page 3
                        // leaves page at 2 and the next load-more asks for 3 again.
                        if (more) page--;
                        Toast.makeText(ShopListActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any list request still tagged with this activity once it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
