/*
 * Top-level chat screen: two pages switched by a tab bar or by swiping, plus a top-right button
 * whose action depends on the current page. The tab listener and the ViewPager listener each
 * update the other and the shared tab field, so the button always acts on the page last selected.
 * On page 0 the button opens a cached popup menu with add-friend, user selection and scan entries;
 * on page 1 it opens AddFriendActivity directly. The root view is inflated once and reused across
 * onCreateView calls.
 */
package com.beldevia.colligate.chat;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixvinor.util.DimenUtils;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.beldevia.colligate.R;
import com.beldevia.colligate.my.ScanCodeActivity;
import com.beldevia.colligate.model.TabEntity;

import java.util.ArrayList;

public class ChatFrag extends Fragment {
    /**
     * Log tag holding the fully qualified class name.
     */
    private String tag = getClass().getName();
    private View rootView;
    /**
     * Page fragments in display order; each index matches a tab position and the position the
     * pager adapter is asked for.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntitis = new ArrayList<>();
    private String[] titles = {"聊天", "人脉"};
    /**
     * Index of the selected page, 0 or 1; written by both the tab and page listeners and read by
     * the add button.
     */
    public int tab = 0;
    public ViewPager viewPager;
    public CommonTabLayout tabLayout;
    private ImageView btnRight;
    /**
     * The popup view and window are created on the first showPop and then reused, so their click
     * listeners are attached only once.
     */
    private View popView;
    private PopupWindow popupWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        // The inflated view outlives destruction of the fragment's view, so initView and its
        // listeners run only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat, null);
            initView();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initView() {
        initPageView();
        // One button serves both pages; the tab and page listeners swap its icon to match the
        // action chosen in its click handler.
        btnRight = rootView.findViewById(R.id.btn_add);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 0 shows the menu popup; any other page opens the add-friend screen
                // directly.
                if (tab == 0) {
                    showPop();
                } else {
                    startActivity(new Intent(getActivity(), AddFriendActivity.class));
                }
            }
        });
    }

    private void showPop() {
        if (popupWindow == null) {
            // Inflated with a null parent, so the popup's size comes from the fixed values below:
            // 122 by 154 dp converted to pixels for the screen density.
            popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_chat_add_view, null);
            popupWindow = new PopupWindow(popView,
                    DimenUtils.dip2px(getActivity(), 122), DimenUtils.dip2px(getActivity(), 154));
            popView.findViewById(R.id.item_0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each menu entry dismisses the popup before starting its screen so it is not
                    // still open on return.
                    popupWindow.dismiss();
                    startActivity(new Intent(getActivity(), AddFriendActivity.class));
                }
            });
            popView.findViewById(R.id.item_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    startActivity(new Intent(getActivity(), ChatUserSelectActivity.class));
                }
            });
            popView.findViewById(R.id.item_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("提示", "该界面需要拍照", "拒绝", "打开");
                    // Unlike the scan in AddFriendActivity, this starts the scan screen without
                    // requesting a result, so the scanned content never comes back to this
                    // fragment; on denial the popup stays open.
                    PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            popupWindow.dismiss();
                            Intent intent = new Intent(getActivity(), ScanCodeActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            Toast.makeText(getActivity(), "已拒绝", Toast.LENGTH_LONG).show();
                        }
                    }, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, tip);
                }
            });
            popView.findViewById(R.id.item_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        // Reapplied on every call; focusable plus outside-touchable with a background set lets a
        // touch outside or the back key close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Prevents showing the same window twice; it is anchored below the add button and shifted
        // 5 dp down.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(rootView.findViewById(R.id.btn_add), 0, DimenUtils.dip2px(getActivity(), 5));
        }
    }

    private void initPageView() {
        // One tab entry per title; icons are hidden below, so the arrow drawables are not
        // displayed.
        for (int i = 0; i < titles.length; i++) {
            mTabEntitis.add(new TabEntity(titles[i], R.drawable.arrow, R.drawable.arrow));
        }
        // Order must match titles: position 0 is ChatIndex0 and position 1 is ChatIndex1.
        mFragments.add(new ChatIndex0());
        mFragments.add(new ChatIndex1());

        viewPager = rootView.findViewById(R.id.myviewPager);
        tabLayout = rootView.findViewById(R.id.tl);
        tabLayout.setTabData(mTabEntitis);
        tabLayout.setTextsize(15);
        tabLayout.setIconVisible(false);
        // Starts on the first tab, in step with tab's initial 0 and the pager's default page.
        tabLayout.setCurrentTab(0);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tab = position;
                // Moving the pager here fires onPageSelected below, which sets the tab bar, tab
                // and icon to the same values again.
                viewPager.setCurrentItem(position, true);
                if (tab == 0) {
                    btnRight.setImageResource(R.drawable.add);
                } else {
                    btnRight.setImageResource(R.drawable.icon_chat_add_friend);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // The child fragment manager makes the two pages belong to this fragment rather than to
        // the hosting activity.
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes, and updates tab and the icon as
                // a tab click does.
                tabLayout.setCurrentTab(position);
                tab = position;
                btnRight.setImageResource(position == 0 ? R.drawable.add : R.drawable.icon_chat_add_friend);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Hands out the fragments already built in mFragments instead of creating new ones per
     * position.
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
