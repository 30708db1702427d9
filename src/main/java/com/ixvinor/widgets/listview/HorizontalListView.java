/*
 * Lays out a list adapter's rows left to right in one strip and scrolls them horizontally. The
 * scroll position is one content offset: drags change it directly, and flings change it through a
 * Scroller that a runnable polls on each animation frame. Each change only requests layout, and
 * fillAndPlace rebuilds the strip from there. It detaches rows that left the view and attaches
 * rows from pools keyed by view type, then clamps the offset once the last row is known and
 * positions the rows. Data changes and size changes rebuild the strip from row 0, and taps are
 * hit-tested against the attached rows.
 */
package com.ixvinor.widgets.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list that lays its adapter's rows side by side and scrolls horizontally (drag and fling).
 * Only the rows in view are attached; rows that leave the view are kept for reuse. A tap on a row
 * goes to the OnItemClickListener through performItemClick.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Always registered with mObserver while set; setAdapter swaps the registration.
     */
    private ListAdapter mAdapter;
    /** Scroll offset: content x shown at the view's left padding edge. */
    private int mOffset = 0;
    /** Largest offset, known once the last row has been laid out. */
    private int mMaxOffset = Integer.MAX_VALUE;
    /** Adapter position of child 0 and its left edge in content coordinates. */
    private int mFirstPosition = 0;
    private int mFirstLeft = 0;
    /**
     * Set by mObserver and read by onLayout, which rebuilds all rows from position 0 and clears
     * it.
     */
    private boolean mDataChanged = false;

    /**
     * Index is the adapter's view type; each queue holds detached rows that can be passed back to
     * getView as convertView.
     */
    private final List<LinkedList<View>> mRecycled = new ArrayList<>();
    /**
     * Its x coordinate is the content offset itself, so a fling's current x is copied straight
     * into mOffset.
     */
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The offset is kept on a plain change, so the strip rebuilds from row 0 but stays
            // scrolled; fillAndPlace clamps it if the data got shorter.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            mOffset = 0;
            requestLayout();
            invalidate();
        }
    };

    /**
     * Runs once per animation frame while a fling lasts and stops reposting once the scroller
     * finishes; onDown's forceFinished ends it on the next run.
     */
    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mOffset = mScroller.getCurrX();
                requestLayout();
                if (!mScroller.isFinished()) {
                    postOnAnimation(this);
                }
            }
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching the list stops a running fling; returning true lets dispatchTouchEvent
                // report the down as handled so the rest of the gesture arrives.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return clickChildAt((int) e.getX(), (int) e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // When the drag is mostly horizontal, the parent is told not to take the gesture,
                // so a vertically scrolling parent cannot steal it.
                if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the previous x minus the current x, so moving the finger left by 30
                // px adds 30 and shows later rows.
                mOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because the offset moves opposite to the finger. While
                // mMaxOffset is still MAX_VALUE because the last row is unseen, the fling has no
                // real upper bound, and fillAndPlace pulls the offset back once the end is
                // reached.
                mScroller.fling(mOffset, 0, (int) -velocityX, 0, 0, mMaxOffset, 0, 0);
                postOnAnimation(mFlingRunnable);
                return true;
            }
        });
        // With long press off, a held finger still ends as a tap or a scroll instead of stopping
        // at the empty onLongPress.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        recycleAllChildren();
        // Emptying the pools means views made by the previous adapter are never handed to the new
        // one as convertView.
        mRecycled.clear();
        mFirstPosition = 0;
        mFirstLeft = 0;
        mOffset = 0;
        mMaxOffset = Integer.MAX_VALUE;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the row at {@code position} is the first one in view.
     */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        recycleAllChildren();
        mFirstPosition = position;
        // Places the chosen row's left edge at the current offset, so it starts at the left
        // padding edge. No rows to its left are added, because fillAndPlace only adds them while
        // mFirstLeft > mOffset. They appear as the user scrolls back.
        mFirstLeft = mOffset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Runs only when the height is not fixed. Row 0 is measured with an unspecified height and
        // then pooled, so the first layout can reuse it. Example: a 48 px row with 8 px padding on
        // top and bottom gives 64, and AT_MOST 50 cuts that to 50.
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            // Wrapped height: as tall as the first row.
            View child = obtainView(0);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            recycle(0, child);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null || mAdapter.getCount() == 0) {
            recycleAllChildren();
            mFirstPosition = 0;
            mFirstLeft = 0;
            mOffset = 0;
            mDataChanged = false;
            return;
        }
        // changed is true when this view's position or size changed, since row heights follow the
        // view's height.
        if (mDataChanged || changed) {
            // Rows may have changed in number or size: build them again from the first one.
            recycleAllChildren();
            mFirstPosition = 0;
            mFirstLeft = 0;
            mMaxOffset = Integer.MAX_VALUE;
            mDataChanged = false;
        }
        fillAndPlace();
    }

    private void fillAndPlace() {
        int count = mAdapter.getCount();
        // Width inside the padding; rows are kept while any part of them falls in [mOffset,
        // mOffset + width).
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mOffset < 0) {
            mOffset = 0;
        }
        // After the data shrinks, the first position is pulled to the last row so obtainView is
        // never asked for a missing position.
        if (mFirstPosition >= count) {
            recycleAllChildren();
            mFirstPosition = count - 1;
        }
        // Two passes: the second one runs when the offset had to be pulled back past the end.
        for (int pass = 0; pass < 2; pass++) {
            // Drop rows that left the view on the left.
            while (getChildCount() > 0) {
                View first = getChildAt(0);
                // A row stays while its right edge lies past the offset. Example: a row at 0..100
                // with offset 100 gives 100 > 100, which is false, so it is dropped and mFirstLeft
                // becomes 100.
                if (mFirstLeft + first.getMeasuredWidth() > mOffset) {
                    break;
                }
                mFirstLeft += first.getMeasuredWidth();
                removeViewInLayout(first);
                recycle(mFirstPosition, first);
                mFirstPosition++;
            }
            // Drop rows that left the view on the right.
            int right = mFirstLeft;
            for (int i = 0; i < getChildCount(); i++) {
                right += getChildAt(i).getMeasuredWidth();
            }
            while (getChildCount() > 0) {
                int last = getChildCount() - 1;
                View child = getChildAt(last);
                int childLeft = right - child.getMeasuredWidth();
                // A row is dropped once its left edge is at or past the right edge of the view.
                if (childLeft < mOffset + width) {
                    break;
                }
                removeViewInLayout(child);
                recycle(mFirstPosition + last, child);
                right = childLeft;
            }
            if (getChildCount() == 0) {
                mFirstPosition = Math.min(mFirstPosition, count - 1);
                // With no rows attached, new rows start at mFirstLeft.
                right = mFirstLeft;
            }
            // Add rows on the left.
            while (mFirstPosition > 0 && mFirstLeft > mOffset) {
                View child = obtainView(mFirstPosition - 1);
                addAndMeasure(child, 0);
                mFirstPosition--;
                mFirstLeft -= child.getMeasuredWidth();
            }
            // Keeps row 0 starting at content x 0 by shifting the offset by the same amount, so
            // nothing moves on screen. Example: row 0 at -40 with offset 10 gives offset 50, right
            // + 40 and mFirstLeft 0.
            if (mFirstPosition == 0 && mFirstLeft != 0) {
                // The first row starts content coordinates.
                mOffset -= mFirstLeft;
                right -= mFirstLeft;
                mFirstLeft = 0;
            }
            // Add rows on the right.
            int next = mFirstPosition + getChildCount();
            while (next < count && right < mOffset + width) {
                View child = obtainView(next);
                addAndMeasure(child, -1);
                right += child.getMeasuredWidth();
                next++;
            }
            // The end of the content is known only when the last row is attached. Example: rows
            // 900 px wide in total and width 400 give a max of 500, and content narrower than the
            // view gives 0.
            if (next >= count) {
                mMaxOffset = Math.max(0, right - width);
            } else {
                mMaxOffset = Integer.MAX_VALUE;
            }
            // If the offset was past the end, the second pass drops and adds rows around the
            // clamped value. Example: offset 700 with a max of 500 becomes 500, and rows to the
            // left of 700 are added.
            int clamped = Math.max(0, Math.min(mOffset, mMaxOffset));
            if (clamped == mOffset) {
                break;
            }
            mOffset = clamped;
        }
        // Place the attached rows.
        int x = getPaddingLeft() + mFirstLeft - mOffset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        View convertView = null;
        // Negative or unseen types get no convertView, so the adapter builds a fresh view.
        if (type >= 0 && type < mRecycled.size() && !mRecycled.get(type).isEmpty()) {
            convertView = mRecycled.get(type).removeFirst();
        }
        return mAdapter.getView(position, convertView, this);
    }

    private void recycle(int position, View child) {
        int type = mAdapter.getItemViewType(position);
        // Rows with a negative view type are never pooled.
        if (type < 0) {
            return;
        }
        while (mRecycled.size() <= type) {
            mRecycled.add(new LinkedList<View>());
        }
        mRecycled.get(type).add(child);
    }

    private void recycleAllChildren() {
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < getChildCount(); i++) {
                int position = mFirstPosition + i;
                // Skips positions the data no longer has, since asking the adapter for their view
                // type may fail.
                if (position < count) {
                    recycle(position, getChildAt(i));
                }
            }
        }
        removeAllViewsInLayout();
    }

    private void addAndMeasure(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Rows without layout params default to their own width and the list's full inner
            // height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Adding with layout requests suppressed keeps adding rows during onLayout from scheduling
        // another layout pass.
        addViewInLayout(child, index, params, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int heightSpec;
        if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
        } else if (params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            // WRAP_CONTENT or other non-positive heights may use up to the inner height. Before
            // the first layout getHeight() is 0, so the limit is 0.
            heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.AT_MOST);
        }
        measureChild(child, heightSpec);
    }

    private void measureChild(View child, int heightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int widthSpec;
        if (params != null && params.width > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
        } else {
            // Without a fixed width a row takes its natural width, and that width becomes its span
            // in content coordinates.
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    private boolean clickChildAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Hit rects are in this view's coordinates, which are the same as the event's, so
            // child index i maps to adapter position mFirstPosition + i.
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                int position = mFirstPosition + i;
                performItemClick(child, position, mAdapter.getItemId(position));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see each event first, so buttons inside rows still work. The detector then sees
        // every event, even ones a child consumed, which lets drags and flings start on top of
        // clickable rows.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGestureDetector.onTouchEvent(ev);
        return handled;
    }
}
