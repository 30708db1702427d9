/*
 * Shows a paged list of shops of one of two kinds, chosen by the "type" Intent extra: 0 selects
 * the nearby-shop endpoint and title, and 1 the liked-shop endpoint, which also sends the current
 * user's id. Pull-to-refresh calls loadItems(false), which resets the page to 0 and replaces the
 * contents of the shared data list; load-more calls loadItems(true), which advances the page and
 * appends. The adapter renders that same data list, so each change is followed by
 * notifyDataSetChanged, and a tapped row opens ShopInfoActivity with its shop id.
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
import com.lzy.okgo.model.HttpParams;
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

public class ShopNearListActivity extends BaseAppActivity {
    private ListView listView;
    private CommonAdapter<Shop> commonAdapter;
    RefreshLayout refreshLayout;
    private int type=0;//0:附近商铺；1：你可能喜欢的
    private List<Shop> data = new ArrayList<>();
    /**
     * Page number sent with each request: a refresh sends 0, and each load-more first increments
     * it, so a refresh followed by two load-mores requests pages 0, 1 and 2.
     */
    private int page = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_near_list);
        // Read before initView and loadItems, which both branch on it; a missing extra gives 0.
        type=getIntent().getIntExtra("type",0);
        initBase();
        initView();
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

    private void initView() {
        TextView txtTitle=findViewById(R.id.txtTitle);
        if(type==0){
            txtTitle.setText("附近的商铺");
        }else{
            txtTitle.setText("你可能喜欢的店铺");
        }
    }
    private void initList() {
        initRefreshLayout();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Shop>(this, data, R.layout.item_shop_list) {

            @Override
            public void convert(ViewHolder holder, Shop shop) {
                // The "" + prefix turns a null name or class name into the text null instead of
                // passing null to setText.
                holder.setText(R.id.name, "" + shop.getShop_name());
                holder.setText(R.id.class_name,""+shop.getClassname());
                holder.setText(R.id.txtFenshu,shop.getShoping_num()+".0分");
                holder.setText(R.id.goodsNum,"共"+shop.getGoodsnums() +"件商品");
                BaseRatingBar ratingBar=holder.getConvertView().findViewById(R.id.ratingBar);
                ratingBar.setRating(shop.getStar());
                ImageView touxiang=holder.getConvertView().findViewById(R.id.touxiang);
                Glide.with(ShopNearListActivity.this).setDefaultRequestOptions(MyApplication.getInstance().bigImageOptions)
                        .load(shop.getShop_headUrl()).into(touxiang);

            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Shop item = data.get(i);
                startActivity(new Intent(ShopNearListActivity.this,ShopInfoActivity.class)
                        .putExtra("shopID",item.getShop_id()));
            }
        });
        // Starts the first load: autoRefresh fires the refresh listener, which calls
        // loadItems(false).
        refreshLayout.autoRefresh();
    }

    private void loadItems(final boolean more) {
        if (more) {
            page++;
        } else {
            page = 0;
        }
        // A type other than 0 or 1 leaves the URL empty and sends only the page.
        String url="";
        HttpParams params=new HttpParams();
        params.put("page",""+page);
        if(type==0){
            url =  "http://admin.localstore.example/api/xianxiashop/xianxia_shoplist";
            // The lat parameter carries the stored lon value and lng the stored lat value, the
            // same crossing the index request in MailFrag uses.
            params.put("lat", UserSingle.getInstance().lon);
            params.put("lng",UserSingle.getInstance().lat);
        }else if(type==1){
            url = "http://admin.localstore.example/api/xianxiashop/like_shoplist";
            String user_id="";
            // With no stored user the request sends an empty user_id.
            if(UserSingle.getInstance().getUser(this)!=null){
                user_id=UserSingle.getInstance().getUser(this).getId();
            }
            params.put("user_id",""+user_id);
            params.put("lat", UserSingle.getInstance().lon);
            params.put("lng",UserSingle.getInstance().lat);
        }
        // Tagged with the activity so pending requests can be cancelled by that tag.
        OkGo.<String>post(url)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        // Both indicators are closed on every response, so the callback does not
                        // need to check whether a refresh or a load-more started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // The body is parsed once as BaseResponse only to read code and message,
                        // and only on code 200 a second time as ShopListResponse for the shop
                        // list.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            ShopListResponse result = new Gson().fromJson(response.body(), ShopListResponse.class);
                            // An empty page changes nothing: a refresh that returns no shops keeps
                            // the old rows, and a load-more past the end leaves the list as it
                            // was.
                            if (result.getData() != null && result.getData().getAll_shop().size() > 0) {
                                if (more) {
                                    data.addAll(result.getData().getAll_shop());
                                } else {
                                    data.clear();
                                    data.addAll(result.getData().getAll_shop());
                                }
                                commonAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(ShopNearListActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        Toast.makeText(ShopNearListActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }

                });
    }
}
