/*
 * Searches shops by name with paged loading. The search button, pull-to-refresh and load-more all
 * call loadItems, which posts the current key and page and fills a data list that a CommonAdapter
 * displays. A refresh or new search resets the page to 0 and replaces the list. Load-more
 * increments the page and appends the results, and it steps the page back if the request fails.
 * Tapping a row opens ShopInfoActivity with that shop's id, and requests still tagged with the
 * activity are cancelled in onDestroy.
 */
package com.beldevia.colligate;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.DeviceUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.local.ShopInfoActivity;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.Shop;
import com.beldevia.colligate.model.ShopListResponse;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.willy.ratingbar.BaseRatingBar;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchActivity extends BaseAppActivity {
    RefreshLayout refreshLayout;
    EditText editContent;
    /**
     * Starts empty, so the automatic first refresh searches with an empty name. Only the search
     * button updates it.
     */
    String key="";
    private ListView listView;
    private CommonAdapter<Shop> commonAdapter;
    /**
     * The adapter is built on this same list, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private List<Shop> data = new ArrayList<>();
    /**
     * Zero-based index of the most recently requested page.
     */
    private int page = 0;
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search);
        initBase();
        editContent=findViewById(R.id.content);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is captured only on click. Later refresh and load-more gestures reuse
                // the last submitted key, not whatever is currently typed.
                key=editContent.getText().toString().trim();
                DeviceUtil.hideKeyBoard(editContent,ShopSearchActivity.this);
                loadItems(false);
            }
        });
        initRefreshLayout();
        initList();
    }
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
    private void initList() {
        initRefreshLayout();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Shop>(this, data, R.layout.item_shop_list) {
            @Override
            public void convert(ViewHolder holder, Shop item) {
                holder.setText(R.id.name, "" + item.getShop_name());
                holder.setText(R.id.class_name,""+item.getClassname());
                // The score is the raw number plus ".0" and a unit suffix, so 4 is shown as
                // "4.0分". The star bar is set separately from getStar.
                holder.setText(R.id.txtFenshu, item.getShoping_num() + ".0分");
                holder.setText(R.id.goodsNum, "共"+item.getGoodsnums() + "件商品");
                BaseRatingBar ratingBar = holder.getConvertView().findViewById(R.id.ratingBar);
                ratingBar.setRating(item.getStar());
                ImageView touxiang = holder.getConvertView().findViewById(R.id.touxiang);
                Glide.with(ShopSearchActivity.this).setDefaultRequestOptions(MyApplication.getInstance().bigImageOptions).load(item.getShop_headUrl()).into(touxiang);
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly because the adapter renders exactly this list.
                Shop shop=data.get(position);
                startActivity(new Intent(ShopSearchActivity.this, ShopInfoActivity.class).putExtra("shopID",shop.getShop_id()));
            }
        });
        // Triggers the refresh listener, so the first page loads as soon as the screen opens.
        refreshLayout.autoRefresh();
    }
    private void loadItems(final boolean more){
        // Example: after pages 0 and 1, a load-more requests page 2. A refresh or search sets the
        // page back to 0.
        if(more){
            page++;
        }else{
            page=0;
        }
        OkGo.<String>post("http://admin.store.example/api/xianxiashop/select_shop")
                .tag(this)
                .params("shop_name",""+key)
                .params("page",""+page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both indicators are finished whichever gesture started the request, so
                        // neither keeps spinning.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // The body is parsed twice: first as the generic envelope to read the
                        // code, then, only on 200, as ShopListResponse for the shop list.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            ShopListResponse result = new Gson().fromJson(response.body(), ShopListResponse.class);
                            // The list is cleared only on fresh loads and only after a 200 reply,
                            // so a failed refresh leaves the old results on screen.
                            if (!more) data.clear();
                            // Null data or an empty all_shop list adds nothing; after a fresh load
                            // this leaves the list empty.
                            if (result.getData() != null && result.getData().getAll_shop().size() > 0) {
                                data.addAll(result.getData().getAll_shop());
                            }
                            commonAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(ShopSearchActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Undoes the increment so the next load-more asks for the same page again.
                        // For example, if page 2 fails, page returns to 1 and the retry requests
                        // 2.
                        if (more) page--;
                        Toast.makeText(ShopSearchActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending requests tagged with this activity so their callbacks do not run against a
        // destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }
}
