/*
 * Lists the signed-in user's own posts in a pull-to-refresh list and pages through the server's
 * results. initRefreshLayout starts an automatic refresh, which calls getUpdates to fetch page 0,
 * and loading more fetches the next page. addAll stamps each post's span type before appending it
 * to data, which backs the list adapter. Each row's menu button stores its row index as a tag,
 * onClick turns that into mPost, and showPop opens one shared popup whose like, comment and
 * collect actions act on mPost.
 */
package com.beldevia.colligate.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixvinor.ImageDisplayActivity;
import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.DimenUtils;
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
import com.beldevia.colligate.Utils.MyUtils;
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

public class MyUpdatesActivity extends BaseAppActivity implements View.OnClickListener {

    private ListView listView;
    RefreshLayout refreshLayout;
    private CommonAdapter<Post> commonAdapter;
    private List<Post> data = new ArrayList<>();
    /**
     * Zero-based page of the last request; a refresh resets it to 0 and load more increments it
     * before sending.
     */
    private int page = 0;
    private int mWidth;

    private PopupWindow popupWindow;
    private View popView;
    private RequestOptions requestOptions;
    /**
     * Reassigned for every row converted, and each NineGridImageView keeps the instance it was
     * given, so the field only ever holds the last one.
     */
    private NineGridImageViewAdapter<String> adapter;

    /**
     * Post the popup currently acts on, set by onClick before showPop runs.
     */
    private Post mPost;
    private ImageView imgCollect;
    private ImageView imgZan;

