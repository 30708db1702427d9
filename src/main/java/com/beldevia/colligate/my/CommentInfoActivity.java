/*
 * A screen showing one post's comments, each with its list of replies, plus a box for writing a
 * top-level comment or a reply. Three fields decide what sendComment posts: type ("0" comment, "1"
 * reply), mDynamicCommentId and mReceiveUserId. Touching the blank layout or a comment row
 * switches to a top-level comment addressed to the post's author. Tapping a comment's reply button
 * or one of its replies switches to replying to that author. After a successful send the list
 * reloads from page 0. Comments by the logged-in user cannot be replied to.
 */
package com.beldevia.colligate.my;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.DeviceUtil;
import com.ixvinor.util.ProgressUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.CommentListResponse;
import com.beldevia.colligate.model.InnerComment;
import com.beldevia.colligate.model.MyComment;
import com.beldevia.colligate.model.Post;
import com.beldevia.colligate.model.User;
import com.beldevia.colligate.model.UserSingle;

import java.util.ArrayList;
import java.util.List;

public class CommentInfoActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * Used as dynamicId when listing comments; sending uses post.getId() instead.
     */
    private String postId = "";//帖子id
    private String commentNum;//评论数量
    private User user;
    private EditText editComment;
    private ImageView btnSendComment;
    private LinearLayout LayoutWhite;
    private TextView txtTitle;
    private ListView listView;
    private CommonAdapter<MyComment> commonAdapter;
    private CommonAdapter<InnerComment> innerCommentAdapter;
    private List<MyComment> data = new ArrayList<>();
    private List<InnerComment> innerComments = new ArrayList<>();
    /**
     * Zero-based page sent to the list request: refresh resets it to 0 and each load-more adds 1.
     */
    private int page = 0;
    /**
     * "0" for a top-level comment on the post, "1" for a reply to a comment; read by onClick when
     * sending.
     */
    private String type = "0";
    /**
     * Row index taken from the tapped view's tag; it indexes data.
     */
    private int position = -1;
    private MyComment selectedComment;
    private Post post;

    /**
     * Empty for a top-level comment. For a reply it holds the id of the comment being answered.
     */
    private String mDynamicCommentId = "";//评论id
    /**
     * Starts empty and is filled only by the touch and tap handlers that choose the reply target.
     */
    private String mReceiveUserId = "";//接收者id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        postId = getIntent().getStringExtra("id");
        commentNum = getIntent().getStringExtra("num");
        // The post arrives as JSON in the intent; its id and author id are used when sending.
        post = new Gson().fromJson(getIntent().getStringExtra("json"), Post.class);
        // May be null; each self-reply check tests for null before comparing ids.
        user = UserSingle.getInstance().getUser(this);

        initBase();
        initView();

        // commonAdapter is used only inside the asynchronous response, after initList has created
        // it.
        getComments(false);
        initList();
    }

    private void initView() {
        LayoutWhite = findViewById(R.id.LayoutWhite);
        editComment = findViewById(R.id.editComment);
        txtTitle = findViewById(R.id.txtTitle);
        btnSendComment = findViewById(R.id.btnSendComment);

        btnSendComment.setOnClickListener(this);
        LayoutWhite.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Briefly making the layout focusable and requesting focus pulls focus out of
                // editComment. Turning touch focus off again stops later touches from landing on
                // it.
                LayoutWhite.setFocusable(true);
                LayoutWhite.setFocusableInTouchMode(true);
                LayoutWhite.requestFocus();
                LayoutWhite.setFocusableInTouchMode(false);

                type = "0";
                mDynamicCommentId = "";
                mReceiveUserId = post.getUserId();
                editComment.setHint("发表评论");
                hideKeyBoard(editComment);
                // Returning false leaves the touch unconsumed, so normal touch handling still
                // runs.
                return false;
            }
        });
    }

    /**
     * 评论列表
     */
    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<MyComment>(this, data, R.layout.item_comment_list) {
            @Override
            public void convert(ViewHolder holder, MyComment myComment) {
                holder.setText(R.id.name, "" + myComment.getNickname());
                holder.setText(R.id.details, "" + myComment.getDetail());
                holder.setText(R.id.createDate, "" + myComment.getCreateTime());

                // The row position is stored as a tag so onClick can find the comment in data.
                // Both buttons share the activity's click handler.
                View btnComment = holder.getConvertView().findViewById(R.id.btnComment);
                btnComment.setOnClickListener(CommentInfoActivity.this);
                btnComment.setTag(holder.getPosition());

                View item = holder.getConvertView().findViewById(R.id.item);
                item.setOnClickListener(CommentInfoActivity.this);
                item.setTag(holder.getPosition());

                if (myComment.getComment() != null && !myComment.getComment().equals("")) {
                    ListView listView = holder.getConvertView().findViewById(R.id.commentInCommentList);

                    // Each bound row builds its own inner adapter over that comment's replies. The
                    // two fields only keep the most recently bound row's list and adapter.
                    innerComments = myComment.getComment();
                    innerCommentAdapter = new CommonAdapter<InnerComment>(CommentInfoActivity.this, innerComments, R.layout.item_inner_comment_list) {
                        @Override
                        public void convert(ViewHolder holder, InnerComment innerComment) {
                            holder.setText(R.id.name1, innerComment.getNickname());
                            holder.setText(R.id.name2, innerComment.getReceivenickname());
                            holder.setText(R.id.details, innerComment.getDetail());
                        }
                    };
                    listView.setAdapter(innerCommentAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                            InnerComment comment = (InnerComment) adapterView.getAdapter().getItem(index);
                            // The same self-reply guard as for top-level comments, applied to the
                            // reply's author.
                            if (user != null &&
                                    comment.getUserId().equals(user.getId())) {
                                Toast.makeText(CommentInfoActivity.this, "不能回复自己", Toast.LENGTH_SHORT).show();
                            } else {
                                // A reply to a reply is sent as type "1" with that reply's id and
                                // author, so it names the reply rather than the top comment.
                                type = "1";
                                mDynamicCommentId = comment.getId();
                                mReceiveUserId = comment.getUserId();
                                editComment.setHint("回复 " + comment.getNickname());
                                showKeyBoard(editComment);
                            }
                        }
                    });
                } else {
                    ((ListView) holder.getConvertView().findViewById(R.id.commentInCommentList)).setAdapter(null);
                }

                ImageView touxiang = holder.getConvertView().findViewById(R.id.touxiang);
                // The avatar is loaded only when the URL is non-empty; otherwise Glide is not
                // called for this row.
                if (myComment.getImgUrl() != null && myComment.getImgUrl().length() > 0) {
                    Glide.with(CommentInfoActivity.this)
                            .setDefaultRequestOptions(MyApplication.getInstance().bigImageOptions)
                            .load(myComment.getImgUrl())
                            .into(touxiang);
                }
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * 打开键盘
     */
    public static void showKeyBoard(EditText edit) {
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The field is focused first because the soft keyboard opens for the focused view.
            edit.requestFocus();
            imm.showSoftInput(edit, 0);
        }
    }

    /**
     * 关闭键盘
     */
    public static void hideKeyBoard(EditText edit) {
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard through the field's window token; the call does not move focus.
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    /**
     * 获取评论列表（包含二级回复）
     */
    private void getComments(boolean isLoadMore) {
        // Example: a refresh sends page 0; two load-more calls after it send pages 1 and 2.
        if (isLoadMore) {
            page++;
        } else {
            page = 0;
        }

        // The progress dialog is dismissed in both the success and the error callback.
        final Dialog dialog = ProgressUtil.createDialog(this, "正在获取评论列表");
        dialog.show();

        OkGo.<String>post("http://app.backend.example/public/api/dynamic/dynamic_comment_list")
                .tag(this)
                .params("page", page)
                .params("dynamicId", postId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            CommentListResponse result = new Gson().fromJson(response.body(), CommentListResponse.class);
                            // An empty or null page leaves data, the title and the list unchanged,
                            // even on a refresh.
                            if (result.getData() != null && result.getData().size() > 0) {
                                if (isLoadMore) {
                                    data.addAll(result.getData());
                                } else {
                                    // A refresh replaces the whole list; load-more appends to what
                                    // is already shown.
                                    data.clear();
                                    data.addAll(result.getData());
                                }
                                // The title counts comments loaded so far, not a server total:
                                // loading 10 and then 5 shows 15.
                                txtTitle.setText((data.size()) + "条评论");
                                commonAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(CommentInfoActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dialog.dismiss();
                        Toast.makeText(CommentInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 发送评论
     */
    private void sendComment(String comments, String type) {
        // The type parameter shadows the field, but the receiver and comment id still come from
        // the fields set by the tap handlers.
        String userID = UserSingle.getInstance().getUser(this).getId();
        final Dialog dialog = ProgressUtil.createDialog(this, "正在发送，请稍候");
        dialog.show();
        OkGo.<String>post("http://app.backend.example/public/api/dynamic/dynamic_comment_add")
                .tag(this)
                .params("userId", userID)//登录用户id
                .params("receiveUserId", mReceiveUserId)//接收者id
                .params("dynamicId", post.getId())//动态id
                .params("type", type)//类型，0：动态评论，1：评论的评论
                .params("dynamicCommentId", mDynamicCommentId)//动态评论id
                .params("detail", comments)//内容
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            Toast.makeText(CommentInfoActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                            editComment.setText("");
                            // After sending, the list reloads from page 0. The reply target and
                            // type stay as they were, so the next send goes to the same place.
                            getComments(false);
                        } else {
                            Toast.makeText(CommentInfoActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dialog.dismiss();
                        Toast.makeText(CommentInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendComment:
                String comment = editComment.getText().toString().trim();
                // Text that is empty after trimming is rejected before any request is made.
                if (comment.length() == 0) {
                    Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only "0" and "1" lead to a send; any other type value sends nothing.
                if (type.equals("1")) {
                    sendComment(comment, type);
                } else if (type.equals("0")) {
                    sendComment(comment, type);
                }
                break;
            case R.id.item:
                // The tag set in convert gives the row position, which indexes data directly.
                position = (int) v.getTag();
                selectedComment = data.get(position);
                if (user != null &&
                        selectedComment.getUserId().equals(user.getId())) {
                    Toast.makeText(CommentInfoActivity.this, "不能回复自己", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tapping a row resets to a top-level comment on the post and closes the keyboard.
                // The focus steps then move focus onto the row.
                type = "0";
                mDynamicCommentId = "";
                mReceiveUserId = post.getUserId();
                editComment.setHint("发表评论");
                hideKeyBoard(editComment);
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                v.setFocusableInTouchMode(false);
                break;
            case R.id.btnComment:
                position = (int) v.getTag();
                selectedComment = data.get(position);
                if (user != null &&
                        selectedComment.getUserId().equals(user.getId())) {
                    Toast.makeText(CommentInfoActivity.this, "不能回复自己", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reply button targets the tapped comment: its id becomes dynamicCommentId and
                // its author becomes the receiver.
                type = "1";
                mDynamicCommentId = selectedComment.getId();
                mReceiveUserId = selectedComment.getUserId();
                editComment.setHint("回复 " + selectedComment.getNickname());
                showKeyBoard(editComment);
                break;
        }

    }


}
