/*
 * Shows one post in detail: the author's avatar and name, the text, a nine-cell image grid, like
 * and collect toggles, a comment list with nested replies, and a follow button. The post itself
 * comes from the ModelSingle holder, not from the intent. onCreate wires the views first and then
 * starts network loads for the like count, the comments (through the refresh layout's auto
 * refresh) and the follow state. Each request posts form params with OkGo, parses the body as
 * BaseResponse to check for code 200, and only then parses it again into the specific response
 * type. The fields type, mDynamicCommentId and mReceiveUserId hold the current reply target; taps
 * on comments set them, and the send button reads them.
 */
package com.beldevia.colligate.find;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.ImageDisplayActivity;
import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.DeviceUtil;
import com.ixvinor.util.DimenUtils;
import com.ixvinor.util.ProgressUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.chat.UserInfoActivity;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.CommentListResponse;
import com.beldevia.colligate.model.InnerComment;
import com.beldevia.colligate.model.ModelSingle;
import com.beldevia.colligate.model.MyComment;
import com.beldevia.colligate.model.Post;
import com.beldevia.colligate.model.User;
import com.beldevia.colligate.model.UserSearch;
import com.beldevia.colligate.model.UserSearchResponse;
import com.beldevia.colligate.model.UserSingle;
import com.beldevia.colligate.model.Zan;
import com.beldevia.colligate.model.ZanListResponse;
import com.beldevia.colligate.my.CommentInfoActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks through onClick, where a switch on the view id routes the avatar, send,
 * like, collect, comment-info, menu and comment-row taps.
 */