    private RequestOptions bigImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_updates);
        bigImageOptions = new RequestOptions();
        bigImageOptions.centerCrop();
        bigImageOptions.placeholder(R.drawable.default_img_grey_light);
        bigImageOptions.error(R.drawable.default_img_grey_light);

        // Fit-centre options with a grey placeholder and error image, applied as defaults when
        // each row loads its avatar.
        requestOptions = new RequestOptions();
        requestOptions.fitCenter();
        requestOptions.placeholder(R.drawable.default_img_grey);
        requestOptions.error(R.drawable.default_img_grey);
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
                if (myUpdates.getUimgUrl() != null && myUpdates.getUimgUrl().length() > 0) {
                    Glide.with(MyUpdatesActivity.this).setDefaultRequestOptions(requestOptions)
                            .load(myUpdates.getUimgUrl()).into(touxiang);
                }
                NineGridImageView imageGrid = holder.getConvertView().findViewById(R.id.ngl_images);

                ImageView btnMenu = holder.getConvertView().findViewById(R.id.btnMenu);
                // Every row shares the activity as its menu listener, so the row's position goes
                // into the tag and onClick reads it back to pick the post from data.
                btnMenu.setOnClickListener(MyUpdatesActivity.this);
                btnMenu.setTag(holder.getPosition());
                View btnItem = holder.getConvertView().findViewById(R.id.btnItem);
                btnItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position tagged on the view at bind time, then hands the post
                        // to PostInfoActivity through ModelSingle along with its like and collect
                        // flags.
                        int position = (int) v.getTag();
                        Post item = data.get(position);
                        ModelSingle.getInstance().setModel2(item);
                        startActivity(new Intent(MyUpdatesActivity.this, PostInfoActivity.class)
                                .putExtra("data", "data").putExtra("isGood",item.getIs_good()).putExtra("isCollect",item.getIs_collect()));

                    }
                });
                btnItem.setTag(holder.getPosition());

                List<String> photoList = myUpdates.getImgUrl();
                //设置 adapter

                adapter = new NineGridImageViewAdapter<String>() {
                    @Override
                    protected void onDisplayImage(Context context, ImageView imageView, String s) {
                        Glide.with(MyUpdatesActivity.this).load(s)
                                .apply(MyApplication.getInstance().smallImageOptions)
                                .into(imageView);
                    }

                    @Override
                    protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
                        // The grid passes a List, but putStringArrayListExtra needs an ArrayList,
                        // so the URLs are copied into one.
                        ArrayList<String> path = new ArrayList<>();
                        path.addAll(list);
                        startActivity(new Intent(MyUpdatesActivity.this,
                                ImageDisplayActivity.class).putStringArrayListExtra("images", path).putExtra("index", index));
                    }
                };
                imageGrid.setAdapter(adapter);
                imageGrid.setImagesData(photoList);
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * Fetches one page of the user's posts. A refresh (more is false) sets page to 0 and on
     * success replaces data, while load more increments page first and appends. If load more gets
     * an empty page or an error, page is stepped back so the next attempt asks for the same page
     * again: with page 2, loading more sends 3, and an empty reply returns page to 2.
     */
    private void getUpdates(final boolean more) {
        if (more) {
            page++;
        } else {
            page = 0;
        }
        String user_id = UserSingle.getInstance().getUser(this).getId();
        OkGo.<String>post("http://app.example/public/api/dynamic/oneself_dynamic_list").tag(this)
                .params("userId", user_id)
                .params("page", page)

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both indicators are stopped whatever the reply, since the same callback
                        // serves refresh and load more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // The body is parsed twice: first as BaseResponse to read the code, then,
                        // only on 200, as PostListResponse for the posts.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            PostListResponse result = new Gson().fromJson(response.body(), PostListResponse.class);

                            if (result.getData() != null && result.getData().size() > 0) {
                                if (!more) {
                                    data.clear();
                                    addAll(result.getData());
                                } else {
                                    addAll(result.getData());
                                }

                                commonAdapter.notifyDataSetChanged();
                            } else if (more) {
                                page--;
                            } else {
                                // An empty first page clears the list so earlier posts are not
                                // left on screen.
                                data.clear();
                                commonAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Any non-200 code shows the server's message and leaves data and page
                            // as they are.
                            Toast.makeText(MyUpdatesActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (more) {
                            page--;
                        }
                        Toast.makeText(MyUpdatesActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });


    }

    /**
     * 根据图片的数量判断样式,
     * 替换 此场景下所有分享图的SpanType
     */
    private void addAll(List<Post> posts) {


        // Posts with 1 to 7 or 9 images get span type 0, while a null post, a null image list, or
        // a count of 0, 8 or above 9 leaves the type unchanged. Every post, whether stamped or
        // not, is then appended to data.
        for (Post post : posts) {
            if (post != null && post.getImgUrl() != null) {
                int size = post.getImgUrl().size();

                if (size == 1) {
                    post.setmSpanType(0);
                } else if (size == 2) {
                    post.setmSpanType(0);
                } else if (size == 3) {
                    post.setmSpanType(0);
                } else if (size == 4) {
                    post.setmSpanType(0);
                } else if (size == 5) {
                    post.setmSpanType(0);
                } else if (size == 6) {
                    post.setmSpanType(0);
                } else if (size == 7) {
                    post.setmSpanType(0);
                } else if (size == 9) {
                    post.setmSpanType(0);
                }
            }
        }

        data.addAll(posts);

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
                // Closes the load-more indicator after 800 ms without waiting for the reply;
                // onSuccess and onError also close it.
                refreshLayout.finishLoadMore(800);
            }
        });
        // Starts the refresh animation and fires the refresh listener, so page 0 loads as the
        // screen opens.
        refreshLayout.autoRefresh();
    }

    private void showPop(View v) {

        // The popup and its three click handlers are built once and reused, and the handlers read
        // mPost when clicked, so they act on the post chosen by the latest menu tap.
        if (popupWindow == null) {
            popView = LayoutInflater.from(this).inflate(R.layout.pop_updates_menu, null);
            imgCollect = popView.findViewById(R.id.imgCollect);
            imgZan = popView.findViewById(R.id.imgZan);

            popupWindow = new PopupWindow(popView, DimenUtils.dip2px(this, 253), DimenUtils.dip2px(this, 30));
            //点赞
            popView.findViewById(R.id.item_0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyUtils.sendZan(MyUpdatesActivity.this, imgZan, mPost);
                }
            });
            //评论
            popView.findViewById(R.id.item_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the post to CommentInfoActivity three ways: as model1 in ModelSingle,
                    // as id and comment-count extras, and as a JSON string.
                    ModelSingle.getInstance().setModel1(mPost);

                    startActivity(new Intent(MyUpdatesActivity.this, CommentInfoActivity.class).putExtra("id", mPost.getId()).putExtra("num", "" + mPost.getCommentNum()).putExtra("json", new Gson().toJson(mPost)));

                }
            });
            //收藏
            popView.findViewById(R.id.item_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyUtils.sendCollect(MyUpdatesActivity.this, imgCollect, mPost);
                }
            });

        }
        // the popup is reused, so refresh the like and collect state for the current post
        if (mPost.getIs_collect() == 0) {
            imgCollect.setSelected(false);
        } else if (mPost.getIs_collect() == 1) {
            imgCollect.setSelected(true);
        }
        // As with collect, only 0 and 1 change the icon's selection; any other value leaves it as
        // it was.
        if (mPost.getIs_good() == 0) {
            imgZan.setSelected(false);
        } else if (mPost.getIs_good() == 1) {
            imgZan.setSelected(true);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // With a background drawable set, a touch outside the focusable popup dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!popupWindow.isShowing()) {
            int[] location = new int[2];
            v.findViewById(R.id.btnMenu).getLocationOnScreen(location);
            // Opens the popup to the left of the tapped menu button with top edges aligned, so x
            // is the button's screen x minus the popup width. With the button at x=900 px on a 3x
            // screen, the popup is 759 px wide and opens at x=141.
            popupWindow.showAtLocation((View) findViewById(R.id.btnMenu), Gravity.NO_GRAVITY, location[0] - popupWindow.getWidth(), location[1]);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the row menu button is handled, and its tag holds the row position set in convert.
        switch (v.getId()) {
            case R.id.btnMenu:
                int position = (int) v.getTag();
                mPost = data.get(position);

                showPop(v);
                break;
        }
    }


}
