/*
 * Builds the local-shop home screen from one index request: loadXianxiaShop fetches banners, two
 * groups of categories, nearby shops and liked shops. Its callback refills the lists behind the
 * banner, the category grid and the two shop lists, then notifies their adapters. The root view
 * and its adapters are created once, on the first onCreateView, and reused afterwards;
 * pull-to-refresh repeats the index request, while load-more only closes its indicator. Taps open
 * the search screen, ShopNearListActivity with type 0 or 1, ShopListActivity for a category or
 * ShopInfoActivity for a shop.
 */
package com.beldevia.colligate.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.ShopSearchActivity;
import com.beldevia.colligate.local.ShopInfoActivity;
import com.beldevia.colligate.local.ShopListActivity;
import com.beldevia.colligate.local.ShopNearListActivity;
import com.beldevia.colligate.model.ShopSimple;
import com.beldevia.colligate.model.UserSingle;
import com.beldevia.colligate.model.XianxiaShopResponse;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MailFrag extends Fragment {
    private View rootView;
    private CommonAdapter<XianxiaShopResponse.ShopCategory> commonAdapterGrid;
    private GridView gridView;
    private ListView listView0, listView1;
    private CommonAdapter<ShopSimple> commonAdapterList0;
    private CommonAdapter<ShopSimple> commonAdapterList1;
    private String tag = getClass().getName();
    private ConvenientBanner banner;
    /**
     * Replaced wholesale by the response's slideshow list on each successful load, then read by
     * initAds and the banner click listener.
     */
    private List<XianxiaShopResponse.SlideShow> ads = new ArrayList<XianxiaShopResponse.SlideShow>();
    private List<XianxiaShopResponse.ShopCategory> dataGrid = new ArrayList<>();
    private List<ShopSimple> dataList0 = new ArrayList<>();
    private List<ShopSimple> dataList1 = new ArrayList<>();
    RefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        // The view is inflated and wired only once, so a later onCreateView returns the same view
        // with its adapters and data and does not start a new load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_local, null);
            initView();
        }
        // A cached view may still be attached to the container from an earlier onCreateView, and a
        // View can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests that loadXianxiaShop tagged with this fragment.
        OkGo.getInstance().cancelTag(this);
    }

    private void initView() {
        // Adapters are created first because the load started at the end of this method notifies
        // all three of them in its callback.
        initGrid();
        initList0();
        initList1();
        View.OnClickListener starter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_shop_search) {
                    startActivity(new Intent(getActivity(), ShopSearchActivity.class));
                } else {
                    // btn_more0 opens the nearby list as type 0, and btn_more1 the liked list as
                    // type 1.
                    startActivity(new Intent(getActivity(), ShopNearListActivity.class).putExtra("type", v.getId() == R.id.btn_more0 ? 0 : 1));
                }
            }
        };
        rootView.findViewById(R.id.btn_shop_search).setOnClickListener(starter);
        rootView.findViewById(R.id.btn_more0).setOnClickListener(starter);
        rootView.findViewById(R.id.btn_more1).setOnClickListener(starter);
        // The response arrives asynchronously, after initRefreshLayout below has set
        // refreshLayout, which the callback then closes; autoRefresh there triggers a second index
        // request through onRefresh.
        loadXianxiaShop();
        initRefreshLayout();
    }


    private void initRefreshLayout() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadXianxiaShop();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // This screen loads no further pages, so load-more just closes its indicator after
                // 800 ms.
                refreshLayout.finishLoadMore(800);
            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * Run after each successful load; with a null or empty slideshow the banner keeps whatever
     * pages it had. Otherwise the pages are rebuilt from ads, one HtmlHolderView each, and
     * auto-turning is started with a 3000 ms interval.
     */
    private void initAds() {
        banner = rootView.findViewById(R.id.convenientBanner);
        if (ads != null && ads.size() > 0) {
            banner.setPages(new CBViewHolderCreator<HtmlHolderView>() {
                @Override
                public HtmlHolderView createHolder() {
                    return new HtmlHolderView();
                }
            }, ads)
                    .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
            banner.startTurning(3000);
            banner.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    XianxiaShopResponse.SlideShow item = ads.get(position);
                }
            });
        }
    }

    public void loadXianxiaShop() {
        // The location MainActivity stored, crossed as the list screens send it (lat<-lon, lng<-lat).
        OkGo.<String>get("http://admin.localstore.example/api/xianxiashop/xianxia_index")
                .tag(this)
                .params("lat", UserSingle.getInstance().lon)
                .params("lng", UserSingle.getInstance().lat)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Unlike ShopNearListActivity, the body is parsed once, straight into
                        // XianxiaShopResponse, which also carries the code and the message.
                        XianxiaShopResponse result = new Gson().fromJson(response.body(), XianxiaShopResponse.class);
                        if (result.getCode() == 200) {
                            ads = result.getData().getSlideshow();
                            initAds();
                            dataGrid.clear();
                            // The grid lists the class_one categories followed by the class_two
                            // ones, in response order; each item's own level is passed to
                            // ShopListActivity when it is tapped.
                            dataGrid.addAll(result.getData().getClass_one());
                            dataGrid.addAll(result.getData().getClass_two());
                            commonAdapterGrid.notifyDataSetChanged();
                            dataList0.clear();
                            dataList0.addAll(result.getData().getNear_shop());
                            commonAdapterList0.notifyDataSetChanged();
                            dataList1.clear();
                            dataList1.addAll(result.getData().getLike_shop());
                            commonAdapterList1.notifyDataSetChanged();
                        } else {
                            Toast.makeText(MailFrag.this.getActivity(), "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Both indicators are closed on failure too, so a failed refresh does not
                        // leave its spinner running.
                        super.onError(response);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        Toast.makeText(MailFrag.this.getActivity(), R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Each banner page owns one ImageView, created in createView and reused by UpdateUI to load
     * that page's image URL; FIT_XY stretches the image to the page bounds.
     */
    public class HtmlHolderView implements com.bigkoo.convenientbanner.holder.Holder<XianxiaShopResponse.SlideShow> {

        private ImageView imageView;


        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, XianxiaShopResponse.SlideShow data) {

            // Glide.with(MailFrag.this) ties the image load to the fragment's lifecycle.
            Glide.with(MailFrag.this).load(data.getUrl())
                    .apply(MyApplication.getInstance().bigImageOptions).into(imageView);
        }
    }

    private void initGrid() {
        gridView = rootView.findViewById(R.id.grid);
        // Grid cells show the category image and name; a tap opens ShopListActivity with that
        // category's level, id and name.
        commonAdapterGrid = new CommonAdapter<XianxiaShopResponse.ShopCategory>(getActivity(), dataGrid, R.layout.item_local_category) {

            @Override
            public void convert(ViewHolder holder, XianxiaShopResponse.ShopCategory item) {
                ImageView image = holder.getConvertView().findViewById(R.id.image);
                Glide.with(MailFrag.this).applyDefaultRequestOptions(MyApplication.getInstance().bigImageOptions)
                        .load(item.getClassUrl()).into(image);
                holder.setText(R.id.name, item.getClass_name());
            }
        };
        gridView.setAdapter(commonAdapterGrid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                XianxiaShopResponse.ShopCategory item = dataGrid.get(i);
                startActivity(new Intent(getActivity(), ShopListActivity.class).putExtra("level", item.getLevel())
                        .putExtra("classID", item.getId()).putExtra("className", item.getClass_name()));
            }
        });
    }

    private void initList0() {
        listView0 = rootView.findViewById(R.id.list0);
        commonAdapterList0 = new CommonAdapter<ShopSimple>(getActivity(), dataList0, R.layout.item_local_shop_simple) {

            @Override
            public void convert(ViewHolder holder, ShopSimple item) {
                ImageView image = holder.getConvertView().findViewById(R.id.image);
                Glide.with(MailFrag.this).applyDefaultRequestOptions(MyApplication.getInstance().bigImageOptions)
                        .load(item.getShop_headUrl()).into(image);
                holder.setText(R.id.name, "" + item.getShop_name());
                // Both branches set visibility explicitly because list rows are recycled, and a
                // row that hid the badge for one shop would otherwise stay hidden for the next. An
                // is_cheap of 0 hides the h badge and its layout; any other value shows them with
                // the cheap comment.
                if (item.getIs_cheap() == 0) {
                    holder.setVisible(R.id.h, false);
                    holder.setVisible(R.id.layout_h, false);
                } else {
                    holder.setVisible(R.id.h, true);
                    holder.setVisible(R.id.layout_h, true);
                    holder.setText(R.id.h_info, "" + item.getCheap_comment());
                }
                // The same rule applies to the z badge, driven by is_give and filled from the give
                // comment.
                if (item.getIs_give() == 0) {
                    holder.setVisible(R.id.z, false);
                    holder.setVisible(R.id.layout_z, false);
                } else {
                    holder.setVisible(R.id.z, true);
                    holder.setVisible(R.id.layout_z, true);
                    holder.setText(R.id.z_info, "" + item.getGive_comment());
                }

                // shoping_num is shown as a count followed by 人已消费, and near_distance is shown as
                // received, with no unit added here.
                holder.setText(R.id.consume_num, item.getShoping_num() + "人已消费");
                holder.setText(R.id.class_name, "" + item.getClassname());
                holder.setText(R.id.distance, "" + item.getNear_distance());
            }
        };
        listView0.setAdapter(commonAdapterList0);
        listView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes dataList0, the list this adapter renders.
                startActivity(new Intent(getActivity(), ShopInfoActivity.class).putExtra("shopID", dataList0.get(i).getShop_id()));
            }
        });
    }

    private void initList1() {
        listView1 = rootView.findViewById(R.id.list1);
        // Binding is handed to commonAdapterList0.convert, so initList0 must run before any row
        // here is bound, and initView calls them in that order. Both lists therefore share the
        // same view ids and visibility rules.
        commonAdapterList1 = new CommonAdapter<ShopSimple>(getActivity(), dataList1, R.layout.item_local_shop_simple) {

            @Override
            public void convert(ViewHolder holder, ShopSimple item) {
                // Bound like the nearby rows.
                commonAdapterList0.convert(holder, item);
            }
        };
        listView1.setAdapter(commonAdapterList1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes dataList1, so liked rows open their own shop.
                startActivity(new Intent(getActivity(), ShopInfoActivity.class).putExtra("shopID", dataList1.get(i).getShop_id()));
            }
        });

    }
}
