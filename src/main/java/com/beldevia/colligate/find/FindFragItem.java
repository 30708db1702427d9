/*
 * Shows a paged, pull-to-refresh list of posts fetched from a remote list endpoint, each row with
 * a nine-grid of images, an avatar, a name, text and a date. onCreateView inflates the layout once
 * and wires the adapter and the refresh layout, and autoRefresh then triggers the first
 * getUpdates(false). Load-more calls getUpdates(true). Parsed posts go through addAll into the
 * shared data list behind the adapter, and page is rolled back when a load-more fails or returns
 * nothing. Menu buttons route to onClick, which records the tapped post in mPost and opens a
 * reused popup with like, detail and collect actions.
 */
package com.beldevia.colligate.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixvinor.ImageDisplayActivity;
import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.DimenUtils;
import com.ixvinor.util.StringUtil;
import com.bumptech.glide.Glide;
import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.google.gson.Gson;
import com.jaeger.ninegridimageview.ItemImageClickListener;
import com.jaeger.ninegridimageview.ItemImageLongClickListener;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.Utils.MyUtils;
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

public class FindFragItem extends Fragment implements ScrollableHelper.ScrollableContainer, View.OnClickListener {
    private String tag = getClass().getName();
    private View rootView;

    private ListView listView;

    private CommonAdapter<Post> commonAdapter;
    /**
     * Backing list for commonAdapter. Rows look up posts by the index stored in their button tags,
     * so an index stays valid only until the list is replaced and notifyDataSetChanged runs.
     */
    private List<Post> data = new ArrayList<>();
    RefreshLayout refreshLayout;
    /**
     * When it is -1 the follow_type parameter is left out of the request. Otherwise it is sent,
     * including the default 0, so it must be set before the first autoRefresh fires.
     */
    public int follow_type;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        // Reuse the inflated view and detach it from any previous parent
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_find_item, null);
            initView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        initList();
        initRefreshLayout();
    }

    private void initList() {
        listView = rootView.findViewById(R.id.list);

        // convert runs for every row bind, including recycled rows, so every listener and tag is
        // reset here instead of once per view.
        commonAdapter = new CommonAdapter<Post>(getActivity(), data, R.layout.item_post) {
            @Override
            public void convert(ViewHolder holder, Post model) {
                NineGridImageView<String> mNglContent = ((NineGridImageView) holder.getConvertView().findViewById(R.id.ngl_images));
                // All rows share the single mAdapter field, which is created with the fragment and
                // so is already set when the first row binds.
                mNglContent.setAdapter(mAdapter);
                mNglContent.setItemImageClickListener(new ItemImageClickListener<String>() {
                    @Override
                    public void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
                        Log.d("onItemImageClick", list.get(index));
                    }
                });
                mNglContent.setItemImageLongClickListener(new ItemImageLongClickListener<String>() {
                    @Override
                    public boolean onItemImageLongClick(Context context, ImageView imageView, int index, List<String> list) {
                        Log.d("onItemImageLongClick", list.get(index));
                        return true;
                    }
                });
                    // The span type passed here was assigned to the post by addAll when the page
                    // arrived.
                    mNglContent.setImagesData(model.getImgUrl(), model.getmSpanType());


                ImageView btnMenu = (ImageView) holder.getView(R.id.btnMenu);
                btnMenu.setOnClickListener(FindFragItem.this);
                // The position is rewritten on every bind because recycled views carry the tag of
                // their previous row. onClick reads it back to find the post in data.
                btnMenu.setTag(holder.getPosition());

                View btnItem = holder.getView(R.id.btnItem);
                btnItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        Post item = data.get(position);
                        // The post is passed through ModelSingle. Only its like and collect flags
                        // travel as intent extras.
                        ModelSingle.getInstance().setModel2(item);
                        startActivity(new Intent(getActivity(), PostInfoActivity.class)
                                .putExtra("data", "data")
                                .putExtra("isGood", item.getIs_good())
                                .putExtra("isCollect", item.getIs_collect()));
                    }
                });
                btnItem.setTag(holder.getPosition());

                holder.setText(R.id.name, StringUtil.isNull(model.getNickname(), ""));
                holder.setText(R.id.content, StringUtil.isNull(model.getDetail(), ""));
                holder.setText(R.id.date, StringUtil.isNull(model.getCreateTime(), ""));

                ImageView avatar = holder.getConvertView().findViewById(R.id.avatar);
                Glide.with(getActivity()).load(model.getUimgUrl()).apply(MyApplication.getInstance().bigImageOptions).into(avatar);
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * Loads each grid image with Glide. A tap opens ImageDisplayActivity at the tapped index. The
     * list is copied into an ArrayList because putStringArrayListExtra accepts only that type.
     */
    private NineGridImageViewAdapter<String> mAdapter = new NineGridImageViewAdapter<String>() {
        @Override
        protected void onDisplayImage(Context context, ImageView imageView, String s) {
            Glide.with(context).load(s).apply(MyApplication.getInstance().bigImageOptions).into(imageView);
        }

        @Override
        protected ImageView generateImageView(Context context) {
            return super.generateImageView(context);
        }

        @Override
        protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
            ArrayList<String> paths = new ArrayList<>();
            paths.addAll(list);
            startActivity(new Intent(getActivity(), ImageDisplayActivity.class)
                    .putStringArrayListExtra("images", paths)
                    .putExtra("index", index));
        }

        @Override
        protected boolean onItemImageLongClick(Context context, ImageView imageView, int index, List<String> list) {
            return true;
        }
    };

    /**
     * Zero-based page of the last request. It goes up by one per load-more and resets to 0 on
     * refresh.
     */
    private int page = 0;

    /**
     * Computes the page first, then posts userId, page and an optional follow_type. If a load-more
     * finds no data or fails, it undoes its increment. Example: at page 2 a load-more requests 3
     * and gets an empty list, so page returns to 2 and the next load-more asks for 3 again.
     */
    private void getUpdates(final boolean more) {
        if (more) {
            page = page + 1;
        } else {
            page = 0;
        }
        String user_id = UserSingle.getInstance().getUser(getActivity()).getId();
        HttpParams params = new HttpParams();
        params.put("userId", user_id);
        params.put("page", page + "");
        if (follow_type != -1) {
            params.put("follow_type", follow_type + "");
        }
        // Tagging the request with this lets onDestroy cancel it through cancelTag.
        OkGo.<String>post("https://api.shop.example/public/api/dynamic/dynamic_list")//
                .tag(this)//
                .params(params)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both indicators are stopped because this callback cannot tell whether a
                        // refresh or a load-more started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // The body is parsed twice. BaseResponse supplies the code and message,
                        // and only a code of 200 leads to the full PostListResponse parse.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            PostListResponse result = new Gson().fromJson(response.body(), PostListResponse.class);
                            // On a refresh that returns no posts, data is not cleared, so the
                            // previous rows stay on screen.
                            if (result.getData() != null && result.getData().size() > 0) {
                                if (more) {
                                    addAll(result.getData());
                                } else {
                                    data.clear();
                                    addAll(result.getData());
                                }
                                commonAdapter.notifyDataSetChanged();
                            } else if (more) {
                                page = page - 1;
                            }
                        } else {
                            if (more) {
                                page = page - 1;
                            }
                            // The server message is concatenated with an empty string, so a null
                            // message is shown as the text "null" instead of throwing.
                            Toast.makeText(getActivity(), base.getMessage() + "", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (more) {
                            page = page - 1;
                        }
                        Toast.makeText(getActivity(), R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Every non-null post gets span type 0 whatever its image count. Null entries are skipped for
     * that step but are still appended to data with the rest of the list.
     */
    private void addAll(List<Post> data1) {
        for (Post post : data1) {
            if (post != null) {
                if (post.getImgUrl() != null) {
                    int s = post.getImgUrl().size();
                    if (s == 1 || s == 2 || s == 3 || s == 4 || s == 6 || s == 9) {
                        post.setmSpanType(0);
                    } else if (s == 5 || s == 7) {
                        post.setmSpanType(0);
                    }
                } else {
                    post.setmSpanType(0);
                }
            }
        }
        data.addAll(data1);
    }

    private void initRefreshLayout() {
        // Listeners are attached before autoRefresh, which invokes onRefresh and so performs the
        // first getUpdates(false).
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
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
            }
        });
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with this fragment, so no callback reaches refreshLayout or
        // the adapter after destruction.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    /**
     * onClick sets this before showPop. The popup listeners read the field when they are tapped,
     * so they always act on the most recently tapped post, even though they were created only
     * once.
     */
    private Post mPost;

    private View popView;
    private PopupWindow popupWindow;

    private ImageView imgCollect, imgZan;

    private void showPop(final View v) {
        // The popup, its views and its listeners are built on the first call only and reused
        // afterwards.
        if (popupWindow == null) {
            popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_updates_menu, null);
            imgCollect = popView.findViewById(R.id.imgCollect);
            imgZan = popView.findViewById(R.id.imgZan);
            // The fixed 253 × 30 dp size is converted to pixels. getWidth later returns this pixel
            // width for positioning.
            popupWindow = new PopupWindow(popView, DimenUtils.dip2px(getActivity(), 253), DimenUtils.dip2px(getActivity(), 30));
            popView.findViewById(R.id.item_0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyUtils.sendZan(getActivity(), imgZan, mPost);
                }
            });
            popView.findViewById(R.id.item_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Post item = mPost;
                    ModelSingle.getInstance().setModel2(item);
                    startActivity(new Intent(getActivity(), PostInfoActivity.class)
                            .putExtra("data", "data")
                            .putExtra("isGood", item.getIs_good())
                            .putExtra("isCollect", item.getIs_collect()));
                }
            });
            popView.findViewById(R.id.item_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyUtils.sendCollect(getActivity(), imgCollect, mPost);
                }
            });
        }
        // The icons are re-synced on every show because the popup is shared between posts. A flag
        // value other than 0 or 1 keeps the previous post's state.
        if (mPost.getIs_collect() == 0) {
            imgCollect.setSelected(false);
        } else if (mPost.getIs_collect() == 1) {
            imgCollect.setSelected(true);
        }
        if (mPost.getIs_good() == 0) {
            imgZan.setSelected(false);
        } else if (mPost.getIs_good() == 1) {
            imgZan.setSelected(true);
        }

        // Focusable, outside-touchable and a non-null background together let a tap outside close
        // the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // 设置位图的背景, 是popupWindow的背景, 主要是为了点击空白的时候, 能够顺利的隐藏弹出的窗口
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Opens the popup to the left of the button, with its top level with the button's top.
        // Example: a button at screen x 900 px with a 759 px popup, which is 253 dp at density 3,
        // gives x = 141.
        if (!popupWindow.isShowing()) {
            int[] location = new int[2];
            // v is the menu button itself, and findViewById on a view returns that view when its
            // own id matches.
            v.findViewById(R.id.btnMenu).getLocationOnScreen(location);
            popupWindow.showAtLocation((View) v.findViewById(R.id.btnMenu), Gravity.NO_GRAVITY, location[0] - popupWindow.getWidth(), location[1]);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the row menu button is registered with this listener, so it is the only id handled.
        switch (v.getId()) {
            case R.id.btnMenu:
                int position = (int) v.getTag();
                mPost = data.get(position);

                showPop(v);
                break;
        }
    }
}
