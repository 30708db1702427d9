/*
 * Robolectric tests drive the chat tab of the home screen, and the screens it opens, against a
 * local test server, checking what each tap starts, shows or toasts. Each test signs in by phone
 * through chat(), which builds MainActivity into the shared home controller and opens the third
 * bottom tab. Later helpers read main() from that controller, so chat() must run before them.
 * Helpers turn gestures and device input into what the app reads: drag() sends touch sequences,
 * while a camera picture and a contacts file are passed through system properties that
 * clearDevice() removes after each test. api() changes server state directly.
 */
package com.beldevia.colligate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beldevia.colligate.chat.AddFriendActivity;
import com.beldevia.colligate.chat.ChatFrag;
import com.beldevia.colligate.chat.ChatIndex0;
import com.beldevia.colligate.chat.ChatIndex1;
import com.beldevia.colligate.chat.ChatUserSelectActivity;
import com.beldevia.colligate.chat.ContactsListActivity;
import com.beldevia.colligate.chat.UserFriendApplyActivity;
import com.beldevia.colligate.chat.UserInfoActivity;
import com.beldevia.colligate.chat.chat.NewsListActivity;
import com.beldevia.colligate.chat.chat.NoticeInfoActivity;
import com.beldevia.colligate.chat.chat.NoticeListActivity;
import com.beldevia.colligate.local.ShopInviteActivity;
import com.beldevia.colligate.mail.MailFrag;
import com.beldevia.colligate.model.UserSingle;
import com.beldevia.colligate.my.MyCodeActivity;
import com.beldevia.colligate.my.ScanCodeActivity;
import com.beldevia.colligate.rongyun.ConversationListActivity;
import com.github.dfqin.grantor.PermissionActivity;
import com.ixvinor.ImageDisplayActivity;
import com.lzy.okgo.OkGo;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.rong.imkit.ConversationActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {
    /**
     * Controller of the home screen from the latest chat() call; a second chat() replaces it, so
     * later main() calls act on the newer home.
     */
    private ActivityController<MainActivity> home;

    /**
     * Runs after every test so a camera picture or address book set by one test cannot reach the
     * next; tests that set neither property are unaffected.
     */
    @After
    public void clearDevice() {
        System.clearProperty("device.camera");
        System.clearProperty("device.contacts");
    }

    @Test
    public void chatTabPagesByTapAndSwipeAndAddButtonFollowsThePage() {
        // A dragged ViewPager takes the touch from the root view, so the fragment must be laid out
        // in the started activity before drag() works on it.
        ChatFrag chat = chat("13800000001");
        ImageView add = chat.getView().findViewById(R.id.btn_add);
        // dx -0.6 starts the finger at 80% of the width and ends it at 20%, a leftward swipe that
        // moves to page 1.
        drag(chat.viewPager, -0.6f, 0);
        assertEquals(1, chat.viewPager.getCurrentItem());
        // On page 1 the add button switches to the add-friend icon and opens AddFriendActivity
        // directly instead of a popup.
        assertEquals(R.drawable.icon_chat_add_friend, shadowOf(add.getDrawable()).getCreatedFromResId());
        add.performClick();
        // No popup has been made yet in this test, so the latest popup is still null.
        assertNull(popup());
        next(main(), AddFriendActivity.class);
        drag(chat.viewPager, 0.6f, 0);
        assertEquals(0, chat.viewPager.getCurrentItem());
        // Swiping back to page 0 restores the plus icon, and the button then shows a popup and
        // starts nothing.
        assertEquals(R.drawable.add, shadowOf(add.getDrawable()).getCreatedFromResId());
        add.performClick();
        assertTrue(popup().isShowing());
        assertNull(shadowOf(main()).getNextStartedActivity());
        popup().dismiss();
        // Tapping the second tab also moves the pager, and the add button follows the page however
        // it was reached.
        chat.tabLayout.getChildAt(1).performClick();
        settle();
        assertEquals(1, chat.viewPager.getCurrentItem());
        add.performClick();
        next(main(), AddFriendActivity.class);
    }

    @Test
    public void chatEntriesOpenNewsConversationsContactsAndNotices() {
        View page = page(chat("13800000001"), ChatIndex0.class);
        // The two arrays are paired by index: each entry on the first page must start the screen
        // at the same position.
        int[] items = {R.id.item_0, R.id.item_1, R.id.item_2, R.id.item_3};
        Class<?>[] screens = {NewsListActivity.class, ConversationListActivity.class, ContactsListActivity.class,
                NoticeListActivity.class};
        for (int i = 0; i < items.length; i++) {
            page.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void connectionTabsListWhatTheServerComputes() {
        ChatFrag chat = chat("13800000001");
        View page = page(chat, ChatIndex1.class);
        // The pending-request count and the default list come from the server, not from the app.
        assertEquals("1个待确认", text(page, R.id.txt_apply_num));
        ListView list = page.findViewById(R.id.list);
        assertEquals(Arrays.asList("阿王"), rows(list, R.id.name));
        // Row i holds the names expected after tapping tab i+1; the last tab is expected to be
        // empty.
        String[][] expected = {{"阿王", "小美"}, {"阿王", "老陈"}, {"小美"}, {}};
        ViewGroup tabs = page.findViewById(R.id.tl11);
        for (int i = 0; i < expected.length; i++) {
            tabs.getChildAt(i + 1).performClick();
            settle();
            assertEquals(Arrays.asList(expected[i]), rows(list, R.id.name));
        }
        // Tab 2 lists 阿王 then 老陈, so row 1 is 老陈, whose profile opens with id 10003.
        tabs.getChildAt(2).performClick();
        settle();
        list.performItemClick(null, 1, 0);
        assertEquals("10003", next(main(), UserInfoActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void acceptingARequestMakesBothFriends() {
        View page = page(chat("13800000001"), ChatIndex1.class);
        page.findViewById(R.id.item_apply).performClick();
        UserFriendApplyActivity apply = next(main(), UserFriendApplyActivity.class);
        ListView list = apply.findViewById(R.id.list);
        // 老陈's request is the only pending one for this user.
        assertEquals(Arrays.asList("老陈"), rows(list, R.id.name));
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals("同意成功", toast());
        // Accepting closes the request screen once the server answers.
        assertTrue(apply.isFinishing());
        // Pausing and resuming the home screen makes the connections page load again and pick up
        // the new count.
        home.pause().resume();
        settle();
        assertEquals("0个待确认", text(page, R.id.txt_apply_num));
        page.findViewById(R.id.item_apply).performClick();
        // With no pending requests, the request entry starts no screen.
        assertNull(shadowOf(main()).getNextStartedActivity());
        assertEquals(Arrays.asList("老陈", "小美"), friends(page));
        // Signing in as the other side shows 小林, the nickname of 13800000001, so the friendship is
        // stored for both users.
        assertEquals(Arrays.asList("小林"), friends(page(chat("13800000003"), ChatIndex1.class)));
    }

    @Test
    public void refreshingRequestsDropsOnesHandledElsewhere() throws Exception {
        page(chat("13800000001"), ChatIndex1.class).findViewById(R.id.item_apply).performClick();
        UserFriendApplyActivity apply = next(main(), UserFriendApplyActivity.class);
        ListView list = apply.findViewById(R.id.list);
        assertEquals(Arrays.asList("老陈"), rows(list, R.id.name));
        // The request is handled straight on the server, as if from another device, so the open
        // screen still shows it.
        api("/public/api/user/user_friends_apply_handle", "applyId", "10003", "status", "1");
        // dy 0.6 drags down from 20% to 80% of the list's height, a pull to refresh that reloads
        // the requests.
        drag(list, 0, 0.6f);
        settle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void answersArrivingAfterTheHomeScreenClosedAreDropped() throws Exception {
        ChatFrag chat = chat("13800000001");
        // the network stalls while the connections tab and the shops tab load, the user closes the app, the network drops
        try {
            // A bound server socket that never accepts lets connections open but gets no answer,
            // so both requests hang.
            try (ServerSocket stalled = new ServerSocket(0)) {
                // Points the app's requests at the stalled port for the calls made inside this
                // block.
                System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:" + stalled.getLocalPort());
                ((ViewGroup) page(chat, ChatIndex1.class).findViewById(R.id.tl11)).getChildAt(1).performClick();
                ((MailFrag) main().getSupportFragmentManager().findFragmentByTag("main_tab_0")).loadXianxiaShop();
                // The home screen is destroyed while both requests still wait for their answers.
                home.pause().stop().destroy();
            }
            // Closing the socket ends the hung requests with errors, and settling delivers those
            // failures after the screen is gone; the test passes if nothing throws.
            settle();
        } finally {
            // Restores the real server address even if the block throws, so the following tests
            // reach the server.
            System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        }
    }

    @Test
    public void addFriendHubOpensContactsAndScannerAndTellsARefusal() {
        View chat = chat("13800000001").getView();
        chat.findViewById(R.id.btn_add).performClick();
        popup().getContentView().findViewById(R.id.item_0).performClick();
        AddFriendActivity add = next(main(), AddFriendActivity.class);
        add.findViewById(R.id.item_scan).performClick();
        // Without granted permissions the scan entry goes through the permission screen instead of
        // starting the scanner.
        PermissionActivity ask = next(add, PermissionActivity.class);
        // Both asked permissions are refused, which makes the permission screen show its
        // explanation dialog.
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("该界面需要拍照", shadowOf(tip).getMessage().toString());
        // The negative button refuses again, and the app reports the refusal with a toast.
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("已拒绝", toast());

        // With camera, storage and contacts already granted, the rest of the test skips the
        // permission screen.
        grant();
        MyCodeActivity code = Robolectric.buildActivity(MyCodeActivity.class).setup().get();
        code.findViewById(R.id.btn_add).performClick();
        add = next(code, AddFriendActivity.class);
        add.findViewById(R.id.item_add_contact).performClick();
        next(add, ContactsListActivity.class);
        add.findViewById(R.id.item_scan).performClick();
        // Holding the permissions, the scan entry starts the scanner for a result under the
        // add-friend request code.
        assertEquals(AddFriendActivity.REQUEST_CODE_ADD_FRIEND, shadowOf(add).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void scanningAUserCardSendsARequestAndAShopCardOpensTheShop() throws Exception {
        // Signs in as the second test user, who scans a card carrying user 10003.
        ChatFrag chat = chat("13800000002");
        grant();
        // JSON of type 0 with a userId is the user card that MyCodeActivity encodes, as MeTest
        // decodes it.
        camera("{\"type\":\"0\",\"userId\":\"10003\"}");
        ScanCodeActivity scan = scan(chat);
        assertEquals("好友申请已发送", toast());
        assertTrue(scan.isFinishing());
        // Scanning the same card again gets a refusal from the server, and the scanner stays open.
        scan = scan(chat);
        assertEquals("已发送过申请", toast());
        assertFalse(scan.isFinishing());
        // Type 1 with a value is a shop card; the value 12 becomes the id of the shop screen.
        camera("{\"type\":\"1\",\"value\":\"12\",\"version\":\"1.1\"}");
        scan = scan(chat);
        ShopInviteActivity shop = next(scan, ShopInviteActivity.class);
        assertEquals("12", shop.getIntent().getStringExtra("id"));
        assertEquals("街角咖啡", text(shop, R.id.name));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void contactsAreListedAndInvitedWithTheServersMessage() throws Exception {
        File book = File.createTempFile("contacts", ".txt");
        book.deleteOnExit();
        // Lines are name, comma, phone: the second contact has no number, and the third number
        // carries a country code and spaces.
        Files.write(book.toPath(), "妈妈,13912345678\n物业前台,\n老陈,+86 138 0000 0003\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("device.contacts", book.getPath());
        grant();
        page(chat("13800000001"), ChatIndex0.class).findViewById(R.id.item_2).performClick();
        ContactsListActivity contacts = next(main(), ContactsListActivity.class);
        ListView list = contacts.findViewById(R.id.list);
        assertEquals(Arrays.asList("妈妈", "物业前台", "老陈"), rows(list, R.id.name));
        // The contact without a number is refused before any dialog is shown.
        list.performItemClick(null, 1, 1);
        assertEquals("找不到电话号码", toast());
        String[] answers = {"邀请已发送", "该好友已注册，快去添加吧"};
        for (int i = 0; i < 2; i++) {
            // i*2 picks rows 0 and 2, the two contacts with numbers; each asks for confirmation
            // and then toasts the server's answer.
            list.performItemClick(null, i * 2, i * 2);
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("是否邀请好友", shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // The first number gets an invite, while the third, belonging to a registered user,
            // gets the already-registered message.
            assertEquals(answers[i], toast());
        }
    }

    @Test
    public void groupChatNeedsANameAndMembersAndIsCreatedUnderItsName() throws Exception {
        // Accepting 老陈's request on the server first gives the group screen two friends to choose
        // from.
        api("/public/api/user/user_friends_apply_handle", "applyId", "10003", "status", "1");
        ChatFrag chat = chat("13800000001");
        ChatUserSelectActivity select = groupScreen(chat);
        ListView list = select.findViewById(R.id.list);
        assertEquals(Arrays.asList("老陈", "小美"), rows(list, R.id.name));
        select.findViewById(R.id.btn_right).performClick();
        // The name is checked before the members, so an empty form reports only the missing name.
        assertEquals("请填写群组名称", toast());
        ((EditText) select.findViewById(R.id.content)).setText("周末聚餐");
        select.findViewById(R.id.btn_right).performClick();
        assertEquals("人数不能小于1", toast());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // A fresh row view shows the selection mark, so selection is kept in the adapter's data
        // and not only in the tapped view.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.select).getVisibility());
        select.findViewById(R.id.btn_right).performClick();
        settle();
        // Creating the group opens a discussion conversation titled with the group's name and
        // closes the select screen.
        ConversationActivity group = next(select, ConversationActivity.class);
        assertEquals("周末聚餐", group.getIntent().getStringExtra("title"));
        assertEquals("DISCUSSION", group.getIntent().getStringExtra("type"));
        assertTrue(select.isFinishing());
        // The new group is the first entry of the conversation list.
        assertEquals("周末聚餐", rows(conversations(chat), R.id.name).get(0));
    }

    @Test
    public void profileShowsTheUserAndFollowsAndOpensAChat() {
        View page = page(chat("13800000001"), ChatIndex1.class);
        ((ViewGroup) page.findViewById(R.id.tl11)).getChildAt(2).performClick();
        settle();
        ((ListView) page.findViewById(R.id.list)).performItemClick(null, 1, 1);
        UserInfoActivity info = next(main(), UserInfoActivity.class);
        // Name, follow, fan and like counts come from the server: 老陈 follows one, has no fans and
        // three likes.
        assertEquals("老陈 1 0 3", text(info, R.id.title) + " " + text(info, R.id.txtFollowNum) + " "
                + text(info, R.id.txtFansNum) + " " + text(info, R.id.txtZanNum));
        assertEquals(Arrays.asList("新开的火锅店味道很正"), rows((ListView) info.findViewById(R.id.list), R.id.content));
        info.findViewById(R.id.imgTouxiang).performClick();
        // Tapping the avatar opens the image viewer with the avatar URL as its only image.
        assertEquals(Arrays.asList("http://shop.store.example/img/c.png"),
                next(info, ImageDisplayActivity.class).getIntent().getStringArrayListExtra("images"));
        ImageView follow = info.findViewById(R.id.btnAddAttention);
        String[] answers = {"关注成功", "已取消关注"};
        int[] icons = {R.drawable.user_followed, R.drawable.user_unfollow};
        // The follow button toggles: the first tap follows and the second unfollows, each with its
        // own toast and icon.
        for (int i = 0; i < 2; i++) {
            follow.performClick();
            settle();
            assertEquals(answers[i], toast());
            assertEquals(icons[i], shadowOf(follow.getDrawable()).getCreatedFromResId());
        }
        info.findViewById(R.id.btnSendMail).performClick();
        // Sending a message opens a private conversation with 老陈 under his id.
        ConversationActivity talk = next(info, ConversationActivity.class);
        assertEquals("10003 老陈 PRIVATE", talk.getIntent().getStringExtra("targetId") + " "
                + talk.getIntent().getStringExtra("title") + " " + talk.getIntent().getStringExtra("type"));

        // my own profile, as a post of mine opens it
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("id", "10001");
        UserInfoActivity own = Robolectric.buildActivity(UserInfoActivity.class, mine).setup().get();
        settle();
        // On the signed-in user's own profile the message button is hidden, and following is
        // refused with a toast.
        assertEquals(View.GONE, own.findViewById(R.id.btnSendMail).getVisibility());
        own.findViewById(R.id.btnAddAttention).performClick();
        assertEquals("自己不能关注自己", toast());

        // a profile opened with no one signed in
        UserSingle.getInstance().clear(RuntimeEnvironment.getApplication());
        Intent other = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("id", "10003");
        UserInfoActivity guest = Robolectric.buildActivity(UserInfoActivity.class, other).setup().get();
        settle();
        assertEquals("老陈", text(guest, R.id.title));
        // A guest still sees the profile, but the message button is hidden.
        assertEquals(View.GONE, guest.findViewById(R.id.btnSendMail).getVisibility());
    }

    @Test
    public void newsArePagedAndOpenTheirPage() {
        page(chat("13800000001"), ChatIndex0.class).findViewById(R.id.item_0).performClick();
        NewsListActivity news = next(main(), NewsListActivity.class);
        ListView list = news.findViewById(R.id.list);
        List<String> titles = Arrays.asList("夏季饮品推荐", "周末市集指南", "本地新店开业");
        assertEquals(titles, rows(list, R.id.title));
        assertEquals(Arrays.asList("美食频道", "本地生活", "本地生活"), rows(list, R.id.source));
        // dy -0.6 drags up from 80% to 20% of the list's height, which asks for the next page; the
        // titles stay the same after it.
        drag(list, 0, -0.6f);
        settle();
        assertEquals(titles, rows(list, R.id.title));
        // The empty view stays hidden while the list has rows.
        assertEquals(View.GONE, news.findViewById(R.id.empty_view).getVisibility());
        list.performItemClick(null, 1, 1);
        WebActivity web = next(news, WebActivity.class);
        assertEquals("新闻详情", text(web, R.id.title));
        // Row 1 opens the web screen with the second item's page.
        assertEquals("http://app.example/news/2.html", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void noticesAreListedAndOneOpensWithItsTitleAndText() {
        page(chat("13800000001"), ChatIndex0.class).findViewById(R.id.item_3).performClick();
        NoticeListActivity notices = next(main(), NoticeListActivity.class);
        ListView list = notices.findViewById(R.id.list);
        // Notices are listed newest first, with their time strings as the server gives them.
        assertEquals(Arrays.asList("新用户福利", "系统维护公告"), rows(list, R.id.title));
        assertEquals(Arrays.asList("2019-05-22 09:00", "2019-05-20 10:00"), rows(list, R.id.time));
        list.performItemClick(null, 1, 1);
        NoticeInfoActivity notice = next(notices, NoticeInfoActivity.class);
        assertEquals("公告详情", text(notice, R.id.title));
        assertEquals("5月21日凌晨2点至4点系统维护。", text(notice, R.id.detail));
    }

    @Test
    public void conversationsStartedAreListedAndOpenAgain() {
        ChatFrag chat = chat("13800000001");
        View page = page(chat, ChatIndex1.class);
        ((ViewGroup) page.findViewById(R.id.tl11)).getChildAt(1).performClick();
        settle();
        ((ListView) page.findViewById(R.id.list)).performItemClick(null, 1, 1);
        next(main(), UserInfoActivity.class).findViewById(R.id.btnSendMail).performClick();
        ChatUserSelectActivity select = groupScreen(chat);
        ((EditText) select.findViewById(R.id.content)).setText("家人");
        ((ListView) select.findViewById(R.id.list)).performItemClick(null, 0, 0);
        select.findViewById(R.id.btn_right).performClick();
        settle();
        ListView list = conversations(chat);
        // The newest conversation comes first: the group, then the private chat with 小美.
        assertEquals(Arrays.asList("家人", "小美"), rows(list, R.id.name).subList(0, 2));
        assertEquals(Arrays.asList("群聊", "私聊"), rows(list, R.id.info).subList(0, 2));
        list.performItemClick(null, 1, 1);
        // The list belongs to ConversationListActivity, so the started intent is read from that
        // activity, not from the home screen.
        Intent again = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals("10004 小美 PRIVATE", again.getStringExtra("targetId") + " " + again.getStringExtra("title") + " "
                + again.getStringExtra("type"));
        // Reopening the chat with 小美 moves it ahead of the group on the next visit to the list.
        assertEquals(Arrays.asList("小美", "家人"), rows(conversations(chat), R.id.name).subList(0, 2));
    }

    // ---- helpers ----

    /** Signs in, opens the home screen and its chat tab. */
    private ChatFrag chat(String phone) {
        // Signs in before the home screen is built, so the screen sees the user from its first
        // start.
        signIn(phone);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main().findViewById(R.id.main_tab)).getChildAt(2).performClick();
        settle();
        return (ChatFrag) main().getSupportFragmentManager().findFragmentByTag("main_tab_2");
    }

    private MainActivity main() {
        return home.get();
    }

    /**
     * Searches the chat fragment's child fragments for the first instance of the class and returns
     * its view; fails the test if no such page exists.
     */
    private static View page(ChatFrag chat, Class<?> type) {
        for (Fragment f : chat.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Null until a popup is shown; after dismissal it still returns that popup, so tests check
     * isShowing() rather than null.
     */
    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Grants camera, storage and contacts at once, so scanning and the address book skip the
     * permission screen.
     */
    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
    }

    /** The text of a view in each row of a list, as the list's adapter shows it. */
    private static List<String> rows(ListView list, int id) {
        // Each row is made fresh from the adapter with no recycled view, so the result follows the
        // adapter's data and not the rows on screen; an empty adapter gives an empty list.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return out;
    }

    /** The 际粉 tab of the connections page. */
    private List<String> friends(View page) {
        ((ViewGroup) page.findViewById(R.id.tl11)).getChildAt(3).performClick();
        settle();
        return rows((ListView) page.findViewById(R.id.list), R.id.name);
    }

    private ChatUserSelectActivity groupScreen(ChatFrag chat) {
        chat.getView().findViewById(R.id.btn_add).performClick();
        // Popup entry item_1 is the group-chat entry.
        popup().getContentView().findViewById(R.id.item_1).performClick();
        return next(main(), ChatUserSelectActivity.class);
    }

    private ListView conversations(ChatFrag chat) {
        // Opening the conversation list from the first chat page each time shows its current
        // order.
        page(chat, ChatIndex0.class).findViewById(R.id.item_1).performClick();
        return next(main(), ConversationListActivity.class).findViewById(R.id.list);
    }

    /** The camera sees a QR code made as MyCodeActivity makes one. */
    private void camera(String content) throws Exception {
        File picture = File.createTempFile("camera", ".png");
        picture.deleteOnExit();
        // The stream is closed by try-with-resources before the path is published, so the file is
        // complete when the scanner reads it.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400 by 400 pixel code is written as PNG; PNG is lossless, so the 100 quality
            // setting has no effect.
            CodeUtils.createImage(content, 400, 400, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner gets the picture's path through the device.camera property, which
        // clearDevice() removes after the test.
        System.setProperty("device.camera", picture.getPath());
    }

    private ScanCodeActivity scan(ChatFrag chat) {
        chat.getView().findViewById(R.id.btn_add).performClick();
        // Popup entry item_2 starts the scanner; settling lets it read the picture and act on the
        // code before the scanner is returned.
        popup().getContentView().findViewById(R.id.item_2).performClick();
        ScanCodeActivity scan = next(main(), ScanCodeActivity.class);
        settle();
        return scan;
    }

    /** A finger dragged over the view by the given parts of its width and height, as touch events. */
    private static void drag(View view, float dx, float dy) {
        // Positions are in window coordinates, which is what the root view's dispatch expects.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The start is set so the gesture is centred on the view: with dx 0.6, x goes from 80% to
        // 20% of the width.
        float x = at[0] + view.getWidth() * (0.5f - dx / 2), y = at[1] + view.getHeight() * (0.5f - dy / 2);
        long down = SystemClock.uptimeMillis();
        // Twelve events sharing one down time: DOWN at the start, ten MOVE steps of a tenth each,
        // then UP at the end, where part is capped at 1.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float part = Math.min(i, 10) / 10f;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    x + view.getWidth() * dx * part, y + view.getHeight() * dy * part, 0);
            // Sending from the root view lets parents such as a pager or a refresh layout
            // intercept the gesture, as a real touch would.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            // Idling 16 ms after each event spaces them like frames, so velocity trackers see a
            // steady drag.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        // The final half second lets paging animations and refresh triggers finish before the
        // caller checks.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** A request straight to the server, for a state the screens under test do not make. */
    private static void api(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Parameters come in name and value pairs; an odd count makes params[i + 1] throw.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        // Posts the form to the test server and closes the response; the status is not checked.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + server.getPort() + path)
                .post(form.build()).build()).execute().close();
    }
}
