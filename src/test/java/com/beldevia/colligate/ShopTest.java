/*
 * Robolectric tests of the local-shop screens. Each test builds activities or taps through them,
 * and the helpers return the next screen so that steps chain. home grants location, sets a GPS fix
 * in the shadow LocationManager and signs a user in before MainActivity is built. row and count
 * read a list's adapter directly, and tap and tapRow click, then hand back the started activity.
 * unanswered points OkGo at a local socket that takes a request but never replies, returns that
 * request's body and then restores the shared server's address, so that calls which fail can be
 * driven.
 */
package com.beldevia.colligate;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.beldevia.colligate.local.GoodsInfoActivity;
import com.beldevia.colligate.local.OpenShopActivity;
import com.beldevia.colligate.local.PlaceOrderActivity;
import com.beldevia.colligate.local.ShopCardActivity;
import com.beldevia.colligate.local.ShopCategoryActivity;
import com.beldevia.colligate.local.ShopImageFrag;
import com.beldevia.colligate.local.ShopImagesActivity;
import com.beldevia.colligate.local.ShopInfoActivity;
import com.beldevia.colligate.local.ShopListActivity;
import com.beldevia.colligate.local.ShopMapActivity;
import com.beldevia.colligate.local.ShopNearListActivity;
import com.beldevia.colligate.model.UserSingle;
import com.github.dfqin.grantor.PermissionActivity;
import com.ixvinor.ImageDisplayActivity;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import io.rong.imkit.ConversationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local shops: the home tab and the shop screens it leads to. */
public class ShopTest extends AppTest {
    /**
     * {latitude, longitude} pairs passed to home and gpsFix. Distances and orders in the
     * assertions depend on them; from SHENZHEN, for example, the first nearby shop reads 0m.
     */
    static final double[] TIANHE = {23.12, 113.325}, SHENZHEN = {22.5332, 113.9305};

