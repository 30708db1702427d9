/*
 * Shows the order list as a pager of fragments under a tab bar, with one title and one
 * OrderFragItem whose type is set to -1. initViewPager builds the tab entries and the fragment
 * list first. It then hands the list to MyPagerAdapter and links the pager and tab bar, so a swipe
 * selects the matching tab and a tab tap moves the pager.
 */
package com.beldevia.colligate.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.TabEntity;
import com.beldevia.colligate.order.OrderFragItem;

import java.util.ArrayList;

public class MyOrderActivity extends BaseAppActivity {
    private String tag = getClass().getName();

    public CommonTabLayout tabLayout;


    private View rootView;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    public CommonTabLayout tablayout;
    public ViewPager viewPager;
    public int tab;
    private ArrayList<CustomTabEntity> mEntitis=new ArrayList<>();
    /**
     * Each title becomes one tab entry, but the fragment list is filled separately, so adding a
     * title needs a matching fragment in mFragments for tab and page indexes to line up.
     */
    private String[] titles={"我的订单"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        initBase();
        initViewPager();
    }

    private void initViewPager() {
        for (int i = 0; i < titles.length; i++) {
            mEntitis.add(new TabEntity(titles[i], R.drawable.arrow, R.drawable.arrow));
        }
        OrderFragItem item = new OrderFragItem();
        item.type = -1;
        mFragments.add(item);
        viewPager = findViewById(R.id.myviewPager);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // The listener reads tablayout only when a page is selected, which is after the field is
        // assigned further down.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tablayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tablayout = findViewById(R.id.tl);
        // Icons are hidden, so the arrow drawables passed to each TabEntity do not appear on the
        // tabs.
        tablayout.setIconVisible(false);
        tablayout.setTextsize(13);
        tablayout.setTabData(mEntitis);
        tablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }

    /**
     * Serves fragments straight from mFragments by index, so its count is the list size and the
     * list must be filled before the adapter is set.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
