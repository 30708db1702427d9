/*
 * Keeps one process-wide User, loaded lazily from Gson JSON in SharedPreferences under the key in
 * user_s and written back when a non-null user is set. It also exposes public lat, lon and city
 * strings anyone may overwrite.
 */
package com.beldevia.colligate.model;

import android.app.Activity;
import android.content.Context;

import cc.cloudist.acplibrary.ACProgressBaseDialog;

import com.ixvinor.util.SharedPreferencesUtil;
import com.google.gson.Gson;

public class UserSingle {
    private static UserSingle instance = null;

    String user_s = "user_json";

    private ACProgressBaseDialog dialog;

    private UserSingle() {

    }

    public synchronized static UserSingle getInstance() {
        if (instance == null) {
            instance = new UserSingle();
        }

        return instance;
    }

    private User user;

    /**
     * Storage is read only while the cached user is null, so later changes to the stored JSON are
     * not seen until setUser or clear runs.
     */
    public User getUser(Context context) {
        if (user == null) {
            String json = SharedPreferencesUtil.get(context, user_s);
            user = new Gson().fromJson(json, User.class);
        }
        return user;
    }

    /**
     * A null user clears only the memory copy and leaves the stored JSON, so the next getUser
     * reloads the earlier user.
     */
    public void setUser(Context context, User user) {
        if (user != null) {
            String audio_json = new Gson().toJson(user, User.class);
            SharedPreferencesUtil.set(context, user_s, audio_json);
        }
        this.user = user;
    }

    public void clear(Context context) {
        user = null;
        SharedPreferencesUtil.set(context, user_s, "");
    }

    public String lat = "";
    public String lon = "";
    public String city = "";

    public void refresh(Activity activity, final RefreshCallback cb) {
    }

    public interface RefreshCallback {
        void callback(User user);
    }
}
