/*
 * Robolectric tests for the Me tab and the screens it opens, run against a local test server.
 * meTab() signs in as SplashActivity does with a stored phone and password, builds MainActivity
 * from the intent the splash starts, and opens the fourth bottom tab. The home field keeps that
 * controller for started() and the tests. shows() waits for image loads and reads a corner pixel
 * to tell which test picture an avatar shows, and answer() plays the user's reply to Android's
 * permission request.
 */
package com.beldevia.colligate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevia.colligate.chat.AddFriendActivity;
import com.beldevia.colligate.local.MyShopActivity;
import com.beldevia.colligate.local.OpenShopActivity;
import com.beldevia.colligate.local.ShopCardActivity;
import com.beldevia.colligate.model.UserSingle;
import com.beldevia.colligate.my.ModifyUserInfoActivity;
import com.beldevia.colligate.my.MyAttentionActivity;
import com.beldevia.colligate.my.MyCodeActivity;
import com.beldevia.colligate.my.MyCollectActivity;
import com.beldevia.colligate.my.MyDiamondsActivity;
import com.beldevia.colligate.my.MyFansActivity;
import com.beldevia.colligate.my.MyUpdatesActivity;
import com.beldevia.colligate.my.ScanCodeActivity;
import com.beldevia.colligate.order.MyOrderFrag;
import com.github.dfqin.grantor.PermissionActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvinor.util.SharedPreferencesUtil;
import com.luck.picture.lib.PictureSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTest {
    private ActivityController<MainActivity> home;

    @Test
    public void meTabShowsServerCountsAndOpensEachScreen() {
        // The nickname, code, counts and city are all read from the server after sign-in.
        View me = meTab("13800000001");
        assertEquals("小林", text(me, R.id.nick));
        assertEquals("K8Q2MX", text(me, R.id.number));
        assertEquals("1 2 2 广州市", text(me, R.id.value0) + " " + text(me, R.id.value1) + " "
                + text(me, R.id.value2) + " " + text(me, R.id.value3));
        // The starting avatar is orange; shows() tells it apart from the blue picture uploaded in
        // the edit test.
        assertTrue(shows((ImageView) me.findViewById(R.id.avatar), false));
        Object[][] buttons = {{R.id.btn_code, MyCodeActivity.class}, {R.id.btn_setting, ModifyUserInfoActivity.class},
                {R.id.btn_menu0, MyUpdatesActivity.class}, {R.id.btn_menu1, MyFansActivity.class},
                {R.id.btn_menu2, MyAttentionActivity.class}, {R.id.btn_item0, MyCollectActivity.class},
                {R.id.btn_item1, ShopCardActivity.class}, {R.id.btn_item2, MyDiamondsActivity.class},
                {R.id.btn_item3, MyOrderFrag.class}};
        // started() takes the next started intent off the queue, so each check sees only the
        // screen its own button opened.
        for (Object[] b : buttons) {
            me.findViewById((Integer) b[0]).performClick();
            assertEquals(((Class<?>) b[1]).getName(), started().getComponent().getClassName());
        }
        // These buttons start nothing.
        for (int none : new int[]{R.id.btn_menu3, R.id.btn_item4, R.id.btn_item5, R.id.btn_item6}) {
            me.findViewById(none).performClick();
            assertNull(started());
        }
    }

    @Test
    public void signInOncePerDay() {
        View me = meTab("13800000001");
        tap(me, R.id.btn_sign);
        assertEquals("签到成功", toast());
        // A second sign-in on the same day is refused by the server.
        tap(me, R.id.btn_sign);
        assertEquals("今日已签到", toast());
        // the screen goes before the answer comes: the answer finds nothing to show on
        me.findViewById(R.id.btn_sign).performClick();
        // The screen is destroyed while the third request is still waiting; settling then delivers
        // the answer, and the test passes if nothing throws.
        home.pause().stop().destroy();
        settle();
    }

    @Test
    public void meTabWithoutUserTakesNoSignInOrShopTap() {
        // The home screen is built without going through the splash sign-in.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) home.get().findViewById(R.id.main_tab)).getChildAt(3).performClick();
        settle();
        View me = home.get().getSupportFragmentManager().findFragmentByTag("main_tab_3").getView();
        tap(me, R.id.btn_sign);
        tap(me, R.id.btn_shop);
        assertNull(started());
    }

    @Test
    public void editProfileShowsOnMeTabAndServer() throws Exception {
        // The picture picker lists the files of this folder as the device's pictures.
        System.setProperty("device.pictures", "stubs/device/pictures");
        View me = meTab("13800000001");
        tap(me, R.id.btn_setting);
        ModifyUserInfoActivity info = next(home.get(), ModifyUserInfoActivity.class);
        tap(info, R.id.avatar);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // The picker is built from the intent the edit screen asked to start, so it gets the same
        // options.
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        find(picker, "sea.png").performClick();
        find(picker, "确定").performClick();
        // The picker's result is handed back to the edit screen by hand, as Android would deliver
        // it.
        shadowOf(info).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        assertTrue(shows((ImageView) info.findViewById(R.id.avatar), true));

        ((EditText) info.findViewById(R.id.nick)).setText(" ");
        tap(info, R.id.btn_right);
        assertEquals("昵称不能为空", toast());
        ((EditText) info.findViewById(R.id.nick)).setText("林小林");
        tap(info, R.id.btn_right);
        assertEquals("保存成功", toast());

        info.finish();
        // Resuming the home screen makes the Me tab reload the saved profile.
        home.pause().resume();
        settle();
        assertEquals("林小林", text(me, R.id.nick));
        assertTrue(shows((ImageView) me.findViewById(R.id.avatar), true));
        // Reads the user back from the server to check that both the nickname and the uploaded
        // avatar were stored there.
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + server.getPort() + "/public/api/user/user_searh")
                .post(new FormBody.Builder().add("userId", "10001").build()).build()).execute().body().string();
        JSONObject user = new JSONObject(body).getJSONArray("data").getJSONObject(0);
        assertEquals("林小林", user.getString("nickname"));
        assertTrue(user.getString("imgUrl").contains("/uploads/avatar/"));
    }

    @Test
    public void shareInviteLinkWithoutWeChatShowsFailure() {
        View me = meTab("13800000001");
        tap(me, R.id.btn_setting);
        ModifyUserInfoActivity info = next(home.get(), ModifyUserInfoActivity.class);
        tap(info, R.id.btn_share);
        // Sharing needs WeChat; without it the app reports a failure.
        assertEquals("失败未安装微信", toast());
    }

    @Test
    public void myQrCardDecodesToMyIdAndAddsFriends() throws Exception {
        View me = meTab("13800000001");
        tap(me, R.id.btn_code);
        MyCodeActivity card = next(home.get(), MyCodeActivity.class);
        assertEquals("10001", text(card, R.id.uuid));
        assertTrue(shows((ImageView) card.findViewById(R.id.avatar), false));
        // The QR image is decoded with ZXing from its pixels, as a scanner would read it.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        JSONObject json = new JSONObject(text);
        // Type 0 with userId is the user card that ChatTest feeds to the scanner.
        assertEquals("0 10001", json.getString("type") + " " + json.getString("userId"));
        tap(card, R.id.btn_add);
        next(card, AddFriendActivity.class);
    }

    @Test
    public void scanAsksCameraThenOpensScanner() {
        View me = meTab("13800000001");
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // refused: the tip, then 拒绝
        tap(me, R.id.btn_scan);
        // Both permissions are refused; the tip dialog follows, and its negative button ends with
        // a refusal toast.
        answer(next(home.get(), PermissionActivity.class), asked, PackageManager.PERMISSION_DENIED);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该界面需要拍照", shadowOf(tip).getMessage().toString());
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("已拒绝", toast());
        assertNull(started());
        // allowed
        tap(me, R.id.btn_scan);
        // Permissions are granted before the answer arrives, so the permission screen's check
        // passes and the scanner starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        answer(next(home.get(), PermissionActivity.class), asked, PackageManager.PERMISSION_GRANTED);
        next(home.get(), ScanCodeActivity.class);
    }

    @Test
    public void customerServiceDialsItsNumber() {
        View me = meTab("13800000001");
        tap(me, R.id.btn_item7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打客服电话", shadowOf(dialog).getTitle().toString());
        assertEquals("4001234567", shadowOf(dialog).getMessage().toString());
        // The positive button opens the dialer with the number; the call itself is left to the
        // user.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void shopEntryOpensOwnShopOrApplication() {
        // The second test user owns shop 12, so the shop entry opens their own shop.
        tap(meTab("13800000002"), R.id.btn_shop);
        MyShopActivity shop = next(home.get(), MyShopActivity.class);
        assertEquals("12", shop.getIntent().getStringExtra("id"));
        // Finishes the first home screen before meTab builds a new one for the other user.
        home.get().finish();
        // The first test user has no shop, so the entry opens the application screen.
        tap(meTab("13800000001"), R.id.btn_shop);
        next(home.get(), OpenShopActivity.class);
    }

    @Test
    public void myCardShowsServerCardOrItsMessage() {
        // The second user has a card, which opens with their user id and shows their name and
        // shop.
        tap(meTab("13800000002"), R.id.btn_item1);
        ShopCardActivity card = next(home.get(), ShopCardActivity.class);
        assertEquals("10002", card.getIntent().getStringExtra("user_id"));
        assertEquals("王五 街角咖啡", text(card, R.id.name) + " " + text(card, R.id.shop_name));
        home.get().finish();
        // The first user has no card; the screen opens anyway and shows the server's message as a
        // toast.
        tap(meTab("13800000001"), R.id.btn_item1);
        next(home.get(), ShopCardActivity.class);
        assertEquals("该用户暂无名片", toast());
    }

    /** Launches the app with the user's stored phone and password and opens the Me tab; gives its view. */
    private View meTab(String phone) {
        // Clears any signed-in user so sign-in runs only through the stored phone and password.
        UserSingle.getInstance().clear(RuntimeEnvironment.getApplication());
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "name", phone);
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "pass", "123456");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time cover the splash delay and the sign-in request before the
        // splash starts the home screen.
        settle(2000);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // The home screen is built from the intent the splash started, so it gets any extras the
        // splash passes on.
        home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ((ViewGroup) home.get().findViewById(R.id.main_tab)).getChildAt(3).performClick();
        settle();
        return home.get().getSupportFragmentManager().findFragmentByTag("main_tab_3").getView();
    }

    private Intent started() {
        // Returns null when no screen has been started since the last call.
        return shadowOf(home.get()).getNextStartedActivity();
    }

    /** The user's answer to Android's permission question, as the permission screen receives it. */
    private void answer(PermissionActivity screen, String[] asked, int result) {
        // The permission screen must first have asked Android for permissions, or the test fails
        // here.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        // The same result is given for both permissions, so asked must hold exactly two.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked,
                new int[]{result, result});
        settle();
    }

    /** Waits for the picture Glide puts in the view; true when its corner is blue (else orange) as asked. */
    private boolean shows(ImageView view, boolean blue) {
        // Polls up to 50 times with 100 ms of looper time each, about five seconds, for the image
        // load to finish.
        for (int i = 0; i < 50; i++) {
            Drawable d = view.getDrawable();
            if (d instanceof BitmapDrawable) {
                int c = ((BitmapDrawable) d).getBitmap().getPixel(2, 2);
                // A 50-point margin is required: a pixel with red 30 and blue 200 counts as blue;
                // one with red 250 and blue 40 counts as orange.
                if (blue ? Color.blue(c) > Color.red(c) + 50 : Color.red(c) > Color.blue(c) + 50) {
                    return true;
                }
            }
            settle(100);
        }
        return false;
    }

    private static View find(Activity activity, String text) {
        // Searches the whole window, dialogs in their own windows excepted, for the view showing
        // the text.
        return find(activity.getWindow().getDecorView(), text);
    }
}
