/*
 * Shows another user's profile: a header with avatar, blurred background and follow, fan and like
 * counts, a list of that user's posts, a follow toggle and a private-chat button. onCreate reads
 * the profile owner's id from the "id" intent extra and starts separate OkGo POST requests, each
 * tagged with the activity. load fills the header, getUpdates fills the shared data list behind
 * the ListView adapter, and loadUserSearch sets the follow icon. initView and initList must bind
 * the views and the adapter before those callbacks write into them. A row's menu button stores the
 * post in mPost, and showPop and its popup listeners read it from there.
 */
package com.beldevia.colligate.chat;

import android.app.Dialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.ImageDisplayActivity;
import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.DimenUtils;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.Utils.MyUtils;
import com.beldevia.colligate.find.PostInfoActivity;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.ModelSingle;
import com.beldevia.colligate.model.Post;
import com.beldevia.colligate.model.PostListResponse;
import com.beldevia.colligate.model.User;
import com.beldevia.colligate.model.UserListResponse;
import com.beldevia.colligate.model.UserSearch;
import com.beldevia.colligate.model.UserSearchResponse;
import com.beldevia.colligate.model.UserSingle;
import com.beldevia.colligate.my.CommentInfoActivity;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class UserInfoActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Backing list for commonAdapter; the integer tags on row views index into it, so it must only
     * be changed together with notifyDataSetChanged.
     */
    private List<Post> data=new ArrayList<>();
    /**
     * Created in initList; getUpdates calls notifyDataSetChanged on it, so initList has to run
     * before any posts response is handled.
     */
    private CommonAdapter<Post> commonAdapter;
    ListView listView;
    ImageView btnAddAttention;
    /**
     * Zero-based page index sent to the posts endpoint: a refresh resets it to 0, and a load-more
     * increments it before the request.
     */
    private int page = 0;
    /**
     * Reassigned on every row bind, so it holds the grid of whichever row was bound last, not of a
     * particular post.
     */
    private NineGridImageView imageGrid;
    private NineGridImageViewAdapter<String> adapter;
    private TextView btnSendMail;
    /**
     * Id of the profile being viewed. It is compared with the logged-in user's id to hide the chat
     * button and to block following oneself.
     */
    private String userId;
    private RequestOptions requestOptions;
    /**
     * nickname and imgUrl stay null until load succeeds; the chat button and the avatar viewer
     * read them.
     */
    private String nickname;
    ImageView imgZan,imgCollect;
    private PopupWindow popupWindow;
    private View popView;
    private Dialog dialog;
    ImageView imgBackground,imgTouxiang;
    private String imgUrl;
    TextView txtFollowNum,txtFansNum,txtZanNum,title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info2);
        // Shared options for avatar loads: fit-center scaling, with the same grey drawable as
        // placeholder and as error image.
        requestOptions = new RequestOptions();
        requestOptions .fitCenter();
        requestOptions.placeholder(R.drawable.default_img_grey);
        requestOptions  .error(R.drawable.default_img_grey);

        // The "id" extra must be set before any request is built, because every request below
        // sends it as userId.
        userId = getIntent().getStringExtra("id");
        initBase();
        // Requested after initBase, so this translucent setting is the last status bar change made
        // here.
        StatusBarCompat.setTranslucent(getWindow(), true);

        initView();
        load();
        // initList creates the adapter that the getUpdates callback refreshes, so it stays ahead
        // of that call.
        initList();
        getUpdates(false);

        initUserFollow();

    }

    private void initView() {
        imgBackground=findViewById(R.id.imgBackground);
        btnSendMail=findViewById(R.id.btnSendMail);
        txtFollowNum = findViewById(R.id.txtFollowNum);
        txtFansNum = findViewById(R.id.txtFansNum);
        txtZanNum = findViewById(R.id.txtZanNum);
        title=findViewById(R.id.title);
        imgTouxiang=findViewById(R.id.imgTouxiang);
        imgTouxiang.setOnClickListener(this);
        btnSendMail.setOnClickListener(this);

        // The chat button shows only when someone is logged in and the profile is not theirs. For
        // example, a logged-in user with id "7" viewing userId "7" sees it hidden, and a
        // logged-out viewer never sees it.
        User my_user = UserSingle.getInstance().getUser(this);
        if(my_user != null){
            if(!my_user.getId().equals(userId)){
                btnSendMail.setVisibility(View.VISIBLE);
            }else {
                btnSendMail.setVisibility(View.GONE);
            }
        }else {
            btnSendMail.setVisibility(View.GONE);
        }

    }


    private void initList() {
        listView = findViewById(R.id.list);
        // CommonAdapter calls convert for each visible row, and it binds the post at that row.
        commonAdapter = new CommonAdapter<Post>(this, data, R.layout.item_post) {

            @Override
            public void convert(ViewHolder holder, final Post myUpdates) {

                // A null field leaves that text view untouched; "" + value turns non-null values
                // into strings.
                if (myUpdates.getNickname() != null) {
                    holder.setText(R.id.name, "" + myUpdates.getNickname());
                }
                if (myUpdates.getDetail() != null) {
                    holder.setText(R.id.content, "" + myUpdates.getDetail());
                }
                if (myUpdates.getCreateTime() != null) {
                    holder.setText(R.id.date, "" + myUpdates.getCreateTime());
                }

                ImageView btnMenu = holder.getConvertView().findViewById(R.id.btnMenu);
                btnMenu.setOnClickListener(UserInfoActivity.this);
                // The row position in the tag lets the activity-wide onClick find the clicked post
                // in data under the btnMenu case.
                btnMenu.setTag(holder.getPosition());

                View btnItem = holder.getConvertView().findViewById(R.id.btnItem);

                btnItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is read when the click happens, so the setTag below the listener
                        // is already in place by then.
                        int position = (int) v.getTag();
                        final Post item=data.get(position);
                        // The full Post goes to PostInfoActivity through the ModelSingle holder,
                        // not the intent; the intent only carries the like and collect flags.
                        ModelSingle.getInstance().setModel2(item);

                        startActivity(new Intent(UserInfoActivity.this, PostInfoActivity.class).
                                putExtra("data", "data").
                                putExtra("isGood",item.getIs_good()).
                                putExtra("isCollect",item.getIs_collect()));
                    }
                });
                btnItem.setTag(holder.getPosition());

                ImageView touxiang = holder.getConvertView().findViewById(R.id.avatar);

                // The avatar is loaded only for a non-empty URL; otherwise no Glide request is
                // made for this view.
                if (myUpdates.getUimgUrl() != null && myUpdates.getUimgUrl().length() > 0) {
                    Glide.with(UserInfoActivity.this).setDefaultRequestOptions(requestOptions).load(myUpdates.getUimgUrl()).into(touxiang);
                }
                imageGrid = holder.getConvertView().findViewById(R.id.ngl_images);
                final List<String> photoList = myUpdates.getImgUrl();

                // A new grid adapter is built on every bind so that its click handler opens the
                // viewer with this row's image list.
                adapter = new NineGridImageViewAdapter<String>() {

                    @Override
                    protected void onDisplayImage(Context context, ImageView imageView, String s) {
                        Glide.with(UserInfoActivity.this).load(s).apply(MyApplication.getInstance().bigImageOptions).into(imageView);
                    }

                    @Override
                    protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
                        // The grid hands over a List, and putStringArrayListExtra needs an
                        // ArrayList, so the URLs are copied into one.
                        ArrayList<String> path = new ArrayList<>();
                        path.addAll(list);
                        startActivity(new Intent(UserInfoActivity.this, ImageDisplayActivity.class).putStringArrayListExtra("images", path).putExtra("index", index));
                    }
                };
                imageGrid.setAdapter(adapter);
                imageGrid.setImagesData(photoList);


            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * The post whose menu was opened most recently, set in onClick before showPop runs.
     */
    Post mPost;

    /**
     * Builds the popup and its views once, on first use. Its three listeners read mPost when
     * tapped, so each one acts on the post chosen last, not the one it was first built for.
     */
    private void showPop(View v) {
        if (popupWindow == null) {
            popView = LayoutInflater.from(this).inflate(R.layout.pop_updates_menu, null);
            imgCollect = popView.findViewById(R.id.imgCollect);
            imgZan = popView.findViewById(R.id.imgZan);

            // Popup size is 253 by 30 dp, turned into pixels for the current screen density.
            popupWindow = new PopupWindow(popView, DimenUtils.dip2px(this, 253), DimenUtils.dip2px(this, 30));
            popView.findViewById(R.id.item_0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyUtils.sendZan(UserInfoActivity.this,imgZan,mPost);
                }
            });
            popView.findViewById(R.id.item_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ModelSingle.getInstance().setModel1(mPost);
                    startActivity(new Intent(UserInfoActivity.this,CommentInfoActivity.class)
                            .putExtra("json", new Gson().toJson(mPost))
                            .putExtra("id", mPost.getId())
                            .putExtra("num", "" + mPost.getCommentNum()));
                }
            });
            popView.findViewById(R.id.item_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyUtils.sendCollect(UserInfoActivity.this, imgCollect, mPost);
                }
            });
        }
        // The icons follow the post's flags; a value other than 0 or 1 leaves the icon in whatever
        // state the last shown post left it.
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

        // Being focusable, touchable outside and having a non-null background together let a tap
        // outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!popupWindow.isShowing()) {
            // Subtracting the popup width places its right edge against the menu button's left
            // edge. For example, a button at x = 900 px with a 759 px popup (253 dp at density 3)
            // gives a popup that starts at x = 141 px, level with the button's top.
            int[] location = new int[2];
            v.findViewById(R.id.btnMenu).getLocationOnScreen(location);
            popupWindow.showAtLocation((View) findViewById(R.id.btnMenu), Gravity.NO_GRAVITY, location[0] - popupWindow.getWidth(), location[1]);
        }
    }



    /**
     * Fetches the profile owner's record and fills the header from the first user in the returned
     * list.
     */
    private void load() {
        PostRequest<String> request = OkGo.<String>post("http://app.service.example/public/api/user/user_searh").tag(this);
        request.params("userId", userId);
        request.execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                // The body is first read as BaseResponse to check the code, and only then parsed
                // again as the typed response.
                BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                if (base.getCode() == 200) {
                    UserListResponse result=new Gson().fromJson(response.body(), UserListResponse.class);
                    // An empty or missing list leaves the header untouched without any message.
                    if (result.getData() != null && result.getData().size() > 0) {
                        List<User> list=result.getData();
                        nickname=list.get(0).getNickname();
                        imgUrl=list.get(0).getImgUrl();
                        int fansNum=list.get(0).getFansNum();
                        int followNum=list.get(0).getFollowNum();
                        int goodNum=list.get(0).getGoodNum();
                        txtFollowNum.setText(""+followNum);
                        txtFansNum.setText(""+fansNum);
                        txtZanNum.setText(""+goodNum);
                        title.setText(nickname);

                        // 头像，背景为其模糊图
                        if (imgUrl != null && imgUrl.length() > 0) {
                            Glide.with(UserInfoActivity.this).setDefaultRequestOptions(requestOptions).load(imgUrl).into(imgTouxiang);
                            // The same image is drawn blurred as the background, with 130 passed
                            // to BlurTransformation as the blur radius.
                            Glide.with(UserInfoActivity.this).load(imgUrl). apply( RequestOptions.bitmapTransform(new BlurTransformation(130))).into(imgBackground);
                        }
                    }

                }else {
                    Toast.makeText(UserInfoActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }


            @Override
            public void onError(Response<String> response) {
                // Network or server failures show the generic error string, not a server message.
                Toast.makeText(UserInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * With more set to true it loads the next page and appends it; with false it reloads page 0
     * and replaces the list.
     */
    private void getUpdates(final boolean more) {

        if (more) {
            page++;
        } else {
            page = 0;
        }
        User my_user = UserSingle.getInstance().getUser(this);

        PostRequest<String> request = OkGo.<String>post("http://app.service.example/public/api/dynamic/oneself_dynamic_list").tag(this);
        String my_userId = my_user != null ? my_user.getId() : null;
        // The posts are fetched for the profile owner (userId), not for the logged-in viewer.
        request.params("userId", userId);
        request.params("page", page);

        request.execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);

                if (base.getCode() == 200) {
                    PostListResponse result = new Gson().fromJson(response.body(), PostListResponse.class);
                    // A null or empty page changes nothing. A refresh that returns no posts keeps
                    // the old rows, and after a load-more the incremented page index is kept.
                    if (result.getData() != null && result.getData().size() > 0) {
                        if (more) {
                            data.addAll(result.getData());
                        } else {
                            data.clear();
                            data.addAll(result.getData());
                        }
                        commonAdapter.notifyDataSetChanged();

                    }
                }else {
                    Toast.makeText(UserInfoActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }


            @Override
            public void onError(Response<String> response) {
                Toast.makeText(UserInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
            }
        });
    }



        /**
         * One handler covers the avatar, the chat button and every row's menu button, which is why
         * the menu button's position is carried in its tag.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                case R.id.imgTouxiang:
                    // The full-screen viewer opens only after load has set a non-empty avatar URL;
                    // before that a tap does nothing.
                    if (!StringUtil.isEmpty(imgUrl)) {

                        ArrayList<String> paths=new ArrayList<>();
                        paths.add(imgUrl);
                        startActivity(new Intent(this, ImageDisplayActivity.class).putStringArrayListExtra("images",paths));
                    }
                    break;

                case R.id.btnSendMail:
                    // The private chat starts only when the RongIM instance is available, using
                    // the profile id and the loaded nickname.
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(this, "" + userId, "" + nickname);
                    }
                    break;
                case R.id.btnMenu:
                    // The tag is the row position stored in convert, so mPost is the post of the
                    // tapped row.
                    int position = (int) v.getTag();
                    mPost=data.get(position);
                    showPop(v);

                    break;

                default:
                    break;
            }
        }
    /**
     * Wires the follow button, then asks the server for the current follow state so the icon is
     * right on first display.
     */
    private void initUserFollow() {
        btnAddAttention = findViewById(R.id.btnAddAttention);
        btnAddAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = UserSingle.getInstance().getUser(UserInfoActivity.this);
                // When nobody is logged in, the tap does nothing; tapping one's own profile only
                // shows a toast.
                if(user != null){
                    if(user.getId().equals(userId)){
                        Toast.makeText(UserInfoActivity.this,"自己不能关注自己",Toast.LENGTH_SHORT).show();
                    }else {
                        editAttention();
                    }
                }
            }
        });
        loadUserSearch();
    }

    /**
     * Sends a follow change for the viewer towards the profile owner, with a modal progress dialog
     * shown while it runs.
     */
    private void editAttention() {
        dialog = ProgressUtil.createDialog(this,"请求中...");
        dialog.show();
        // Only called from the follow listener after its null check, so a logged-in user is
        // present here.
        String user_id = UserSingle.getInstance().getUser(this).getId();
        PostRequest<String> request = OkGo.<String>post("http://app.service.example/public/api/user/user_fans_alter").tag(this);
        request.params("userId",user_id);
        request.params("followId",userId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The dialog is closed on both success and error, so a failed request does not
                // leave it on screen.
                dialog.dismiss();
                BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                if (base.getCode() == 200) {
                  Toast.makeText(UserInfoActivity.this,""+base.getMessage(),Toast.LENGTH_SHORT).show();
                    // The icon is not flipped locally; it is read back from the server so it shows
                    // the state the server stored.
                    loadUserSearch();
                }else {
                    Toast.makeText(UserInfoActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dialog.dismiss();
                Toast.makeText(UserInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Queries the user search endpoint with the profile id and the viewer's id as
     * footprintsUserId; when logged out, that second value is null.
     */
    private void loadUserSearch() {
        User my_user = UserSingle.getInstance().getUser(this);
        String user_id = my_user != null ? my_user.getId() : null;
        PostRequest<String> request = OkGo.<String>post("http://app.service.example/public/api/user/user_searh").tag(this);
        request.params("userId",userId);
        request.params("footprintsUserId",user_id);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);

                if (base.getCode() == 200) {
                    UserSearchResponse result=new Gson().fromJson(response.body(), UserSearchResponse.class);

                    if (result.getData() != null) {
                        // Only the entry whose id matches the profile owner changes the icon:
                        // is_follow 0 shows the unfollow image and any other value shows the
                        // followed one. If no entry matches, the icon stays as it was.
                        for (UserSearch user : result.getData()) {
                            if (user.getId().equals(userId)) {
                                if(user.getIs_follow()==0){
                                    btnAddAttention.setImageResource(R.drawable.user_unfollow);
                                }else {
                                    btnAddAttention.setImageResource(R.drawable.user_followed);
                                }
                            }
                        }
                    }
                }else {
                    // A non-200 code shows the server's message and leaves the follow icon
                    // unchanged.
                    Toast.makeText(UserInfoActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(UserInfoActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
