/*
 * Application that keeps a static reference to itself, builds three shared Glide option sets for
 * screens to apply, and initialises OkGo before any activity sends a request.
 */
package com.beldevia.colligate;

import android.app.Application;

import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;

public class MyApplication extends Application {
    /**
     * Set in onCreate, which runs before any activity, so getInstance returns null only before
     * that point.
     */
    private static MyApplication instance;

    /** Pictures: centre-cropped, light grey while loading or on error. */
    public RequestOptions bigImageOptions;
    /** Avatars and shop logos: cropped to a circle. */
    public RequestOptions circleImageOptions;
    /** Thumbnails: centre-cropped and decoded small. */
    public RequestOptions smallImageOptions;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        bigImageOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_img_grey_light)
                .error(R.drawable.default_img_grey_light);
        circleImageOptions = new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.default_img_grey)
                .error(R.drawable.default_img_grey);
        // override fixes the decode size at 200 by 200 pixels whatever the view's size, which
        // keeps thumbnails small in memory.
        smallImageOptions = new RequestOptions()
                .centerCrop()
                .override(200, 200)
                .placeholder(R.drawable.default_img_grey_light)
                .error(R.drawable.default_img_grey_light);

        // Must run before the first OkGo request; every screen that posts with OkGo depends on it.
        OkGo.getInstance().init(this);
    }
}
