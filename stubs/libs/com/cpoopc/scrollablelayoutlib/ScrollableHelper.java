// Stand-in for ScrollableLayout (com.cpoopc.scrollablelayoutlib): knows the page whose list decides when the header may come back.
package com.cpoopc.scrollablelayoutlib;

import android.view.View;

public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        mCurrentScrollableContainer = scrollableContainer;
    }

    /** True when the current page's scrollable view shows its first line. */
    public boolean isTop() {
        if (mCurrentScrollableContainer == null) {
            throw new IllegalStateException("You should call ScrollableHelper.setCurrentScrollableContainer()");
        }
        View view = mCurrentScrollableContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
