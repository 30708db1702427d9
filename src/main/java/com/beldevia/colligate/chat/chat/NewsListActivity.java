/*
 * Shows a pull-to-refresh, paged list of news items from the server and opens the tapped item's
 * URL in WebActivity. onCreate sets up the refresh layout first, then the list and its adapter,
 * and finally calls autoRefresh, which fires the refresh listener and so load(false) for the first
 * page. load keeps the page counter and the data list in step: a refresh resets both, and a
 * load-more appends the next page. Each response ends both the refresh and the load-more
 * animation, since the callback does not track which gesture started it.
 */
package com.beldevia.colligate.chat.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.beldevia.colligate.WebActivity;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.News;
import com.beldevia.colligate.model.NewsListResponse;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class NewsListActivity extends BaseAppActivity {

    private ListView list;
    private CommonAdapter<News> commonAdapter;
    /**
     * Backing list handed to the adapter; load changes it in place and then calls
     * notifyDataSetChanged so the ListView redraws.
     */
    private List<News> data = new ArrayList<>();
    RefreshLayout refreshLayout;
    /**
     * Zero-based index of the last page requested; refresh sets it to 0, load-more raises it by
     * one, and a failed load-more lowers it again.
     */
    private int page =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        initBase();
        initList();
    }

    private void initList() {
        // Must run before autoRefresh at the end of this method, which uses the refreshLayout
        // field assigned here.
        initRefreshLayout();
        list = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<News>(this,data,R.layout.item_news) {
            @Override
            public void convert(ViewHolder holder, News item) {
                holder.setText(R.id.title,item.getTitle());
                holder.setText(R.id.source,item.getSource());
                ImageView img = holder.getConvertView().findViewById(R.id.img);
                Glide.with(NewsListActivity.this).load(item.getCoverImgUrl())
                        .apply(MyApplication.getInstance().smallImageOptions).into(img);
            }
        };
        list.setAdapter(commonAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes the same data list the adapter displays.
                News item = data.get(i);
                startActivity(new Intent(NewsListActivity.this,WebActivity.class).putExtra("url",item.getUrl()).putExtra("title","新闻详情"));
            }
        });
        // Starts the first fetch, because the refresh listener set in initRefreshLayout calls
        // load(false).
        refreshLayout.autoRefresh();
    }

    /**
     * Chooses the page before the request is sent: page 2 with isLoadMore true asks for page 3,
     * while a refresh always asks for page 0.
     */
    private void load(final boolean isLoadMore){
        if(isLoadMore){
            page++;
        }else{
            page=0;
        }
        OkGo.<String>post("http://app.example/public/api/index/prefectureContentList")
                .tag(this)
                .params("page",""+page)
                .params("status","1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // The body is parsed first as BaseResponse to read the status code, and
                        // only on 200 is it parsed again as NewsListResponse for the items.
                        BaseResponse response1 = new Gson().fromJson(response.body(),BaseResponse.class);
                        if(response1.getCode() == 200){
                            NewsListResponse data1 = new Gson().fromJson(response.body(),NewsListResponse.class);
                            if(isLoadMore){
                                data.addAll(data1.getData());
                            }else{
                                data.clear();
                                data.addAll(data1.getData());
                            }
                            // The empty view shows only when nothing is loaded at all, so an empty
                            // load-more page after earlier items keeps the list visible.
                            if(data.size() ==0 ){
                                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                            }else{
                                findViewById(R.id.empty_view).setVisibility(View.GONE);
                            }
                            commonAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(NewsListActivity.this,""+response1.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if(isLoadMore){
                            // Undoes the increment from the top of load, so the next load-more
                            // asks for the same page again: a failed page 3 sets the counter back
                            // to 2, and the retry requests 3.
                            page--;
                        }
                        Toast.makeText(NewsListActivity.this,R.string.error_500,Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //刷新和加载更多
    private void initRefreshLayout(){
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                load(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                load(true);
            }
        });
    }
}
