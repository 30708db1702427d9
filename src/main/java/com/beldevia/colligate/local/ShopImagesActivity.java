/*
 * Shows a shop's images on two swipeable pages, each with a tab above it. Both pages are
 * ShopImageFrag instances for the shop_id taken from the Intent, one with type 0 and one with type
 * 1. The ViewPager and the CommonTabLayout each pass their selected index to the other, so they
 * stay on the same page. The pager adapter only hands out the fragments already built in
 * mFragments.
 */
package com.beldevia.colligate.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.TabEntity;

import java.util.ArrayList;

public class ShopImagesActivity extends BaseAppActivity {
    private String tag = getClass().getName();
    public ViewPager viewPager;
    public CommonTabLayout tablayout;
    public CommonTabLayout tabLayout;
    public int tab;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mEntitis = new ArrayList<>();
    /**
     * Tab order must match mFragments: index 0 is type 0 and index 1 is type 1.
     */
    private String[] titles = {"店面环境", "商品图片"};
    private String shop_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_images);
        initBase();
        shop_id = getIntent().getStringExtra("shop_id");
        initViewPager();
    }

    private void initViewPager() {
        for (int i = 0; i < titles.length; i++) {
            // One tab per title; both icons are the same drawable, and setIconVisible(false) below
            // hides them anyway.
            mEntitis.add(new TabEntity(titles[i], R.drawable.arrow, R.drawable.arrow));
        }

        // Each fragment's type equals its page index, so tab i loads type i.
        mFragments.add(ShopImageFrag.newInstance(shop_id, 0));
        mFragments.add(ShopImageFrag.newInstance(shop_id, 1));
        viewPager = findViewById(R.id.myviewPager);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // Swiping pushes the new page to the tab strip, and the tab listener below sends taps back
        // to the pager.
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
     * Gives the pager the fragments built in initViewPager; the FragmentManager calls getItem only
     * for a position that has no fragment yet.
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
