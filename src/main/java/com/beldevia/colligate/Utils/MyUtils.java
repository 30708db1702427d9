/*
 * Toggles a post's like and collect states on the server and mirrors the change in the UI. Each
 * method posts the current user's ID and the post ID with OkGo, tagged with the activity, then
 * parses the reply as BaseResponse. On code 200 it flips the post's local flag and the view's
 * selected state together. The reply's message is toasted on success and on failure alike, and a
 * network error toasts the error_500 string.
 */
package com.beldevia.colligate.Utils;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.Post;
import com.beldevia.colligate.model.UserSingle;

public class MyUtils {

    /**
     * 点赞
     */
    public static void sendZan(final Activity activity, final View imgZan, final Post item) {
        // The user is read from UserSingle on every call, so the login current at send time is
        // used.
        String userID = UserSingle.getInstance().getUser(activity).getId();
        OkGo.<String>post("http://app.shop.example/public/api/dynamic/dynamic_good_alter")
                .tag(activity)
                .params("userId", userID)
                .params("dynamicId", item.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            // The new state comes from flipping the local flag, not from the
                            // reply: is_good 0 becomes 1 with the view selected, and 1 becomes 0
                            // with it unselected. Any other value is left unchanged, although the
                            // message still shows.
                            if (item.getIs_good() == 0) {
                                imgZan.setSelected(true);
                                item.setIs_good(1);
                            } else if (item.getIs_good() == 1) {
                                imgZan.setSelected(false);
                                item.setIs_good(0);
                            }
                            // Concatenating with "" turns a null message into the text "null".
                            Toast.makeText(activity, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // error_500 is a resource ID, so the int overload of makeText loads the
                        // string resource.
                        Toast.makeText(activity, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 收藏
     */
    public static void sendCollect(final Activity activity, final View imgCollect, final Post item) {
        String userID = UserSingle.getInstance().getUser(activity).getId();
        OkGo.<String>post("http://app.shop.example/public/api/dynamic/dynamic_collect_alter")
                .tag(activity)
                .params("userId", userID)
                .params("dynamicId", item.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            // Same flip as in sendZan, applied to is_collect and the collect view.
                            if (item.getIs_collect() == 0) {
                                imgCollect.setSelected(true);
                                item.setIs_collect(1);
                            } else if (item.getIs_collect() == 1) {
                                imgCollect.setSelected(false);
                                item.setIs_collect(0);
                            }
                            Toast.makeText(activity, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(activity, R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
