/*
 * Drives the shop-opening flow and the owner's shop screens through Robolectric, with each test
 * starting from a signed-in user on the main screen's fourth tab. openShop writes three small PNGs
 * to a temporary album and points the "device.pictures" property at it, so every pick() call
 * clicks named files from that folder. shopCode saves the rendered shop QR as "camera.png" under
 * "device.camera", and scan then reads it as the camera picture. Those two properties and the
 * application controller are state shared across helpers, and closeApplication resets them after
 * each test. fillStepOne fills step one field by field, can check each validation message in
 * order, and returns the step-two screen.
 */
package com.beldevia.colligate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps2d.MapView;
import com.beldevia.colligate.area.AreaActivity;
import com.beldevia.colligate.area.CityActivity;
import com.beldevia.colligate.area.ProvinceActivity;
import com.beldevia.colligate.local.MyShopActivity;
import com.beldevia.colligate.local.MyShopInviteUserListActivity;
import com.beldevia.colligate.local.OpenShopActivity;
import com.beldevia.colligate.local.OpenShopOtherActivity;
import com.beldevia.colligate.local.ShopCategoryActivity;
import com.beldevia.colligate.local.ShopCodeActivity;
import com.beldevia.colligate.local.ShopInfoActivity;
import com.beldevia.colligate.local.ShopInviteActivity;
import com.beldevia.colligate.my.ScanCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop application, the area picker, the owner's shop, its QR and the users it bound. */
public class OpenShopTest extends AppTest {
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so album files and
     * the camera picture never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Replaced on every meTab call; openShop and myShop read the next started activity from it, so
     * they only work right after meTab has run.
     */
    private ActivityController<MainActivity> home;
    /**
     * Only openShop assigns this, so it stays null in tests that never open the application;
     * closeApplication checks for that.
     */
    private ActivityController<OpenShopActivity> application;

    /**
     * Clears both device properties so a later test in the same JVM never sees a stale album or
     * camera file. It then takes the application screen through pause, stop and destroy.
     */
    @After
    public void closeApplication() {
        System.clearProperty("device.pictures");
        System.clearProperty("device.camera");
        if (application != null) {
            application.pause().stop().destroy();
        }
    }

    /**
     * Passing true makes fillStepOne tap submit before each field and assert the message, which
     * checks both the wording and the order of step one's validation.
     */
    @Test
    public void applicationAsksEachFieldInOrderThenOpensStepTwo() {
        fillStepOne(openShop(), true);
    }

    @Test
    public void stepTwoNeedsTwoInsidePictures() throws Exception {
        // With false, fillStepOne skips the per-field checks and asserts only the final "shop
        // created" submit before returning step two.
        OpenShopOtherActivity other = fillStepOne(openShop(), false);
        tap(other, R.id.radio1);
        ((EditText) other.findViewById(R.id.editFuwufei)).setText("5");
        ((EditText) other.findViewById(R.id.editZhifubao)).setText("flower@example.com");
        // Each tap that starts the picker is followed directly by pick(), which completes the most
        // recent start-for-result.
        tap(other, R.id.btnGongzhonghao);
        pick(other, "a.png");
        AdapterView<?> front = other.findViewById(R.id.grid0), inside = other.findViewById(R.id.grid1);
        // Tapping row 0 of a grid opens the picker for that grid; the front grid gets two pictures
        // and the inside grid gets one.
        clickRow(front, 0);
        pick(other, "a.png", "b.png");
        clickRow(inside, 0);
        pick(other, "c.png");
        assertEquals(3, front.getAdapter().getCount());
        tap(other, R.id.btn_ok);
        // With only one inside picture the submit is refused, and the message asks for at least
        // two inside pictures.
        assertEquals("请至少上传两张店内环境图片", toast());
        // D.PNG is a byte copy of a.png under an upper-case name and extension, so the second
        // inside picture is a separate file in the album.
        Files.copy(new File(tmp.getRoot(), "album/a.png").toPath(), new File(tmp.getRoot(), "album/D.PNG").toPath());
        // Row 1 of the inside grid is tapped to add the second picture next to the first one.
        clickRow(inside, 1);
        pick(other, "D.PNG");
        tap(other, R.id.btn_ok);
        assertEquals("提交店铺审核成功", toast());
        // A successful submit finishes step two.
        assertTrue(other.isFinishing());
    }

