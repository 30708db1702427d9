// Stand-in for ScrollableLayout (com.cpoopc.scrollablelayoutlib): a vertical container whose header collapses as the content is pushed up.
package com.cpoopc.scrollablelayoutlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Children top to bottom: the header (first child), any bars that stay (e.g. tabs), and the
 * content (last child, usually a ViewPager), which is given the layout's height minus the bars.
 * An upward drag first scrolls the layout until the header is gone; a downward drag brings the
 * header back once the current container's scrollable view is at its top. Other drags go to the
 * children.
 */
public class ScrollableLayout extends LinearLayout {

    private final ScrollableHelper mHelper = new ScrollableHelper();
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastY;
    private boolean mDragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    private int getMaxScrollY() {
        View header = getChildCount() > 1 ? getChildAt(0) : null;
        return header == null || header.getVisibility() == GONE ? 0 : header.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (count < 2) {
            return;
        }
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 1; i < count - 1; i++) {
            View bar = getChildAt(i);
            if (bar.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) bar.getLayoutParams();
                height -= bar.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        View content = getChildAt(count - 1);
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        height -= lp.topMargin + lp.bottomMargin;
        int widthSpec = getChildMeasureSpec(widthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        content.measure(widthSpec, MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Children are stacked from the top whatever the gravity, so the header scrolls off.
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            top += lp.topMargin;
            child.layout(child.getLeft(), top, child.getRight(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + lp.bottomMargin;
        }
        scrollTo(0, Math.min(getScrollY(), getMaxScrollY()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                if (!mDragging) {
                    float dy = y - mDownY;
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX) && wantsDrag(dy)) {
                        mDragging = true;
                        mLastY = y;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mDragging) {
                    int target = getScrollY() - Math.round(y - mLastY);
                    scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), target)));
                    mLastY = y;
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return mDragging || super.dispatchTouchEvent(ev);
        }
    }

    /** dy < 0: finger moves up (header collapses); dy > 0: finger moves down (header returns). */
    private boolean wantsDrag(float dy) {
        int scrollY = getScrollY();
        if (dy < 0) {
            return scrollY < getMaxScrollY();
        }
        return scrollY > 0 && mHelper.isTop();
    }
}
