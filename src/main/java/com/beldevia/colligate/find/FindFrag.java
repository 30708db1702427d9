/*
 * Builds a profile header with the current user's nickname, avatar and a blurred copy of the
 * avatar, above six tabs that each show a FindFragItem page. The view is inflated once and cached
 * in rootView, so later onCreateView calls reuse it after detaching it from its old parent. titles
 * and mFragments are matched by index, so the tab bar, the ViewPager and the ScrollableLayout all
 * address the same page for a given position. Tapping a tab moves the pager, and a pager change
 * updates the selected tab and the scroll container.
 */
package com.beldevia.colligate.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.TabEntity;
import com.beldevia.colligate.model.User;
import com.beldevia.colligate.model.UserSingle;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class FindFrag extends Fragment {

    /**
     * Log tag, set to the runtime class name.
     */
    private String tag = getClass().getName();
    private View rootView;
    private ScrollableLayout mScrollLayout;
    public CommonTabLayout tablayout;
    public ViewPager viewPager;
    private User user;
    private TextView txtNickName;
    private ImageView touxiang;

    /**
     * Avatar options: fit center, with a grey placeholder and error image; built in onCreateView
     * before initView uses them.
     */
    private RequestOptions requestOptions;

    /**
     * One page per entry in titles, in the same order; the pager adapter reads its pages from
     * here.
     */
    private ArrayList<FindFragItem> mFragments = new ArrayList<>();

    private ArrayList<CustomTabEntity> mEntitis = new ArrayList<>();
    /**
     * Tab labels; index i names the page at index i of mFragments.
     */
    private String[] titles ={"全部","互粉","粉他","粉我","热门","际粉"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag,"onCreateView");
        // Only the first call builds the view, so user data and pages are set up once per fragment
        // instance rather than each time the view is requested again.
        if(rootView ==null){
            rootView = inflater.inflate(R.layout.fragment_find,null);
            // Loaded before initView, which reads the nickname and image URL from it.
            user= UserSingle.getInstance().getUser(getActivity());
            requestOptions = new RequestOptions();
            requestOptions.fitCenter();
            requestOptions.placeholder(R.drawable.default_img_grey);
            requestOptions.error(R.drawable.default_img_grey);

            initView();
            initViewPager();
        }

        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViewPager(){
        mScrollLayout =rootView.findViewById(R.id.scrollableLayout);
        for (int i = 0; i < titles.length; i++) {
            mEntitis.add(new TabEntity(titles[i], R.drawable.arrow, R.drawable.arrow));
        }
        // follow_type is set per page in tab order: -1, 3, 1, 2, 4, 5 for the six titles.
        FindFragItem fragment = new FindFragItem();
        fragment.follow_type = -1;
        mFragments.add(fragment);
        fragment = new FindFragItem();
        fragment.follow_type = 3;
        mFragments.add(fragment);
        fragment = new FindFragItem();
        fragment.follow_type = 1;
        mFragments.add(fragment);
        fragment = new FindFragItem();
        fragment.follow_type = 2;
        mFragments.add(fragment);
        fragment = new FindFragItem();
        fragment.follow_type = 4;
        mFragments.add(fragment);
        fragment = new FindFragItem();
        fragment.follow_type = 5;
        mFragments.add(fragment);

        viewPager = rootView.findViewById(R.id.myviewPager);
        // Pages are added through this fragment's child manager.
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // The first page is shown at start, so it becomes the scroll container before any page
        // change fires.
        mScrollLayout.getHelper().setCurrentScrollableContainer(mFragments.get(0));
        viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // tablayout is assigned further down, but this runs only on page changes after
                // setup. Every page is a ScrollableContainer, so ScrollableLayout forwards
                // scrolling to the visible page.
                tablayout.setCurrentTab(position);
                mScrollLayout.getHelper().setCurrentScrollableContainer(mFragments.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tablayout = rootView.findViewById(R.id.tl);
        tablayout.setIconVisible(false);
        tablayout.setTextsize(15);
        tablayout.setTabData(mEntitis);
        tablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Changing the page here fires onPageSelected, which also updates the scroll
                // container.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    private void initView() {
        txtNickName=rootView.findViewById(R.id.txtNickName);
        touxiang=rootView.findViewById(R.id.touxiang);
        txtNickName.setText(user.getNickname());
        // Without an image URL, both Glide loads are skipped and the two image views keep what the
        // layout gives them.
        if(user.getImgUrl()!=null && user.getImgUrl().length()>0){
            Glide.with(getActivity()).setDefaultRequestOptions(requestOptions).load(user.getImgUrl()).into(touxiang);
            // The header background loads the same picture through a blur transformation.
            ImageView headImg = rootView.findViewById(R.id.head_img);
            Glide.with(getActivity()).load(user.getImgUrl())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(130))).into(headImg);
        }
        rootView.findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),TwitterPostActivity.class));
            }
        });
    }



    /**
     * Serves pages straight from mFragments, so the page count equals the number of entries there.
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