    @Test
    public void areaPickerListsServerAreasAndShowsThePick() {
        OpenShopActivity open = openShop();
        // Traces area(open, 0, 1, 1): province row 0 is 广东省, city row 1 is 深圳市, and in that city's
        // list area row 1 is 福田区, which gives the dotted path.
        assertEquals("广东省.深圳市.福田区", area(open, 0, 1, 1));
    }

    @Test
    public void myShopShowsItsShopAndEntries() {
        MyShopActivity shop = myShop();
        // myShop signs in as the shop-owning account, whose shop is named here.
        assertEquals("街角咖啡", text(shop, R.id.name));
        tap(shop, R.id.item_shop_home);
        // The same shop ID, 12, reaches the info screen as the int extra "shopID" and reaches the
        // code screen below as the string extra "shop".
        assertEquals(12, next(shop, ShopInfoActivity.class).getIntent().getIntExtra("shopID", 0));
        tap(shop, R.id.item_shop_code);
        assertEquals("12", next(shop, ShopCodeActivity.class).getIntent().getStringExtra("shop"));
        tap(shop, R.id.item_invite_user);
        next(shop, MyShopInviteUserListActivity.class);
    }

    @Test
    public void shopCodeDecodesToInviteAndScanOpensTheShop() throws Exception {
        Bitmap code = shopCode();
        // Copies the QR bitmap's ARGB pixels into one row-major array, width × height long, which
        // RGBLuminanceSource takes as input.
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing binarizes the luminance and decodes the QR; the text is a JSON object whose value
        // carries the shop ID.
        String json = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText();
        assertEquals("{\"type\":\"1\",\"value\":\"12\",\"version\":\"1.1\"}", json);
        // A different account scans the saved camera picture, and the invite screen receives the
        // shop ID as the string extra "id".
        assertEquals("12", scan("13800000003").getIntent().getStringExtra("id"));
    }

    @Test
    public void bindFromShopQrOncePerUser() {
        shopCode();
        ShopInviteActivity invite = scan("13800000003");
        assertEquals("街角咖啡", text(invite, R.id.name));
        // Only the end of the info line is fixed: two goods and the shop's category.
        assertTrue(text(invite, R.id.info).endsWith("分|共2件商品咖啡馆"));
        tap(invite, R.id.btn_bind);
        assertEquals("绑定成功", toast());
        assertTrue(invite.isFinishing());
        // Each pair is an account and the refusal it gets: the account that just bound is told it
        // is already bound, and the owner is told it cannot bind its own shop.
        String[][] refused = {{"13800000003", "您已绑定该店铺"}, {"13800000002", "不能绑定自己的店铺"}};
        for (String[] r : refused) {
            signIn(r[0]);
            // The retry is built from the first invite's intent, so it targets the same shop under
            // the newly signed-in account.
            ShopInviteActivity again = Robolectric.buildActivity(ShopInviteActivity.class, invite.getIntent()).setup().get();
            // settle lets the rebuilt screen finish loading before the bind tap.
            settle();
            tap(again, R.id.btn_bind);
            assertEquals(r[1], toast());
        }
    }

    @Test
    public void invitedUsersCountTodayAndAll() {
        shopCode();
        tap(scan("13800000003"), R.id.btn_bind);
        MyShopActivity shop = myShop();
        tap(shop, R.id.item_invite_user);
        MyShopInviteUserListActivity users = next(shop, MyShopInviteUserListActivity.class);
        // Shows today's count and the total; one bind has just happened today, out of three
        // invited users overall.
        assertEquals("1 3", text(users, R.id.today) + " " + text(users, R.id.all));
        AdapterView<?> list = users.findViewById(R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rendered fresh from the adapter, with no recycled view, so it reflects
            // the current data.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(text(row, R.id.name)).append(" ").append(text(row, R.id.count)).append("|");
        }
        assertEquals("小林 邀请1人|小美 邀请0人|老陈 邀请0人|", rows.toString());
    }

    // ---- helpers ----

