/*
 * Manages a single app-wide loading spinner held in a static field. checkAndCreateProgressBar
 * discards any existing spinner, then adds a new centered one to the given activity's content
 * frame and shows it. closeProgressBar hides it, detaches it and clears the field. Because the
 * field is shared, a close call removes the spinner whichever activity it was added to.
 */
package com.ixvinor.widgets;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AppProgressBar {
    /**
     * Static, so it keeps the current spinner view, and through it its activity, until
     * closeProgressBar or the next create replaces it.
     */
    private static ProgressBar bar;

    /**
     * 检测并创建应用通用载入图标ProgressBar
     */
    public static void checkAndCreateProgressBar(Activity activity) {
        // The previous spinner is hidden and detached from its parent before the new one
        // replaces it.
        if(bar != null) {
            bar.setVisibility(View.INVISIBLE);
            if(bar.getParent() instanceof ViewGroup) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }
            bar = null;
        }
        // The spinner_black_shape drawable replaces the platform's default indeterminate
        // animation.
        bar = createProgressBar(activity, activity.getResources().getDrawable(R.drawable.spinner_black_shape));
        bar.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭应用通用载入图标ProgressBar
     */
    public static void closeProgressBar() {
        if(bar != null) {
            bar.setVisibility(View.INVISIBLE);
            if(bar.getParent() instanceof ViewGroup) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }
            bar = null;
        }
    }

    /**
     * 创建ProgressBar
     * @param activity 应用生命周期的activity
     * @param customIndeterminateDrawable 去顶ProgressBar动画风格
     */
    public static ProgressBar createProgressBar(Activity activity, Drawable customIndeterminateDrawable) {
        // android.R.id.content is the activity's content frame, so the spinner overlays the layout
        // set with setContentView.
        FrameLayout rootContainer = ((FrameLayout) activity.findViewById(android.R.id.content));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity= Gravity.CENTER;
        ProgressBar progressBar = new ProgressBar(activity);
        // Created GONE so the caller decides when to show it; checkAndCreateProgressBar makes it
        // VISIBLE straight away.
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(lp);
        // Passing null keeps the platform default indeterminate animation.
        if(customIndeterminateDrawable != null) {
            progressBar.setIndeterminateDrawable(customIndeterminateDrawable);
        }
        rootContainer.addView(progressBar);
        return  progressBar;
    }
}
