/*
 * Lists the posts the signed-in user has collected, page by page, with pull-to-refresh and
 * load-more. Each row shows the author's nickname, avatar, text, time and a nine-image grid.
 * Tapping a grid image opens ImageDisplayActivity at that index. Tapping a row stores the Post in
 * ModelSingle and opens PostInfoActivity with its like and collect flags. getUpdates owns the page
 * counter: a refresh resets it to 0 and replaces the list, while load-more raises it and lowers it
 * again when the page is empty or the request fails. The first load comes from autoRefresh at the
 * end of setup.
 */
package com.beldevia.colligate.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvinor.ImageDisplayActivity;
import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.find.PostInfoActivity;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.ModelSingle;
import com.beldevia.colligate.model.Post;
import com.beldevia.colligate.model.PostListResponse;
import com.beldevia.colligate.model.UserSingle;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseAppActivity {

    private ListView listView;
    /**
     * Used for the avatar in each row: fitted inside the view, with grey placeholder and error
     * images.
     */
    private RequestOptions requestOptions;
    private RequestOptions bigImageOptions;
    private NineGridImageView<String> mImageGrid;

    private CommonAdapter<Post> commonAdapter;
    RefreshLayout refreshLayout;
    /**
     * Reassigned on every row bind, so after scrolling these hold only the grid and adapter of the
     * row bound most recently.
     */
    private NineGridImageView imageGrid;
    private NineGridImageViewAdapter<String> adapter;

    private List<Post> data = new ArrayList<>();
    /**
     * The page index sent to the server; 0 is the first page.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);

        bigImageOptions = new RequestOptions();
        bigImageOptions.centerCrop();
        bigImageOptions.placeholder(R.drawable.default_img_grey_light);
        bigImageOptions.error(R.drawable.default_img_grey_light);

        requestOptions = new RequestOptions();
        requestOptions.fitCenter();
        requestOptions.placeholder(R.drawable.default_img_grey);
        requestOptions.error(R.drawable.default_img_grey);

        // initList must run before initRefreshLayout, because autoRefresh fires getUpdates, whose
        // callback needs commonAdapter and refreshLayout to exist.
        initBase();
        initList();
        initRefreshLayout();
    }


    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Post>(this, data, R.layout.item_post) {
            @Override
            public void convert(ViewHolder holder, Post myUpdates) {
                if (myUpdates.getNickname() != null) {
                    holder.setText(R.id.name, "" + myUpdates.getNickname());
                }

                if (myUpdates.getDetail() != null) {
                    holder.setText(R.id.content, "" + myUpdates.getDetail());
                }

                if (myUpdates.getCreateTime() != null) {
                    holder.setText(R.id.date, "" + myUpdates.getCreateTime());
                }
                ImageView touxiang = holder.getConvertView().findViewById(R.id.avatar);
                // An empty or missing avatar URL clears the view, so a recycled row does not keep
                // the previous post's avatar.
                if (myUpdates.getUimgUrl() != null && myUpdates.getUimgUrl().length() > 0)
                    Glide.with(MyCollectActivity.this)
                            .setDefaultRequestOptions(requestOptions)
                            .load(myUpdates.getUimgUrl())
                            .into(touxiang);
                else
                    Glide.with(MyCollectActivity.this).clear(touxiang);

                imageGrid = holder.getConvertView().findViewById(R.id.ngl_images);
                final List<String> photoList = myUpdates.getImgUrl();
                // A fresh grid adapter is built per bind; it gets its images through setImagesData
                // below rather than from photoList directly.
                adapter = new NineGridImageViewAdapter<String>() {

                    @Override
                    protected void onDisplayImage(Context context, ImageView imageView, String s) {
                        Glide.with(MyCollectActivity.this)
                                .load(s)
                                .apply(MyApplication.getInstance().bigImageOptions)
                                .into(imageView);
                    }

                    @Override
                    protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
                        // Copied into an ArrayList because putStringArrayListExtra only accepts
                        // that type.
                        ArrayList<String> path = new ArrayList<>();
                        path.addAll(list);
                        startActivity(new Intent(MyCollectActivity.this, ImageDisplayActivity.class)
                                .putStringArrayListExtra("images", path)
                                .putExtra("index", index));
                    }
                };
                imageGrid.setAdapter(adapter);
                imageGrid.setImagesData(photoList);

            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this list, so the click position indexes data
                // directly.
                Post item = data.get(position);
                // The whole Post is handed over through the ModelSingle singleton; the "data"
                // extra is just the literal string "data".
                ModelSingle.getInstance().setModel2(item);
                startActivity(new Intent(MyCollectActivity.this, PostInfoActivity.class).putExtra("data", "data").putExtra("isGood", item.getIs_good()).putExtra("isCollect", item.getIs_collect()));
            }
        });
    }


    private void getUpdates(final boolean more) {
        if (more) {
            page++;
        } else {
            page = 0;
        }
        String user_id = UserSingle.getInstance().getUser(this).getId();
        OkGo.<String>post("http://app.shop-service.example/public/api/dynamic/dynamic_collect_list")
                .tag(this)
                .params("userId", user_id)
                .params("page", page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both indicators are stopped, whichever of them started this request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            PostListResponse result = new Gson().fromJson(response.body(), PostListResponse.class);
                            if (result.getData() != null && result.getData().size() > 0) {
                                // Load-more appends the new page; a refresh replaces the list.
                                if (more) {
                                    data.addAll(result.getData());
                                } else {
                                    data.clear();
                                    data.addAll(result.getData());
                                }
                                commonAdapter.notifyDataSetChanged();
                            } else if (more) {
                                page--;
                            } else {
                                // An empty first page empties the list so that no old rows remain.
                                data.clear();
                                commonAdapter.notifyDataSetChanged();
                            }
                        } else
                            Toast.makeText(MyCollectActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // A failed load-more also rolls the page back, so the same page is
                        // requested next time.
                        if (more) {
                            page--;
                        }
                        Toast.makeText(MyCollectActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getUpdates(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getUpdates(true);
                // Closes the load-more footer after 800 ms, whether or not the response has
                // arrived yet.
                refreshLayout.finishLoadMore(800);
            }
        });
        // Shows the refresh header and calls onRefresh, which makes the first getUpdates(false)
        // request.
        refreshLayout.autoRefresh();
    }


}