    /** Step 1 field by field; with check, submits before each one and reads the message. */
    private OpenShopOtherActivity fillStepOne(OpenShopActivity open, boolean check) {
        // Each submit expects the message for the first field still missing, so the calls must
        // keep this order; moving a field ahead of its check would change the expected message.
        submit(open, check, "请输入店铺名称");
        type(open, R.id.editShopName, "小林花店");
        submit(open, check, "请上传店铺Logo");
        tap(open, R.id.shop_logo);
        pick(open, "a.png");
        submit(open, check, "请输入负责人姓名");
        type(open, R.id.editContact, "林小");
        submit(open, check, "请输入服务热线");
        type(open, R.id.editPhone, "020-12345678");
        submit(open, check, "请选择行业分类");
        tap(open, R.id.item_category);
        ShopCategoryActivity category = next(open, ShopCategoryActivity.class);
        // Registers the application as the category screen's caller, so the result set by the
        // category screen can be handed back through answer().
        shadowOf(category).setCallingActivity(open.getComponentName());
        // Row 1 of the first list and row 0 of the second list select the category path asserted
        // below.
        clickRow(category.findViewById(R.id.list0), 1);
        clickRow(category.findViewById(R.id.list1), 0);
        answer(open, category);
        assertEquals("生活服务.鲜花", text(open, R.id.txtCategory));
        submit(open, check, "请选择所在区域");
        // Takes the first row at each level; area() itself asserts the three lists along the way.
        area(open, 0, 0, 0);
        submit(open, check, "请选输入详细地址");
        // Searching with an empty address and then with one the geocoder cannot find each gives
        // its own toast, and the coordinates stay unset.
        tap(open, R.id.btnSearch);
        assertEquals("请输入店铺详细地址", toast());
        type(open, R.id.editAddress, "火星路1号");
        tap(open, R.id.btnSearch);
        assertEquals("找不到该地址", toast());
        // The coordinates check runs here because the failed search above set none.
        submit(open, check, "请确定店铺坐标");
        type(open, R.id.editAddress, "广州市天河区天河北路88号");
        tap(open, R.id.btnSearch);
        // A known address fills in longitude and latitude and puts exactly one marker on the map.
        assertEquals("经度:113.3318 纬度:23.1393", text(open, R.id.txtLonLat));
        assertEquals(1, ((MapView) open.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());
        submit(open, check, "请选择营业开始时间");
        time(open, R.id.btnStartTime, 9, 30);
        submit(open, check, "请选择营业结束时间");
        time(open, R.id.btnEndTime, 21, 0);
        // Times are shown as zero-padded HH:mm, so 9 and 30 give "09:30", and 21 and 0 give
        // "21:00".
        assertEquals("09:30 21:00", text(open, R.id.btnStartTime) + " " + text(open, R.id.btnEndTime));
        submit(open, check, "请输入商家信息");
        // This text is longer than 30 characters, so the next submit gets the length message; the
        // shorter text then replaces it.
        type(open, R.id.editInfo, "鲜花绿植同城配送节日花束预订欢迎来店选购鲜花绿植同城配送节日花");
        submit(open, check, "商家信息不能超过30字");
        type(open, R.id.editInfo, "鲜花绿植，同城配送");
        submit(open, check, "上传营业执照");
        tap(open, R.id.btnYingYeZhiZhao);
        pick(open, "b.png");
        submit(open, check, "请输入营业执照名称");
        type(open, R.id.editBussinessCard, "小林花店");
        // The three ID-photo buttons are asked for in this order, and each gets c.png; ids and
        // asked must stay aligned by index.
        int[] ids = {R.id.btnZhengMian, R.id.btnFanMian, R.id.btnShouChi};
        String[] asked = {"请上传身份证正面照", "请上传身份证反面照", "请上传身份证手持照"};
        for (int i = 0; i < ids.length; i++) {
            submit(open, check, asked[i]);
            tap(open, ids[i]);
            pick(open, "c.png");
        }
        assertTrue(((ImageView) open.findViewById(R.id.btnShouChi)).getDrawable() != null);
        // This final submit always runs and is asserted, whatever the value of check.
        submit(open, true, "创建店铺成功");
        return next(open, OpenShopOtherActivity.class);
    }

    private void submit(OpenShopActivity open, boolean check, String message) {
        // When check is false, only the success message causes a tap, so unchecked runs still
        // submit exactly once, at the end.
        if (check || message.equals("创建店铺成功")) {
            tap(open, R.id.btnSubmit);
            assertEquals(message, toast());
        }
    }

    /** The area picker: the rows of each level, then the pick; returns what the application shows. */
    private String area(OpenShopActivity open, int province, int city, int area) {
        // The area picker opens three screens in a chain, province, then city, then area, and each
        // one lists the server's rows.
        tap(open, R.id.item_area);
        ProvinceActivity p = next(open, ProvinceActivity.class);
        assertEquals("广东省|北京市|", names(p));
        clickRow(p.findViewById(R.id.list), province);
        CityActivity c = next(p, CityActivity.class);
        assertEquals("广州市|深圳市|", names(c));
        clickRow(c.findViewById(R.id.list), city);
        AreaActivity a = next(c, AreaActivity.class);
        // City row 0 shows the first city's areas; any other index shows the second city's.
        assertEquals(city == 0 ? "天河区|越秀区|" : "南山区|福田区|", names(a));
        clickRow(a.findViewById(R.id.list), area);
        // Picking an area finishes all three picker screens together, so the application screen is
        // back on top.
        assertTrue(a.isFinishing() && c.isFinishing() && p.isFinishing());
        return text(open, R.id.txtArea);
    }

    /**
     * Joins each row's name with a trailing "|" after every entry, including the last, and gives
     * an empty string when the list is empty.
     */
    private static String names(Activity screen) {
        AdapterView<?> list = screen.findViewById(R.id.list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(text(list.getAdapter().getView(i, null, list), R.id.name)).append("|");
        }
        return b.toString();
    }

    private void time(OpenShopActivity open, int id, int hour, int minute) {
        tap(open, id);
        // The tap opens a dialog; the TimePicker is found by type anywhere in its view tree.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        // Confirming with the positive button applies the chosen time; settle then lets the screen
        // update its label.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The picker the screen just opened: the named pictures of the album, 确定, and the result back. */
    private void pick(Activity from, String... names) {
        // Takes the last activity started for result, so pick must follow the tap that opened the
        // picker with no other start in between.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, asked.intent).setup().get();
        for (String name : names) {
            // The pictures are clicked in the order given, and each is found by its file name in
            // the picker's views.
            find(picker.getWindow().getDecorView(), name).performClick();
        }
        find(picker.getWindow().getDecorView(), "确定").performClick();
        // Hands the picker's result code and intent back to the calling screen, as returning from
        // the picker would.
        shadowOf(from).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    private OpenShopActivity openShop() {
        File album = new File(tmp.getRoot(), "album");
        album.mkdirs();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            // The red channel comes from the name's first letter times two ('a' is 97, giving 194;
            // then 196 and 198), so the three pictures differ in content.
            b.eraseColor(Color.rgb(name.charAt(0) * 2, 120, 60));
            try (FileOutputStream out = new FileOutputStream(new File(album, name))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                // A failed write becomes a test failure instead of a checked exception.
                throw new AssertionError(e);
            }
        }
        System.setProperty("device.pictures", album.getPath());
        // On this account the Me tab's shop button starts the application screen instead of the
        // owner's shop.
        tap(meTab("13800000001"), R.id.btn_shop);
        // The started intent is built into a controller kept in application, so closeApplication
        // can destroy it after the test.
        application = Robolectric.buildActivity(OpenShopActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        settle();
        return application.get();
    }

    private MyShopActivity myShop() {
        // This account owns a shop, so the same button opens MyShopActivity.
        tap(meTab("13800000002"), R.id.btn_shop);
        return next(home.get(), MyShopActivity.class);
    }

    /** The owner's shop QR, saved as the picture the camera sees. */
    private Bitmap shopCode() {
        MyShopActivity shop = myShop();
        tap(shop, R.id.item_shop_code);
        ShopCodeActivity code = next(shop, ShopCodeActivity.class);
        // The QR is taken from the ImageView's drawable, which this cast assumes is a
        // BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.code)).getDrawable()).getBitmap();
        File seen = new File(tmp.getRoot(), "camera.png");
        try (FileOutputStream out = new FileOutputStream(seen)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The scanner reads its camera picture from the path in this property.
        System.setProperty("device.camera", seen.getPath());
        return bitmap;
    }

    private ShopInviteActivity scan(String phone) {
        // Signs in first, so the invite screen opened by the scan belongs to this account.
        signIn(phone);
        // Building the scanner is enough to read the camera picture and start the invite screen;
        // next() then returns that screen.
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        settle();
        return next(scanner, ShopInviteActivity.class);
    }

    private View meTab(String phone) {
        signIn(phone);
        // Builds a fresh MainActivity on every call, and child 3 of the tab bar is the fourth tab.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) home.get().findViewById(R.id.main_tab)).getChildAt(3).performClick();
        settle();
        // The fourth tab's fragment is looked up by its tag, and its view holds the shop button.
        return home.get().getSupportFragmentManager().findFragmentByTag("main_tab_3").getView();
    }

    /**
     * Depth-first search that checks the view itself first, then each child in order; it returns
     * the first match or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test sits in the loop condition, so leaf views end the loop before any
        // cast to ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
