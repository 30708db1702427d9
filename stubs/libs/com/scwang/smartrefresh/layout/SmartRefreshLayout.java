// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout): pull-down refresh / pull-up load-more around one content view.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A vertical drag of more than the touch slop takes the gesture from the content: downward when the
 * content cannot scroll up any more (refresh), upward when it cannot scroll down any more (load more,
 * if enabled). Lifting the finger with the drag still beyond the slop starts the refresh / load more
 * and calls its listener at once. While one is running no new pull is taken, until finishRefresh /
 * finishLoadMore.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;

    private float downX, downY;
    private int drag = DRAG_NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Posts a refresh (listener call) to the main thread; false if one is already running. */
    @Override
    public boolean autoRefresh() {
        if (refreshing || loading) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!refreshing && !loading) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The running state is cleared at once, so a new pull can be taken straight away.
        // SmartRefreshLayout instead closes its header with an animation before it goes back to
        // idle.
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        if (delayed <= 0) {
            return finishLoadMore();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        }, delayed);
        return this;
    }

    private void startRefresh() {
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * Load more starts here only after a pull-up. SmartRefreshLayout also starts it by default
     * when the content is scrolled to its end (enableAutoLoadMore).
     */
    private void startLoadMore() {
        loading = true;
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                drag = DRAG_NONE;
                super.dispatchTouchEvent(ev);
                // Keep receiving the gesture even when no child takes the down event.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (drag == DRAG_NONE && Math.abs(dy) > touchSlop
                        && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    if (dy > 0 && canPullDown()) {
                        drag = DRAG_DOWN;
                    } else if (dy < 0 && canPullUp()) {
                        drag = DRAG_UP;
                    }
                    if (drag != DRAG_NONE) {
                        // The content loses the gesture from here on.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (drag != DRAG_NONE) {
                    View content = getContent();
                    if (content != null) {
                        // Only the content moves, by half the drag, and no header or footer view
                        // is shown. SmartRefreshLayout draws its refresh header and load-more
                        // footer during the pull.
                        float shown = drag == DRAG_DOWN ? Math.max(0, dy) : Math.min(0, dy);
                        content.setTranslationY(shown / 2);
                    }
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drag != DRAG_NONE) {
                    View content = getContent();
                    if (content != null) {
                        content.setTranslationY(0);
                    }
                    float dy = ev.getY() - downY;
                    int was = drag;
                    drag = DRAG_NONE;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (was == DRAG_DOWN && dy > touchSlop && canPullDown()) {
                            startRefresh();
                        } else if (was == DRAG_UP && -dy > touchSlop && canPullUp()) {
                            startLoadMore();
                        }
                    }
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return drag != DRAG_NONE || super.dispatchTouchEvent(ev);
        }
    }

    private boolean canPullDown() {
        if (refreshing || loading) {
            return false;
        }
        View target = getScrollTarget();
        return target == null || !target.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        if (!enableLoadMore || refreshing || loading) {
            return false;
        }
        View target = getScrollTarget();
        return target == null || !target.canScrollVertically(1);
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** The content itself, or the first list / scroll view inside it. */
    private View getScrollTarget() {
        View content = getContent();
        if (content == null) {
            return null;
        }
        View found = findScrollable(content);
        return found != null ? found : content;
    }

    private static View findScrollable(View view) {
        if (view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof WebView
                || view instanceof ScrollingView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
