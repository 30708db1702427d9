/*
 * Runs the home screen. A four-tab bottom bar drives showTab, which keeps one fragment per tab in
 * mFragments and swaps them inside one container by hide/show rather than replace, so each section
 * keeps its state while hidden. Tags made from FRAGMENT_TAG plus the index let onCreate find
 * fragments the FragmentManager restored, and the saved "tab" value picks the same section again.
 * Once the location permission is granted, initAmap starts AMap updates. onLocationChanged writes
 * the first good fix into UserSingle, reloads the home list and stops the client; onDestroy stops
 * it if it is still running.
 */
package com.beldevia.colligate;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.beldevia.colligate.chat.ChatFrag;
import com.beldevia.colligate.find.FindFrag;
import com.beldevia.colligate.mail.MailFrag;
import com.beldevia.colligate.model.TabEntity;
import com.beldevia.colligate.model.UserSingle;
import com.beldevia.colligate.my.MyFragNew;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.ixvinor.util.StringUtil;

import java.util.ArrayList;

/**
 * Home after login: four sections under a bottom tab bar. Each section's fragment is added to
 * main_container the first time its tab is chosen and then shown/hidden. A one-off location fix
 * fills UserSingle.lat / lon / city for the shop lists.
 */
public class MainActivity extends BaseAppActivity implements AMapLocationListener {

    /**
     * Tab i's fragment is tagged with this prefix plus i, the key onCreate uses to find restored
     * fragments; with a different tag they would go unfound and showTab would add a second copy.
     */
    private static final String FRAGMENT_TAG = "main_tab_";

    /**
     * Parallel arrays indexed by tab position; their order must match createFragment's switch, and
     * each needs the four entries mFragments holds.
     */
    private String[] titles = {"本地", "发现", "聊天", "我的"};
    private int[] selectedIcons = {R.drawable.tab_local_selected, R.drawable.tab_find_selected,
            R.drawable.tab_chat_selected, R.drawable.tab_my_selected};
    private int[] unselectedIcons = {R.drawable.tab_local_unselected, R.drawable.tab_find_unselected,
            R.drawable.tab_chat_unselected, R.drawable.tab_my_unselected};

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Slot i holds tab i's fragment, null until that tab is first shown or restored.
     */
    private Fragment[] mFragments = new Fragment[4];
    private CommonTabLayout tabLayout;
    /**
     * -1 means nothing is shown yet, so the first showTab call never takes the same-tab early
     * return.
     */
    private int currentTab = -1;

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initBase();

        FragmentManager fm = getSupportFragmentManager();
        // Without this, a re-created activity would see null slots, and showTab would add a fresh
        // fragment beside the restored one.
        for (int i = 0; i < mFragments.length; i++) {
            // After a re-creation the manager gives the sections back.
            mFragments[i] = fm.findFragmentByTag(FRAGMENT_TAG + i);
        }

        for (int i = 0; i < titles.length; i++) {
            mTabEntities.add(new TabEntity(titles[i], selectedIcons[i], unselectedIcons[i]));
        }
        tabLayout = findViewById(R.id.main_tab);
        tabLayout.setTabData(mTabEntities);
        tabLayout.setTextsize(12);
        tabLayout.setIconVisible(true);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                showTab(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // Example: the user is on tab 2 and rotates; onSaveInstanceState stored 2, so tab = 2,
        // currentTab is back to -1, and showTab hides the other restored fragments and shows the
        // restored tab-2 one.
        int tab = savedInstanceState == null ? 0 : savedInstanceState.getInt("tab", 0);
        // The bar's highlight and the container are set separately here, so both start on the same
        // tab.
        tabLayout.setCurrentTab(tab);
        showTab(tab);

        // The fix needs the location permission (asked as AddFriendActivity asks for the camera); denied, the lists go without.
        PermissionsUtil.requestPermission(this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        // Location starts only after the grant; on denial mLocationClient stays
                        // null, which onDestroy checks.
                        initAmap();
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {
                    }
                }
                , new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
                , true, new PermissionsUtil.TipInfo("提示", "该界面需要打开位置权限", "拒绝", "打开"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // -1 (nothing shown yet) is saved as 0, so onCreate never restores an index outside 0..3.
        outState.putInt("tab", currentTab < 0 ? 0 : currentTab);
    }

    /**
     * Positions 0, 1 and 2 map to their sections; 3 and any other value fall to the default case
     * and build a MyFragNew.
     */
    private Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new MailFrag();
            case 1:
                return new FindFrag();
            case 2:
                return new ChatFrag();
            default:
                return new MyFragNew();
        }
    }

    private void showTab(int position) {
        // Reselecting the visible tab does nothing, so no empty transaction is committed.
        if (position == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Example: tabs 0 and 2 exist and 1 is chosen; 0 and 2 are hidden and a new FindFrag is
        // added with tag "main_tab_1", all in one transaction.
        for (int i = 0; i < mFragments.length; i++) {
            if (i != position && mFragments[i] != null) {
                transaction.hide(mFragments[i]);
            }
        }
        if (mFragments[position] == null) {
            mFragments[position] = createFragment(position);
            transaction.add(R.id.main_container, mFragments[position], FRAGMENT_TAG + position);
        } else {
            transaction.show(mFragments[position]);
        }
        // Unlike commit, this does not throw if the activity state was already saved; the change
        // may then be lost on restore.
        transaction.commitAllowingStateLoss();
        currentTab = position;
    }

    private void initAmap() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Updates come every 2000 ms until the first success in onLocationChanged stops the
        // client, so repeats happen only while fixes fail.
        mLocationOption.setInterval(2000);
        //设置返回地址信息（城市）
        mLocationOption.setNeedAddress(true);
        // Cache off, so each result comes from a fresh locate rather than a stored one.
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null callback is ignored and the client keeps running.
        if (amapLocation == null) {
            return;
        }
        // Error code 0 means success; any other code is only logged, and the client tries again
        // after the interval.
        if (amapLocation.getErrorCode() == 0) {
            // lat = latitude, lon = longitude; the list screens send lat<-lon and lng<-lat.
            UserSingle.getInstance().lat = "" + amapLocation.getLatitude();
            UserSingle.getInstance().lon = "" + amapLocation.getLongitude();
            UserSingle.getInstance().city = StringUtil.isNull(amapLocation.getCity(), "");
            // The home tab loaded before the fix: it loads again, now with the distances.
            if (mFragments[0] instanceof MailFrag && mFragments[0].getView() != null) {
                ((MailFrag) mFragments[0]).loadXianxiaShop();
            }
            //获取到位置，即时关闭定位功能
            mLocationClient.stopLocation();
        } else {
            Log.e("AmapError", "location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo());
        }
    }

    @Override
    protected void onDestroy() {
        // Null when the permission was denied or its callback never ran.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        super.onDestroy();
    }
}
