// Stand-in for FlycoTabLayout (com.flyco.tablayout): tab tap listener.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
