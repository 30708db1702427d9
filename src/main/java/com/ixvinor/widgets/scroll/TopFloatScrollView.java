/*
 * Reports the vertical scroll offset to one listener during touch and after release, and can be
 * told to swallow all touches. Each touch event reports the offset at once. On finger up, a
 * message is posted after 20 ms, and the handler reposts itself every 5 ms while the offset keeps
 * changing, so the listener also gets the resting position.
 */
package com.ixvinor.widgets.scroll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TopFloatScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    private int lastScrollY;

    // Keeps reporting the scroll position until it stops changing after the finger is lifted
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int scrollY = TopFloatScrollView.this.getScrollY();
            // When two reads match, the scroll has stopped and no message is posted, ending the
            // loop; the listener still gets that last value.
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }
        }
    };
    
    private boolean stopScroll = false;


    public TopFloatScrollView(Context context) {
        super(context, null);
    }


    public TopFloatScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public TopFloatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }


    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }


    public interface OnScrollListener {

        void onScroll(int scrollY);

    }


    public boolean onTouchEvent(MotionEvent ev) {
    	// While stopped, touches are consumed before ScrollView sees them, so nothing scrolls and
    	// nothing is reported.
    	if (stopScroll == true) {
    		return true;
    	}
        if (onScrollListener != null) {
            // Updating lastScrollY here gives the post-release loop its starting value.
            lastScrollY = getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                handler.sendMessageDelayed(handler.obtainMessage(), 20);
                break;
        }
        return super.onTouchEvent(ev);
    }
    
    
    public void stopScroll() {
    	stopScroll = true;
    }
    
    
    public void startScroll() {
    	stopScroll = false;
    }
    
}