    /** Signs in 小林 with the location allowed and the device at {lat, lng}; the home tab once the fix is in. */
    private MainActivity home(double[] at) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is built, so its location request at setup already passes
        // the permission check in AMapLocationClient.startLocation.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = gpsFix(at);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The stub client only reads providers that are listed and only listens to enabled ones,
        // so GPS is enabled and given this last-known fix; startLocation then delivers it straight
        // away.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fix reaches the app through the main looper, and when an address is wanted it first
        // passes a geocoder thread, so both settle calls run before the lists are read.
        settle(1000);
        settle();
        return main;
    }

    /** Row i of a list, bound by its adapter. */
    private static View row(Activity a, int listId, int i) {
        AdapterView<?> list = a.findViewById(listId);
        // A null convertView makes the adapter bind a fresh row, so this works even when the list
        // has laid out no children.
        return list.getAdapter().getView(i, null, list);
    }

    private static int count(Activity a, int listId) {
        // Counts adapter items, not rows on screen.
        return ((AdapterView<?>) a.findViewById(listId)).getAdapter().getCount();
    }

    private <T extends Activity> T tapRow(Activity a, int listId, int i, Class<T> next) {
        AdapterView<?> list = a.findViewById(listId);
        // Position and id are both i, and the view passed is a freshly bound row, not the one on
        // screen. Unlike tap, no settle runs before next.
        list.performItemClick(row(a, listId, i), i, i);
        return next(a, next);
    }

    private <T extends Activity> T tap(Activity a, int id, Class<T> next) {
        a.findViewById(id).performClick();
        settle();
        return next(a, next);
    }

    private void swipe(Activity a, int dir) {
        // drag is kept separate so unanswered can send a request without settling inside the
        // action.
        drag(a, dir);
        settle();
    }

    /** A finger dragged down (dir 1, refresh) or up (dir -1, load more) over the list's refresh layout. */
    private static void drag(Activity a, int dir) {
        View v = a.findViewById(R.id.refreshLayout);
        // All four events share down time t. Steps (0,1,2,2) give event times t, t+50, t+100,
        // t+100 and y offsets 0, 150·dir, 300·dir, 300·dir from the centre; dir -1 with a 1000 px
        // tall layout goes from y 500 up to 200.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + step[1] * 50, step[0], x, y + dir * step[1] * 150, 0));
        }
    }

    /**
     * Runs the action against a peer that takes the app's requests and answers none; returns the first request's
     * form once the action is done, then the requests fail as the network drops.
     */
    static String unanswered(Runnable action) throws Exception {
        // accept must already be waiting on another thread while the action runs on the test
        // thread, or the app's request would have nothing to connect to.
        ExecutorService peerSide = Executors.newSingleThreadExecutor();
        // Port 0 lets the system pick a free port.
        try (ServerSocket peer = new ServerSocket(0)) {
            System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:" + peer.getLocalPort());
            Future<Socket> call = peerSide.submit(peer::accept);
            action.run();
            // Fails with a timeout if no request arrives within 10 seconds. Closing the socket on
            // return is what makes the app's request fail.
            try (Socket s = call.get(10, TimeUnit.SECONDS)) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                int length = 0;
                // Reads header lines up to the blank line that ends the HTTP head, keeping only
                // Content-Length.
                for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                    // "content-length:" is 15 characters, so "Content-Length: 42" yields 42. The
                    // match ignores case.
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                char[] form = new char[length];
                // read may return fewer characters than asked, so n advances by what each call
                // delivered until the whole form is in.
                for (int n = 0; n < length; n += in.read(form, n, length - n)) {
                }
                return new String(form);
            }
        } finally {
            // Runs after the ServerSocket is closed. The property goes back to the shared server
            // so later requests in the same test are answered.
            peerSide.shutdownNow();
            System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        }
    }

    private ShopInfoActivity shop(int id) {
        // Opens a shop page straight from its id, without going through home; unknown ids such as
        // 99 are used too.
        ShopInfoActivity info = Robolectric.buildActivity(ShopInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class).putExtra("shopID", id)).setup().get();
        settle();
        return info;
    }

    @Test
    public void homeListsShopsWithDistanceAndGiftAndOpensThem() {
        MainActivity main = home(TIANHE);
        // Six category cells and four shops in each of the two home lists.
        assertEquals(6, count(main, R.id.grid));
        assertEquals(4, count(main, R.id.list0));
        View first = row(main, R.id.list0, 0);
        assertEquals("街角咖啡", text(first, R.id.name));
        assertEquals("1.5km", text(first, R.id.distance));
        assertEquals("满50减5", text(first, R.id.h_info));
        assertEquals("赠送曲奇", text(first, R.id.z_info));
        assertEquals(4, count(main, R.id.list1));
        assertEquals("老街火锅", text(row(main, R.id.list1, 0), R.id.name));
        assertEquals("2.3km", text(row(main, R.id.list1, 0), R.id.distance));

        assertEquals("街角咖啡", text(tapRow(main, R.id.list0, 0, ShopInfoActivity.class), R.id.name));
        // Row 0 of the second list carries shop id 15 to the shop page.
        assertEquals(15, tapRow(main, R.id.list1, 0, ShopInfoActivity.class).getIntent().getIntExtra("shopID", -1));
        ShopListActivity one = tapRow(main, R.id.grid, 0, ShopListActivity.class);
        assertEquals("餐饮美食", text(one, R.id.txtTitle));
        assertEquals(2, count(one, R.id.list));
        // Grid position 4 is the flowers category, whose first shop is 4.6 km from TIANHE.
        ShopListActivity two = tapRow(main, R.id.grid, 4, ShopListActivity.class);
        assertEquals("鲜花", text(two, R.id.txtTitle));
        assertEquals("花语小铺", text(row(two, R.id.list, 0), R.id.name));
        assertEquals("4.6km", text(row(two, R.id.list, 0), R.id.distance));
    }

    @Test
    public void homeOrdersByTheStoredLocationAndGoesWithoutOneWhenDenied() {
        MainActivity main = home(SHENZHEN);
        // From SHENZHEN the list is reordered by distance, so the laundry shop comes first at 0m.
        assertEquals("洁净洗衣", text(row(main, R.id.list0, 0), R.id.name));
        assertEquals("0m", text(row(main, R.id.list0, 0), R.id.distance));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Stored coordinates are cleared so the second MainActivity starts with no position at
        // all.
        UserSingle.getInstance().lat = "";
        UserSingle.getInstance().lon = "";
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // With permission denied, the app asks for it through PermissionActivity.
        assertEquals(PermissionActivity.class.getName(), shadowOf(denied).getNextStartedActivity().getComponent().getClassName());
        // The list still loads, in its order without a location and with empty distance text.
        assertEquals("街角咖啡", text(row(denied, R.id.list0, 0), R.id.name));
        assertEquals("", text(row(denied, R.id.list0, 0), R.id.distance));
    }

    @Test
    public void searchByNameAndNoMatchClearsTheList() {
        ShopSearchActivity search = tap(home(TIANHE), R.id.btn_shop_search, ShopSearchActivity.class);
        assertEquals(4, count(search, R.id.list));
        ((EditText) search.findViewById(R.id.content)).setText(" 咖啡 ");
        search.findViewById(R.id.btn_search).performClick();
        settle();
        assertEquals(1, count(search, R.id.list));
        // Shop 12 is the cafe, the same shop the shop(12) tests open.
        assertEquals(12, tapRow(search, R.id.list, 0, ShopInfoActivity.class).getIntent().getIntExtra("shopID", -1));
        ((EditText) search.findViewById(R.id.content)).setText("不存在");
        search.findViewById(R.id.btn_search).performClick();
        settle();
        // A search with no match empties the list instead of keeping the previous results.
        assertEquals(0, count(search, R.id.list));
    }

    @Test
    public void nearbyAndMayLikeListsRefreshAndLoadMore() {
        MainActivity main = home(SHENZHEN);
        ShopNearListActivity near = tap(main, R.id.btn_more0, ShopNearListActivity.class);
        assertEquals("附近的商铺", text(near, R.id.txtTitle));
        assertEquals(4, count(near, R.id.list));
        assertEquals("洁净洗衣", text(row(near, R.id.list, 0), R.id.name));
        // Load more leaves the count at 4, and so does the refresh below.
        swipe(near, -1);
        assertEquals(4, count(near, R.id.list));
        swipe(near, 1);
        settle();
        assertEquals(4, count(near, R.id.list));
        // From SHENZHEN the first nearby row opens shop 17.
        assertEquals(17, tapRow(near, R.id.list, 0, ShopInfoActivity.class).getIntent().getIntExtra("shopID", -1));
        ShopNearListActivity like = tap(main, R.id.btn_more1, ShopNearListActivity.class);
        assertEquals("你可能喜欢的店铺", text(like, R.id.txtTitle));
        assertEquals("老街火锅", text(row(like, R.id.list, 0), R.id.name));
    }

    @Test
    public void categoryTwoLevelsThenShopsOfTheSecond() {
        MainActivity main = home(TIANHE);
        ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(3).performClick();
        settle();
        OpenShopActivity open = tap(main, R.id.btn_shop, OpenShopActivity.class);
        ShopCategoryActivity cat = tap(open, R.id.item_category, ShopCategoryActivity.class);
        assertEquals(2, count(cat, R.id.list0));
        assertEquals("火锅", text(row(cat, R.id.list1, 1), R.id.name));
        ((AdapterView<?>) cat.findViewById(R.id.list0)).performItemClick(null, 1, 1);
        assertEquals("洗衣", text(row(cat, R.id.list1, 1), R.id.name));
        // Row 0 under the second category is flowers, with one shop.
        ShopListActivity list = tapRow(cat, R.id.list1, 0, ShopListActivity.class);
        assertEquals("鲜花", text(list, R.id.txtTitle));
        assertEquals(1, count(list, R.id.list));
        assertEquals("花语小铺", text(row(list, R.id.list, 0), R.id.name));
    }

    @Test
    public void shopPageAndCouponClaims() {
        // Row 0 of the first home list is shop 12, the cafe.
        ShopInfoActivity info = tapRow(home(TIANHE), R.id.list0, 0, ShopInfoActivity.class);
        assertEquals("共2件商品", text(info, R.id.goodsNum));
        assertEquals("营业时间：09:00-22:00", text(info, R.id.open_time));
        assertEquals("广州市天河区体育西路1号", text(info, R.id.txtLocation));
        assertEquals(2, count(info, R.id.list));
        assertEquals("¥28.00", text(row(info, R.id.list, 0), R.id.price));
        assertEquals(2, count(info, R.id.coupons));
        AdapterView<?> coupons = info.findViewById(R.id.coupons);
        // The same coupon is claimed twice: the first claim succeeds and the second is refused.
        coupons.performItemClick(null, 1, 1);
        settle();
        assertEquals("领取成功", toast());
        coupons.performItemClick(null, 1, 1);
        settle();
        assertEquals("已领取过该优惠券", toast());

        // its last one claimed, the coupon leaves the page; an expired one never shows
        assertEquals(1, count(shop(12), R.id.coupons));
        assertEquals(View.GONE, shop(16).findViewById(R.id.LayoutCoupons).getVisibility());
        // An unknown id gives a toast.
        shop(99);
        assertEquals("店铺不存在", toast());
    }

    @Test
    public void shopPhotosInTwoTabsOpenFullScreen() {
        ShopImagesActivity images = tap(shop(12), R.id.item_shop, ShopImagesActivity.class);
        int shown = 0;
        for (Fragment f : images.getSupportFragmentManager().getFragments()) {
            // Only ShopImageFrag pages are checked, and both tabs must have been created for shown
            // to reach 2.
            if (!(f instanceof ShopImageFrag)) continue;
            AdapterView<?> grid = f.getView().findViewById(R.id.grid);
            assertEquals(2, grid.getAdapter().getCount());
            grid.performItemClick(null, 1, 1);
            ImageDisplayActivity full = next(images, ImageDisplayActivity.class);
            // Position 1 of the first tab's grid is b.png and of the second tab's grid is c.png;
            // shown++ tells the tabs apart.
            assertTrue(full.getIntent().getStringArrayListExtra("images").get(1).endsWith(shown++ == 0 ? "/img/b.png" : "/img/c.png"));
        }
        assertEquals(2, shown);
    }

    @Test
    public void shopOnTheMapWithoutMapApps() {
        ShopMapActivity map = tap(shop(12), R.id.btn_map, ShopMapActivity.class);
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        // The first marker stands on the shop's coordinates.
        LatLng at = aMap.getMapScreenMarkers().get(0).getPosition();
        assertEquals(23.106414, at.latitude, 1e-6);
        assertEquals(113.324520, at.longitude, 1e-6);
        // The device's fixes, 1.5 km away, as frames are drawn: its position shows, the map stays on the shop.
        ShadowLocationManager lm = shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE));
        // An off-screen canvas to draw the window into, since the map loads and locates as it is
        // drawn.
        Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // At least 40 frames, and on until the position has come (the map starts locating once it has loaded).
        for (int i = 0; i < 400 && (i < 40 || aMap.getMyLocation() == null); i++) {
            lm.simulateLocation(gpsFix(TIANHE));
            map.getWindow().getDecorView().draw(frame);
            settle(0);
        }
        assertEquals(23.1174, aMap.getMyLocation().getLatitude(), 1e-4);
        // The camera target keeps the shop's latitude, not the device's.
        assertEquals(23.106414, aMap.getCameraPosition().target.latitude, 1e-4);
        assertEquals("街角咖啡", text(map, R.id.name));
        map.findViewById(R.id.btn_nav).performClick();
        // With neither map app installed, navigation only shows a toast.
        assertEquals("请安装百度或高德地图客户端", toast());
        // with AMap installed, navigation opens it on the shop
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(map.getPackageManager()).installPackage(amap);
        map.findViewById(R.id.btn_nav).performClick();
        // The navigation URI carries the shop's coordinates to six decimals as destination.
        assertTrue(shadowOf(map).getNextStartedActivity().getDataString().contains("&dlat=23.106414&dlon=113.324520&"));
    }

    @Test
    public void categoryLoadMoreAsksAgainForThePageThatFailed() throws Exception {
        ShopListActivity list = tapRow(home(TIANHE), R.id.grid, 0, ShopListActivity.class);
        // A load more that gets no answer requests page 1 and, once the socket closes, shows the
        // server error toast. Asking for page 1 again shows the failed page was not counted.
        assertTrue(unanswered(() -> drag(list, -1)).contains("&page=1&"));
        settle();
        assertEquals("服务器错误，请稍后重试", toast());
        assertTrue(unanswered(() -> drag(list, -1)).contains("&page=1&"));
        settle();
    }

    @Test
    public void screensLeftBeforeTheirAnswersDropThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow toast count runs for the whole test, so only growth from here is checked.
        int toasts = ShadowToast.shownToastCount();
        ActivityController<?>[] left = new ActivityController<?>[2];
        // Built inside unanswered so the screen's first request goes to the silent peer.
        unanswered(() -> left[0] = Robolectric.buildActivity(ShopImagesActivity.class, new Intent(app, ShopImagesActivity.class)
                .putExtra("shop_id", "12")).setup());
        left[0].pause().stop().destroy();   // its request has gone out and fails only now
        settle();
        unanswered(() -> left[1] = Robolectric.buildActivity(ShopCardActivity.class, new Intent(app, ShopCardActivity.class)
                .putExtra("user_id", "10002")).setup());
        left[1].pause().stop().destroy();
        settle();
        // Neither destroyed screen shows a toast when its request fails.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void ownersCardCallChatContactAndFriendRequest() {
        signIn("13800000001");
        ShopCardActivity card = tap(shop(12), R.id.btn_call, ShopCardActivity.class);
        assertEquals("王五", text(card, R.id.name));
        assertEquals("020-88886666", text(card, R.id.phone));
        card.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:020-88886666", dial.getAction() + " " + dial.getData());
        ConversationActivity chat = tap(card, R.id.btn_chat, ConversationActivity.class);
        // The chat opens with the shop owner's user id, the same id ShopCardActivity is opened
        // with in the previous test.
        assertEquals("10002", chat.getIntent().getStringExtra("targetId"));
        card.findViewById(R.id.btn_contact).performClick();
        // Item 0 of the contact dialog starts adding the owner as a device contact.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Intent.ACTION_INSERT, shadowOf(card).getNextStartedActivity().getAction());
        card.findViewById(R.id.btn_friend).performClick();
        settle();
        assertEquals("好友申请已发送", toast());
        // A second friend request is refused with its own toast.
        card.findViewById(R.id.btn_friend).performClick();
        settle();
        assertEquals("已发送过申请", toast());

        // Shop 15 has no owner card, so the call button shows a dialog instead.
        shop(15).findViewById(R.id.btn_call).performClick();
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals("该店铺无名片", ((TextView) none.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void goodsPageAndBuy() {
        signIn("13800000001");
        ShopInfoActivity info = shop(12);
        // The click goes to the row's item view, not through the list.
        row(info, R.id.list, 0).findViewById(R.id.item).performClick();
        settle();
        GoodsInfoActivity goods = next(info, GoodsInfoActivity.class);
        assertEquals("拿铁", text(goods, R.id.txtGoodsName));
        assertEquals("¥28.00", text(goods, R.id.txtGoodsPrice));
        assertEquals("已售120", text(goods, R.id.salesNum));
        assertEquals("2条评论", text(goods, R.id.txtPingLun));
        assertEquals(2, count(goods, R.id.list));
        PlaceOrderActivity order = tap(goods, R.id.btn_buy, PlaceOrderActivity.class);
        // The goods page hands its data to the order screen as a JSON string extra.
        assertTrue(order.getIntent().getStringExtra("json").contains("拿铁"));
    }
}