public class PostInfoActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * Assigned only when the intent carries a "data" extra; the init steps in onCreate and every
     * request method read it.
     */
    private Post post;
    private TextView txtNickName;
    private TextView txtContent;
    private ImageView imgZan, imgCollect, avatar;
    private TextView txtZan, txtCommentNum, txtCommentNum2;
    private LinearLayout btnZan, btnCollect, LayoutWhite;
    private LinearLayout btnCommentInfo;

    private ListView listView;
    private CommonAdapter<MyComment> commonAdapter;
    private CommonAdapter<InnerComment> innerCommentAdapter;

    /**
     * Shared progress dialog used by report, delete and editAttention; each call replaces it with
     * a new dialog and dismisses it in both callbacks.
     */
    private Dialog dialog;
    /**
     * Overwritten with the current user's id at the start of each request method that sends it.
     */
    private String userID;
    /**
     * Set to the size of the returned like list and then moved by one on each successful toggle;
     * for example, a list of 4 likes shows 4, and liking makes it 5.
     */
    private int zanSum;//点赞数
    private EditText editComment;
    private ImageView btnSendComment;

    /**
     * Binds post image URLs to grid cells through Glide; a tap opens the full-screen viewer at the
     * tapped index.
     */
    private NineGridImageViewAdapter<String> mAdapter = new NineGridImageViewAdapter<String>() {
        @Override
        protected void onDisplayImage(Context context, ImageView imageView, String s) {
            Glide.with(context)
                    .load(s)
                    .apply(MyApplication.getInstance().bigImageOptions)
                    .into(imageView);
        }

        @Override
        protected ImageView generateImageView(Context context) {
            return super.generateImageView(context);
        }

        @Override
        protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
            // Copied into an ArrayList because putStringArrayListExtra accepts only
            // ArrayList<String>, while the callback supplies a plain List.
            ArrayList<String> postInfoImages = new ArrayList<String>();
            postInfoImages.addAll(list);
            startActivity(new Intent(PostInfoActivity.this, ImageDisplayActivity.class).putStringArrayListExtra("images", postInfoImages).putExtra("index", index));
        }

        @Override
        protected boolean onItemImageLongClick(Context context, ImageView imageView, int index, List<String> list) {
            // Returning true marks the long press as handled, so it never falls through to the
            // click handler.
            return true;
        }
    };

    /**
     * Backing list of the outer comment adapter; getComments refills it in place, so the adapter
     * keeps the same reference.
     */
    private List<MyComment> data = new ArrayList<>();
    /**
     * Reassigned to the nested reply list of whichever row was bound last, so it does not hold the
     * replies of any particular comment.
     */
    private List<InnerComment> innerComments = new ArrayList<>();
    /**
     * Row index read from the tapped view's tag and used to look up data.
     */
    private int position = -1;
    private MyComment selectedComment;

    /**
     * Reply target state. By default it is a direct comment, with no parent comment id, addressed
     * to the post author (set in onCreate); taps change it and sendComments posts it as it stands.
     */
    private String mDynamicCommentId = "";
    private String mReceiveUserId = "";
    private String type = "0";
    /**
     * Read from intent extras with a default of 0. Only 0 and 1 are handled; any other value
     * leaves the icon as laid out and makes a successful toggle change nothing locally.
     */
    private int mIsGood;
    private int mIsCollect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_info);
        // The value of the "data" extra is never read; it only signals that ModelSingle holds a
        // Post to cast.
        if (getIntent().getStringExtra("data") != null) {
            post = (Post) ModelSingle.getInstance().getModel2();
            // Makes a plain comment go to the post author until a tap picks a different receiver.
            mReceiveUserId = post.getUserId();
            mIsGood = getIntent().getIntExtra("isGood", 0);
            mIsCollect = getIntent().getIntExtra("isCollect", 0);
        }
        // Loaded here for the click handlers, which use it to block replying to or following
        // oneself; the request methods fetch the user again from UserSingle.
        user=UserSingle.getInstance().getUser(this);
        initView();
        initBase();
        initGridImages();
        // initList must run before initRefreshLayout, because autoRefresh leads to getComments,
        // which notifies commonAdapter.
        initList();
        getZanList();
        initRefreshLayout();
        initUserFollow();
    }

    private void initGridImages() {
        NineGridImageView<String> mNglContent = findViewById(R.id.ngl_images);
        // A 5dp gap is converted to pixels for the current screen density.
        mNglContent.setGap(DimenUtils.dip2px(this, 5));
        mNglContent.setShowStyle(NineGridImageView.STYLE_GRID);
        mNglContent.setAdapter(mAdapter);
        // The grid lays out the post's URL list using the span type stored on the post.
        mNglContent.setImagesData(post.getImgUrl(), post.getmSpanType());
    }

    private void initView() {
        avatar = findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
        // The author avatar uses the same shared image options as the grid.
        Glide.with(this)
                .applyDefaultRequestOptions(MyApplication.getInstance().bigImageOptions)
                .load(post.getUimgUrl())
                .into(avatar);

        LayoutWhite = findViewById(R.id.LayoutWhite);
        txtNickName = findViewById(R.id.txtNickName);
        txtContent = findViewById(R.id.txtContent);

        imgZan = findViewById(R.id.imgZan);
        btnZan = findViewById(R.id.btnZan);
        imgCollect = findViewById(R.id.imgCollect);
        btnCollect = findViewById(R.id.btnCollect);

        //是否点赞或者收藏
        if (mIsGood == 0) {
            // 0 maps to unselected and 1 to selected; the selected state is what sendZan later
            // flips.
            imgZan.setSelected(false);
        } else if (mIsGood == 1) {
            imgZan.setSelected(true);
        }
        // Same mapping for the collect icon, which sendCollect flips.
        if (mIsCollect == 0) {
            imgCollect.setSelected(false);
        } else if (mIsCollect == 1) {
            imgCollect.setSelected(true);
        }

        btnZan.setOnClickListener(this);
        btnCollect.setOnClickListener(this);
        txtZan = findViewById(R.id.txtZan);
        txtCommentNum = findViewById(R.id.txtCommentNum);
        txtCommentNum2 = findViewById(R.id.txtCommentNum2);
        txtNickName.setText(post.getNickname());
        txtContent.setText(post.getDetail());
        btnCommentInfo = findViewById(R.id.btnCommentInfo);
        btnCommentInfo.setOnClickListener(this);

        editComment = findViewById(R.id.editComment);
        btnSendComment = findViewById(R.id.btnSendComment);
        btnSendComment.setOnClickListener(this);
        // The top-right button goes to onClick, which offers delete to the post's owner and report
        // to anyone else.
        findViewById(R.id.btn_right).setOnClickListener(this);
    }

    /**
     * Assigned in initRefreshLayout; the callbacks of getZanList and getComments stop its
     * indicator.
     */
    RefreshLayout refreshLayout;

    private void initList() {
        listView = findViewById(R.id.list);
        // Binds one top-level comment per row: name, text and time, a reply button, a nested reply
        // list and an avatar.
        commonAdapter = new CommonAdapter<MyComment>(this, data, R.layout.item_comment_list) {
            @Override
            public void convert(ViewHolder holder, MyComment comment) {
                holder.setText(R.id.name, "" + comment.getNickname());
                holder.setText(R.id.details, "" + comment.getDetail());
                holder.setText(R.id.createDate, "" + comment.getCreateTime());
                View btnComment = holder.getConvertView().findViewById(R.id.btnComment);
                btnComment.setOnClickListener(PostInfoActivity.this);
                // The row position is stored as a tag so onClick can fetch data.get(position) for
                // this row.
                btnComment.setTag(holder.getPosition());
                // A row with nested replies gets a new inner adapter on every bind. Otherwise the
                // inner list's adapter is set to null, so a recycled row does not show the replies
                // of an earlier comment.
                if ((comment.getComment() != null && !comment.getComment().equals(""))) {
                    ListView listView = holder.getConvertView().findViewById(R.id.commentInCommentList);
                    innerComments = comment.getComment();
                    innerCommentAdapter = new CommonAdapter<InnerComment>(PostInfoActivity.this, innerComments, R.layout.item_inner_comment_list) {
                        @Override
                        public void convert(ViewHolder holder, InnerComment comment2) {
                            holder.setText(R.id.name1, comment2.getNickname());
                            holder.setText(R.id.name2, comment2.getReceivenickname());
                            holder.setText(R.id.details, comment2.getDetail());
                        }
                    };
                    listView.setAdapter(innerCommentAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped reply is taken from the parent's adapter, which is this
                            // row's own list, not from the innerComments field that later binds
                            // overwrite.
                            InnerComment innerComment = (InnerComment) parent.getAdapter().getItem(position);
                            // Blocked only when a user is loaded and owns the reply. Otherwise
                            // reply mode is set: type "1", the reply's id as the parent, its
                            // author as the receiver, and a hint naming that author.
                            if (user!=null&&innerComment.getUserId().equals(user.getId())) {
                                Toast.makeText(PostInfoActivity.this, "不能回复自己", Toast.LENGTH_SHORT).show();
                            } else {
                                type = "1";
                                mDynamicCommentId = innerComment.getId();
                                mReceiveUserId = innerComment.getUserId();
                                editComment.setHint("回复 " + innerComment.getNickname());
                                DeviceUtil.hideKeyBoard(editComment, PostInfoActivity.this);
                            }
                        }
                    });
                } else {
                    ((ListView) holder.getConvertView().findViewById(R.id.commentInCommentList)).setAdapter(null);
                }

                View item = holder.getConvertView().findViewById(R.id.item);
                item.setOnClickListener(PostInfoActivity.this);
                // Same position tag as the reply button, so a tap on the row body also resolves to
                // data.get(position).
                item.setTag(holder.getPosition());
                ImageView touxiang = holder.getConvertView().findViewById(R.id.touxiang);
                // Falls back to a grey placeholder drawable when the avatar URL is null or empty.
                if (comment.getImgUrl() != null && comment.getImgUrl().length() > 0)
                    Glide.with(PostInfoActivity.this).setDefaultRequestOptions(MyApplication.getInstance().bigImageOptions)
                            .load(comment.getImgUrl())
                            .into(touxiang);
                else
                    Glide.with(PostInfoActivity.this).load(R.drawable.default_img_grey).into(touxiang);
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * Pull to refresh reloads the comments. Load-more is turned off, since getComments always asks
     * for page "0".
     */
    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getComments(false);
            }
        });
        refreshLayout.setEnableLoadMore(false);
        // autoRefresh starts the first comment load and shows the refresh animation.
        refreshLayout.autoRefresh();
    }


    /**
     * Requests the like list for this post. The shown count is the length of the returned list,
     * not a separate total from the server.
     */
    private void getZanList() {
        userID = UserSingle.getInstance().getUser(this).getId();
        OkGo.<String>post("http://api.shop.example/public/api/dynamic/dynamic_good_list")
                .tag(this)
                .params("dynamicId", post.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // A first parse reads only the code and message; the full ZanListResponse
                        // is parsed only when the code is 200.
                        BaseResponse response1 = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (response1.getCode() == 200) {
                            ZanListResponse zanListResponse = new Gson().fromJson(response.body(), ZanListResponse.class);
                            if (zanListResponse.getData() != null) {
                                List<Zan> zans = zanListResponse.getData();
                                zanSum = zans.size();
                                txtZan.setText(zanSum + "");
                            }

                        } else {
                            Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        Toast.makeText(PostInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * Calls a toggle endpoint and mirrors the toggle locally only on code 200. For example, with
     * mIsGood 0 and zanSum 3, the icon becomes selected, mIsGood 1 and zanSum 4.
     */
    private void sendZan() {
        userID = UserSingle.getInstance().getUser(this).getId();
        OkGo.<String>post("http://api.shop.example/public/api/dynamic/dynamic_good_alter")
                .tag(this)
                .params("userId", userID)
                .params("dynamicId", post.getId())
                .execute(new StringCallback() {
                             @Override
                             public void onSuccess(Response<String> response) {
                                 BaseResponse response1 = new Gson().fromJson(response.body(), BaseResponse.class);
                                 if (response1.getCode() == 200) {
                                     if (mIsGood == 0) {
                                         imgZan.setSelected(true);
                                         mIsGood = 1;
                                         zanSum += 1;
                                     } else if (mIsGood == 1) {
                                         imgZan.setSelected(false);
                                         mIsGood = 0;
                                         zanSum -= 1;
                                     }
                                     txtZan.setText(zanSum + "");
                                     // The server's message is shown on both success and failure
                                     // codes.
                                     Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                                 } else {
                                     Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                                 }
                             }

                             @Override
                             public void onError(Response<String> response) {
                                 Toast.makeText(PostInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                             }
                         }

                );
    }


    /**
     * Same toggle flow as sendZan, for the collect flag; no count is kept.
     */
    private void sendCollect() {
        userID = UserSingle.getInstance().getUser(this).getId();
        OkGo.<String>post("http://api.shop.example/public/api/dynamic/dynamic_collect_alter")
                .tag(this)
                .params("userId", userID)
                .params("dynamicId", post.getId())
                .execute(new StringCallback() {
                             @Override
                             public void onSuccess(Response<String> response) {
                                 BaseResponse response1 = new Gson().fromJson(response.body(), BaseResponse.class);
                                 if (response1.getCode() == 200) {
                                     if (mIsCollect == 0) {
                                         imgCollect.setSelected(true);
                                         mIsCollect = 1;
                                     } else if (mIsCollect == 1) {
                                         imgCollect.setSelected(false);
                                         mIsCollect = 0;
                                     }
                                     Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                                 } else {
                                     Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                                 }
                             }

                             @Override
                             public void onError(Response<String> response) {
                                 Toast.makeText(PostInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                             }
                         }

                );
    }

    /**
     * Fetches page "0" of this post's comments. A 200 with a non-empty list replaces the rows and
     * both counters, so 7 comments show "7" and the total line with 7. An empty list leaves the
     * previous rows and counters unchanged.
     */
    private void getComments(boolean more) {

        OkGo.<String>post("http://api.shop.example/public/api/dynamic/dynamic_comment_list")
                .tag(this)
                .params("dynamicId", post.getId())      //评论所有动态的标识
                .params("page", "0")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        BaseResponse response1 = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (response1.getCode() == 200) {
                            CommentListResponse commentListResponse = new Gson().fromJson(response.body(), CommentListResponse.class);
                            if (commentListResponse.getData() != null && commentListResponse.getData().size() > 0) {
                                // Clearing and refilling keeps the same list object the adapter
                                // was built on, so notifyDataSetChanged sees the new rows.
                                data.clear();
                                data.addAll(commentListResponse.getData());
                                commonAdapter.notifyDataSetChanged();
                                txtCommentNum.setText("" + data.size());
                                txtCommentNum2.setText("共" + data.size() + "条评论");
                            }
                        } else {
                            Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        Toast.makeText(PostInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Posts the text with the current reply target fields. They are not reset afterwards, so the
     * next send goes to the same target until another tap changes it.
     */
    private void sendComments(String detail, String type) {
        String userID = UserSingle.getInstance().getUser(this).getId();
        String msg = "正在发送，请稍候";
        // The local dialog is captured by the callback and dismissed on both success and error.
        Dialog dd = ProgressUtil.createDialog(this, msg);
        dd.show();
        OkGo.<String>post("http://api.shop.example/public/api/dynamic/dynamic_comment_add")
                .tag(this)
                .params("userId", userID)         //评论者的标识
                .params("receiveUserId", mReceiveUserId)    //被评论者的标识
                .params("dynamicId", post.getId())          //动态的标识
                .params("type", type)		                //type 1回复  0是直接评论
                .params("dynamicCommentId", mDynamicCommentId)	//回复评论的标识
                .params("detail", detail)           //内容
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dd.dismiss();
                        BaseResponse response1 = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (response1.getCode() == 200) {
                            Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                            editComment.setText("");
                            // Triggers onRefresh, which reloads the list through getComments so
                            // the new comment appears.
                            refreshLayout.autoRefresh();
                        } else {
                            Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dd.dismiss();
                        Toast.makeText(PostInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Current user, loaded in onCreate; may be null, and the click handlers check for that.
     */
    User user;
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                // Does nothing when no user is loaded.
                if (user!=null){
                    final String userID=user.getId();
                    // The post's owner gets a delete confirmation; anyone else gets a report
                    // confirmation. The cancel button only closes the dialog.
                    if (post.getUserId().equals(userID)) {
                        android.support.v7.app.AlertDialog.Builder alter = new android.support.v7.app.AlertDialog.Builder(PostInfoActivity.this);
                        alter.setTitle("删除").setMessage("确定删除该内容？").
                                setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        delete();
                                    }
                                }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                    }
                                });
                        alter.create().show();
                    }else {
                        android.support.v7.app.AlertDialog.Builder alter = new android.support.v7.app.AlertDialog.Builder(PostInfoActivity.this);
                        alter.setTitle("举报").setMessage("确定举报该内容？").
                                setPositiveButton("举报", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        report();
                                    }
                                }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                    }
                                });
                        alter.create().show();
                    }
                }
                break;
            case R.id.avatar:
                // Opens the author's profile by the post's user id.
                startActivity(new Intent(PostInfoActivity.this, UserInfoActivity.class).putExtra("id", post.getUserId()));
                break;
            case R.id.btnSendComment:
                // Trimmed text; blank input shows a toast and sends nothing. type is only ever set
                // to "0" or "1", so one of the two branches always sends.
                String comments = editComment.getText().toString().trim();
                if (comments.length() == 0) {
                    Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (type.equals("1")) {
                        sendComments(comments, type);
                    } else if (type.equals("0")) {
                        sendComments(comments, type);
                    }
                }
                break;
            case R.id.btnZan:
                sendZan();
                break;
            case R.id.btnCollect:
                sendCollect();
                break;
            case R.id.btnCommentInfo:
                // Forwards all of this screen's extras, plus the post as JSON, its id and its
                // comment count as a string.
                startActivity(new Intent(PostInfoActivity.this, CommentInfoActivity.class)
                        .putExtras(getIntent().getExtras())
                        .putExtra("json", new Gson().toJson(post))
                        .putExtra("id", post.getId())
                        .putExtra("num", post.getCommentNum() + "")
                );
                break;
            case R.id.item:
                // The tag was set in convert and indexes data.
                position = (int) v.getTag();
                selectedComment = data.get(position);
                if (user!=null&&selectedComment.getUserId().equals(user.getId())) {
                    Toast.makeText(this, "不能回复自己", Toast.LENGTH_SHORT).show();
                } else {
                    // A tap on the row body switches back to a direct comment on the post: type
                    // "0", no parent id, and the post author as the receiver.
                    type = "0";
                    mDynamicCommentId = "";
                    mReceiveUserId = post.getUserId();
                    editComment.setHint("发表评论");
                    DeviceUtil.hideKeyBoard(editComment, this);

                    // Requests focus for the tapped row so the comment box no longer holds it,
                    // then turns touch-mode focusability off again so the row keeps acting as a
                    // click target.
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();
                    v.setFocusableInTouchMode(false);
                }
                break;
            case R.id.btnComment:
                // The reply button on a top-level comment sets reply mode, with that comment as
                // the parent and its author as the receiver.
                position = (int) v.getTag();
                selectedComment = data.get(position);
                if (user!=null&&selectedComment.getUserId().equals(user.getId())) {
                    Toast.makeText(this, "不能回复自己", Toast.LENGTH_SHORT).show();
                } else {
                    type = "1";
                    mDynamicCommentId = selectedComment.getId();
                    mReceiveUserId = selectedComment.getUserId();
                    editComment.setHint("回复 " + selectedComment.getNickname());
                    DeviceUtil.hideKeyBoard(editComment, this);
                }
                break;
        }
    }

    /**
     * Reports the post with a fixed reason string; the shared dialog covers the request.
     */
    private void report() {
        userID = UserSingle.getInstance().getUser(this).getId();
        dialog = ProgressUtil.createDialog(this, "请求中...");
        dialog.show();
        OkGo.<String>post("http://api.shop.example/public/api/dynamic/dynamic_report")
                .tag(this)
                .params("userId", userID)
                .params("dynamicId", post.getId())
                .params("detail", "敏感问题")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse response1 = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (response1.getCode() == 200) {
                            Toast.makeText(PostInfoActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(PostInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Deletes the post and closes this screen on code 200; any other code keeps it open and shows
     * the message.
     */
    private void delete() {
        userID = UserSingle.getInstance().getUser(this).getId();
        dialog = ProgressUtil.createDialog(this, "请求中...");
        dialog.show();
        OkGo.<String>post("http://api.shop.example/public/api/dynamic/dynamic_del")
                .tag(this)
                .params("userId", userID)
                .params("dynamicId", post.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse response1 = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (response1.getCode() == 200) {
                            Toast.makeText(PostInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(PostInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Its icon shows whether the current user follows the post author; loadUserSearch sets it.
     */
    private ImageView btnAddAttention;

    /**
     * Following oneself is refused with a toast; with no user loaded, a tap does nothing. The
     * initial icon comes from loadUserSearch.
     */
    private void initUserFollow() {
        btnAddAttention = findViewById(R.id.btnAddAttention);
        btnAddAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user!=null){
                    if (user.getId().equals(post.getUserId())){
                        Toast.makeText(PostInfoActivity.this, "自己不能关注自己", Toast.LENGTH_SHORT).show();
                    }else {
                        editAttention();
                    }
                }
            }
        });
        loadUserSearch();
    }

    /**
     * Calls a follow toggle. On success, the icon is not flipped locally; loadUserSearch reloads
     * it from the server.
     */
    private void editAttention() {
        String user_id = UserSingle.getInstance().getUser(this).getId();
        dialog = ProgressUtil.createDialog(this, "请求中...");
        dialog.show();
        OkGo.<String>post("http://api.shop.example/public/api/user/user_fans_alter")
                .tag(this)
                .params("userId", user_id)
                .params("followId", post.getUserId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse response1 = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (response1.getCode() == 200) {
                            Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                            loadUserSearch();
                        } else {
                            Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dialog.dismiss();
                        Toast.makeText(PostInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Asks for the author's record (userId) as seen by the current user (footprintsUserId). The
     * entry whose id equals the author's sets the icon: is_follow 0 shows unfollowed, any other
     * value shows followed. No match leaves the icon unchanged.
     */
    private void loadUserSearch() {
        String user_id = UserSingle.getInstance().getUser(this).getId();
        OkGo.<String>post("http://api.shop.example/public/api/user/user_searh")
                .tag(this)
                .params("userId", post.getUserId())
                .params("footprintsUserId", user_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseResponse response1 = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (response1.getCode() == 200) {
                            UserSearchResponse userSearchResponse = new Gson().fromJson(response.body(), UserSearchResponse.class);
                            if (userSearchResponse.getData() != null) {
                                List<UserSearch> userSearches = userSearchResponse.getData();
                                for (UserSearch userSearch:userSearches) {
                                    if (userSearch.getId().equals(post.getUserId())){
                                        if (userSearch.getIs_follow()==0){
                                            btnAddAttention.setImageResource(R.drawable.user_unfollow);
                                        }else {
                                            btnAddAttention.setImageResource(R.drawable.user_followed);
                                        }
                                    }
                                }
                            }

                        } else {
                            Toast.makeText(PostInfoActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(PostInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
