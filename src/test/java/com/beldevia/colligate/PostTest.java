/*
 * Robolectric tests that drive the app's feed fragment and the post, comment, profile, publishing
 * and "my" screens reached from it by clicks, drags and picker results, then check adapters, views
 * and toasts against what the local test server returns. Each test signs in, builds MainActivity
 * through feed() or me(), walks to a screen with next(), and acts on it; row(), menu(), open() and
 * send() all settle afterwards so asserts see finished work. The fields main and mainController
 * are shared by the helpers, so feed() must run before open(), and me() reuses main when it
 * exists. Data created "by someone else" is put straight on the server with api() before or during
 * a test.
 */
package com.beldevia.colligate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevia.colligate.chat.UserInfoActivity;
import com.beldevia.colligate.find.FindFrag;
import com.beldevia.colligate.find.FindFragItem;
import com.beldevia.colligate.find.PostInfoActivity;
import com.beldevia.colligate.find.TwitterPostActivity;
import com.beldevia.colligate.model.Post;
import com.beldevia.colligate.my.CommentInfoActivity;
import com.beldevia.colligate.my.MyAttentionActivity;
import com.beldevia.colligate.my.MyCollectActivity;
import com.beldevia.colligate.my.MyFansActivity;
import com.beldevia.colligate.my.MyUpdatesActivity;
import com.bumptech.glide.request.SingleRequest;
import com.ixvinor.ImageDisplayActivity;
import com.ixvinor.image_picker.ImagePickerAdapter;
import com.ixvinor.widgets.MultiImageView;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posts: the feed, a post and its comments, publishing, my posts, collections, fans and follows. */
@Config(shadows = Phone.DeviceGeocoder.class)
public class PostTest extends AppTest {

    /**
     * Set by feed(), or by me() when no feed was opened; open() and me() start their next screen
     * from this activity.
     */
    private MainActivity main;
    /**
     * Kept only by feed(), so a test can pause, stop and destroy the main screen while a request
     * is still pending.
     */
    private ActivityController<MainActivity> mainController;

    /**
     * Checks the first tab's order, header collapse and restore on drags, the five other tabs, a
     * pull-down refresh after ten new posts, paging past the first ten, and that a fresh fragment
     * loads its own first page.
     */
    @Test
    public void feedTabsScrollRefreshAndLoadMore() throws Exception {
        FindFrag find = feed("13800000001");
        assertEquals("小林", text(find.getView(), R.id.txtNickName));
        ListView all = page(find, 0);
        assertEquals(Arrays.asList("新开的火锅店味道很正", "今天的拿铁不错", "只给好友看的花", "周末去爬山"), details(all));
        // the header collapses and comes back over the first tab
        View header = find.getView().findViewById(R.id.scrollableLayout);
        // An up drag first scrolls the collapsible header, so its scrollY grows above zero; a down
        // drag brings it back to exactly 0.
        drag(all, false);
        assertTrue(header.getScrollY() > 0);
        drag(all, true);
        assertEquals(0, header.getScrollY());
        // tabs[tab - 1] holds the expected details for tablayout child tab, so children 1 to 5 map
        // to rows 0 to 4.
        String[][] tabs = {{"今天的拿铁不错"}, {"今天的拿铁不错", "只给好友看的花"}, {"新开的火锅店味道很正", "今天的拿铁不错"},
                {"今天的拿铁不错", "新开的火锅店味道很正", "周末去爬山", "只给好友看的花"}, {"只给好友看的花"}};
        for (int tab = 1; tab <= 5; tab++) {
            find.tablayout.getChildAt(tab).performClick();
            settle();
            assertEquals("tab " + tab, Arrays.asList(tabs[tab - 1]), details(page(find, tab)));
        }
        // Back to the first tab so the refresh and paging drags act on the list held in all.
        find.tablayout.getChildAt(0).performClick();
        for (int i = 0; i < 10; i++) {
            // The ten posts go straight to the server, so the list keeps showing its old four rows
            // until the pull-down below.
            api("/public/api/dynamic/dynamic_add", "userId", "10002", "detail", "新帖" + i, "imgUrl", "[\"/img/a.png\"]", "permissions", "1");
        }
        // After the refresh, the first page holds ten rows, newest first, which puts 新帖9 at
        // position 0 and pushes the four older posts to the next page.
        drag(all, true);
        assertEquals(10, details(all).size());
        assertEquals("新帖9", details(all).get(0));
        // Scrolls to the last row so the later up drags can reach the end of the list.
        row(all, 9);
        for (int i = 0; i < 3; i++) {   // the header collapses first, then the list's end asks for more
            drag(all, false);
        }
        // 14 is the ten rows of the first page plus the four older posts from the second.
        assertEquals(14, details(all).size());
        // a feed put in its place shows its own pages
        FindFrag again = new FindFrag();
        // commitNow attaches the new fragment at once, so its pager exists when page() reads it
        // below.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, again).commitNow();
        settle();
        // Ten rows, not fourteen, shows the replacement started from its own first page.
        assertEquals(10, details(page(again, 0)).size());
    }

    /**
     * Two posts are added with different permissions values by different users; the signed-in user
     * must see the second and not the first.
     */
    @Test
    public void feedShowsOnlyPostsTheServerLetsMeSee() throws Exception {
        api("/public/api/dynamic/dynamic_add", "userId", "10004", "detail", "只有我", "imgUrl", "[\"/img/a.png\"]", "permissions", "2");
        api("/public/api/dynamic/dynamic_add", "userId", "10002", "detail", "给粉丝", "imgUrl", "[\"/img/a.png\"]", "permissions", "4");
        List<String> shown = details(page(feed("13800000001"), 0));
        assertTrue(shown.contains("给粉丝"));
        assertFalse(shown.contains("只有我"));
    }

    /**
     * The popup's like and collect icons must match the state of the post in that row, and tapping
     * an item flips the icon after the server's toast.
     */
    @Test
    public void rowMenuShowsEachPostsStateAndToggles() throws Exception {
        ListView all = page(feed("13800000001"), 0);
        // menu() opens the popup for row 0 and returns its content view; row 0 starts liked and
        // not collected.
        View pop = menu(row(all, 0));
        assertTrue(pop.findViewById(R.id.imgZan).isSelected());
        assertFalse(pop.findViewById(R.id.imgCollect).isSelected());
        // item_2 toggles collect, item_0 toggles like, as the toasts and icons that follow show.
        pop.findViewById(R.id.item_2).performClick();
        settle();
        assertEquals("收藏成功", toast());
        assertTrue(pop.findViewById(R.id.imgCollect).isSelected());
        pop = menu(row(all, 2));
        assertFalse(pop.findViewById(R.id.imgZan).isSelected());
        pop.findViewById(R.id.item_0).performClick();
        settle();
        assertEquals("点赞成功", toast());
        assertTrue(pop.findViewById(R.id.imgZan).isSelected());

        // a profile's row menu follows the post it was opened on
        api("/public/api/dynamic/dynamic_good_alter", "userId", "10002", "dynamicId", "501");
        // Adds a newer post by the same author, so the profile's list gains a row above the
        // existing ones; the last asserts expect each row's like state to stay with its own post
        // rather than its position.
        api("/public/api/dynamic/dynamic_add", "userId", "10002", "detail", "新帖", "imgUrl", "[\"/img/a.png\"]", "permissions", "1");
        // btnItem on a feed row opens that post's detail screen, which next() picks up from main.
        row(all, 1).findViewById(R.id.btnItem).performClick();
        PostInfoActivity info = next(main, PostInfoActivity.class);
        info.findViewById(R.id.avatar).performClick();
        UserInfoActivity profile = next(info, UserInfoActivity.class);
        ListView posts = profile.findViewById(R.id.list);
        assertTrue(menu(row(posts, 1)).findViewById(R.id.imgZan).isSelected());
        assertFalse(menu(row(posts, 0)).findViewById(R.id.imgZan).isSelected());
    }

    /**
     * Opens the second post and checks author, text, two picture cells, like count, comment count
     * and both icons, then toggles like and collect off.
     */
    @Test
    public void postDetailShowsPostAndTogglesLikeAndCollect() {
        PostInfoActivity info = open(page(feed("13800000001"), 0), 1);
        assertEquals("阿王", text(info, R.id.txtNickName));
        assertEquals("今天的拿铁不错", text(info, R.id.txtContent));
        assertEquals(2, ((ViewGroup) info.findViewById(R.id.ngl_images)).getChildCount());
        assertEquals("2", text(info, R.id.txtZan));
        assertEquals("共1条评论", text(info, R.id.txtCommentNum2));
        assertTrue(info.findViewById(R.id.imgZan).isSelected());
        assertTrue(info.findViewById(R.id.imgCollect).isSelected());
        // Unliking drops the shown count from 2 to 1 and clears the icon, both only after
        // settle().
        info.findViewById(R.id.btnZan).performClick();
        settle();
        assertEquals("已取消点赞", toast());
        assertEquals("1", text(info, R.id.txtZan));
        assertFalse(info.findViewById(R.id.imgZan).isSelected());
        info.findViewById(R.id.btnCollect).performClick();
        settle();
        assertEquals("已取消收藏", toast());
        assertFalse(info.findViewById(R.id.imgCollect).isSelected());
    }

    /**
     * Covers an empty comment, a new comment, a reply to another user's comment, and a refused
     * reply to the user's own comment.
     */
    @Test
    public void commentThenReplyShowUnderThePost() {
        PostInfoActivity info = open(page(feed("13800000003"), 0), 1);
        ListView comments = info.findViewById(R.id.list);
        // An empty comment is refused with a toast; the count checked after the next send still
        // only rises by one.
        send(info, "");
        assertEquals("评论内容不能为空", toast());
        send(info, "我也想去");
        assertEquals("评论成功", toast());
        // The count goes from 1 to 2 and the new comment is appended as row 1.
        assertEquals("共2条评论", text(info, R.id.txtCommentNum2));
        assertEquals("我也想去", text(row(comments, 1), R.id.details));
        // btnComment on row 0 turns the input's hint into a reply to that comment's author, so the
        // next send is a reply, not a comment.
        row(comments, 0).findViewById(R.id.btnComment).performClick();
        assertEquals("回复 小林", ((EditText) info.findViewById(R.id.editComment)).getHint().toString());
        send(info, "同感");
        assertEquals("回复成功", toast());
        // Replies live in a nested list inside the comment's row; the new one is its second child.
        ListView replies = row(comments, 0).findViewById(R.id.commentInCommentList);
        assertEquals(2, replies.getChildCount());
        assertEquals("同感", text(replies.getChildAt(1), R.id.details));
        // Row 1 is the comment the signed-in user just wrote, so replying to it is refused.
        row(comments, 1).findViewById(R.id.btnComment).performClick();
        assertEquals("不能回复自己", toast());
    }

    /**
     * Deleting the user's own post closes the detail screen and drops it from the feed after a
     * refresh; the same button on another user's post reports it.
     */
    @Test
    public void deleteOwnPostAndReportAnothers() {
        ListView all = page(feed("13800000001"), 0);
        // Row 3 is the signed-in user's own post here, so btn_right offers deletion.
        PostInfoActivity mine = open(all, 3);
        mine.findViewById(R.id.btn_right).performClick();
        // confirm() checks the dialog's message and presses its positive button.
        confirm("确定删除该内容？");
        assertEquals("删除成功", toast());
        assertTrue(mine.isFinishing());
        // Scrolls back to the top so the down drag refreshes instead of scrolling.
        row(all, 0);
        drag(all, true);
        assertFalse(details(all).contains("周末去爬山"));
        // On another user's post the same btn_right asks to report instead.
        PostInfoActivity other = open(all, 1);
        other.findViewById(R.id.btn_right).performClick();
        confirm("确定举报该内容？");
        assertEquals("举报成功", toast());
    }

    /**
     * The follow icon starts from the server's follow state, flips on each tap after the server
     * answers, and following oneself is refused.
     */
    @Test
    public void followIconFollowsTheServer() {
        ListView all = page(feed("13800000001"), 0);
        PostInfoActivity info = open(all, 1);
        // icon() compares the resource id the drawable was created from.
        assertEquals(R.drawable.user_followed, icon(info, R.id.btnAddAttention));
        info.findViewById(R.id.btnAddAttention).performClick();
        settle();
        assertEquals("已取消关注", toast());
        assertEquals(R.drawable.user_unfollow, icon(info, R.id.btnAddAttention));
        info.findViewById(R.id.btnAddAttention).performClick();
        settle();
        assertEquals("关注成功", toast());
        assertEquals(R.drawable.user_followed, icon(info, R.id.btnAddAttention));
        // Row 3 is the user's own post, so the tap only raises a toast.
        open(all, 3).findViewById(R.id.btnAddAttention).performClick();
        assertEquals("自己不能关注自己", toast());
    }

    /**
     * The full comment screen opened from a post's detail and from the row menu of my posts must
     * show the same growing count and accept comments.
     */
    @Test
    public void allCommentsFromDetailAndFromMyPosts() {
        PostInfoActivity info = open(page(feed("13800000002"), 0), 1);
        info.findViewById(R.id.btnCommentInfo).performClick();
        CommentInfoActivity all = next(info, CommentInfoActivity.class);
        // The title carries the comment count, so each successful send should raise it by one.
        assertEquals("1条评论", text(all, R.id.txtTitle));
        ListView replies = row((ListView) all.findViewById(R.id.list), 0).findViewById(R.id.commentInCommentList);
        // The only reply under the first comment is the user's own, so tapping it is refused.
        replies.performItemClick(replies.getChildAt(0), 0, 0);
        assertEquals("不能回复自己", toast());
        send(all, "谢谢");
        assertEquals("评论成功", toast());
        assertEquals("2条评论", text(all, R.id.txtTitle));

        // from my posts' row menu
        MyUpdatesActivity mine = me(R.id.btn_menu0, MyUpdatesActivity.class);
        // item_1 in my posts' row menu opens the comment screen; its title expects the count left
        // by the comment above, so both screens read the same post.
        menu(row((ListView) mine.findViewById(R.id.list), 0)).findViewById(R.id.item_1).performClick();
        CommentInfoActivity again = next(mine, CommentInfoActivity.class);
        assertEquals("2条评论", text(again, R.id.txtTitle));
        send(again, "欢迎再来");
        assertEquals("评论成功", toast());
        assertEquals("3条评论", text(again, R.id.txtTitle));
    }

    /**
     * Publishing needs a location fix, at least one picture and text; the test fills the grid to
     * nine pictures, picks a visibility and checks the new post tops the feed with all nine.
     */
    @Test
    public void publishWithPlacePicturesAndVisibility() throws Exception {
        Path album = Files.createTempDirectory("album");   // a picture named in capitals is sent too
        Files.copy(new File("stubs/device/pictures/leaf.png").toPath(), album.resolve("LEAF.PNG"));
        Files.copy(new File("stubs/device/pictures/sea.png").toPath(), album.resolve("sea.png"));
        Files.copy(new File("stubs/device/pictures/sunset.png").toPath(), album.resolve("sunset.png"));
        // The device.pictures property points at the temporary album before the picker opens.
        System.setProperty("device.pictures", album.toString());
        Application app = RuntimeEnvironment.getApplication();
        // Location, camera and storage permissions are granted up front, so the post screen can go
        // straight to locating and picking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // GPS is enabled on the shadow location manager, but no fix is sent until after the first
        // publish attempt.
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FindFrag find = feed("13800000001");
        find.getView().findViewById(R.id.btn_post).performClick();
        TwitterPostActivity post = next(main, TwitterPostActivity.class);
        // Without a fix the location reads 定位中... and publishing is refused.
        assertEquals("定位中...", text(post, R.id.location));
        post.findViewById(R.id.btn_right).performClick();
        assertEquals("请打开定位", toast());
        // The fix goes through the Phone.DeviceGeocoder shadow named in @Config; settle(300) waits
        // for the address to arrive.
        lm.simulateLocation(gpsFix(ShopTest.TIANHE));
        settle(300);
        assertEquals("广东省广州市天河区体育西路", text(post, R.id.location));

        // With a place but no pictures the post is refused before the content check.
        post.findViewById(R.id.btn_right).performClick();
        assertEquals("至少选择一张图片", toast());
        // Three picks of three pictures; the asserts below expect exactly nine entries, the last
        // being a picture rather than an add cell.
        pick(post, "LEAF.PNG", "sea.png", "sunset.png");
        pick(post, "LEAF.PNG", "sea.png", "sunset.png");
        pick(post, "LEAF.PNG", "sea.png", "sunset.png");
        GridView grid = post.findViewById(R.id.grid_imgs);
        assertEquals(9, grid.getAdapter().getCount());
        // Tapping position 8 starts no activity, which shows the ninth cell holds a picture.
        grid.performItemClick(null, 8, 0);
        assertNull(shadowOf(post).getNextStartedActivity());   // the ninth picture is no add cell
        // With pictures but empty text the post is still refused.
        post.findViewById(R.id.btn_right).performClick();
        settle();
        assertEquals("动态内容不能为空", toast());
        // The visibility dialog's third item sets the label to 好友.
        post.findViewById(R.id.item_look).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        assertEquals("好友", text(post, R.id.look));
        ((EditText) post.findViewById(R.id.content)).setText("新的一天");
        post.findViewById(R.id.btn_right).performClick();
        settle();
        assertEquals("发布成功", toast());
        assertTrue(post.isFinishing());
        // Back on the feed, a pull-down must show the new post first with all nine pictures.
        ListView all = page(find, 0);
        drag(all, true);
        assertEquals("新的一天", details(all).get(0));
        assertEquals(9, ((ViewGroup) row(all, 0).findViewById(R.id.ngl_images)).getChildCount());
    }

    /**
     * A post screen destroyed before its location fix must not show the fix, and a feed whose main
     * screen is destroyed mid-request must not fill the page.
     */
    @Test
    public void screensLeftWhileWaitingTakeNoLateAnswers() {
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FindFrag find = feed("13800000001");
        find.getView().findViewById(R.id.btn_post).performClick();
        // The post screen is built from the intent main started, so the test owns its lifecycle
        // and can destroy it.
        ActivityController<TwitterPostActivity> post = Robolectric.buildActivity(TwitterPostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        settle();
        post.pause().stop().destroy();   // left before a fix came
        lm.simulateLocation(gpsFix(ShopTest.TIANHE));
        settle(300);
        // The destroyed screen still shows the waiting text after the fix and the wait.
        assertEquals("定位中...", text(post.get(), R.id.location));
        find.tablayout.getChildAt(2).performClick();   // the feed left while a page loads
        synchronized (server) {   // the server answers only after that
            // Idling the main looper sends the tab's request, and main is destroyed while this
            // thread holds the server's lock.
            shadowOf(Looper.getMainLooper()).idle();
            mainController.pause().stop().destroy();
        }
        settle();
        // The page stays empty because the answer came after its screen was gone.
        assertEquals(0, page(find, 2).getAdapter().getCount());
    }

    /**
     * A URL path given to ImagePickerAdapter must load as an address, and a MultiImageView capped
     * at two keeps the first two bitmaps when a third is added.
     */
    @Test
    public void pictureGridsShowAndKeepEveryPicture() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImagePickerAdapter<String> picked = new ImagePickerAdapter<>(screen);
        picked.addPath("https://img.example/a.png");
        ImageView cell = picked.getView(0, null, null).findViewById(com.ixvinor.widgets.R.id.image);
        // Glide keeps the request on the ImageView's tag; the private model field shows what the
        // request was asked to load.
        java.lang.reflect.Field model = SingleRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        assertEquals("https://img.example/a.png", model.get(cell.getTag()));   // loaded as an address
        MultiImageView grid = new MultiImageView(screen, null);
        // With a cap of 2 and three bitmaps added, only the first two are kept, in order.
        grid.setMaxImageNum(2);
        List<Bitmap> added = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            added.add(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            grid.addImage(added.get(i));
        }
        assertEquals(added.subList(0, 2), grid.getBitmapList());   // a full grid keeps its pictures
    }

    /**
     * Pictures open full screen at the tapped index from a feed row, the post detail and the
     * profile avatar, and a tap on the pager closes it.
     */
    @Test
    public void picturesOpenFullScreenFromFeedDetailAndProfile() {
        ListView all = page(feed("13800000001"), 0);
        ((ViewGroup) row(all, 0).findViewById(R.id.ngl_images)).getChildAt(1).performClick();
        ImageDisplayActivity shown = next(main, ImageDisplayActivity.class);
        // The second of three pictures reads 2/3; the index is 1-based over the post's pictures.
        assertEquals("2/3", text(shown, R.id.index));
        // tap() sends a down and an up at the pager's centre, and the image screen must then be
        // finishing.
        tap(shown.findViewById(R.id.viewPager));
        assertTrue(shown.isFinishing());
        PostInfoActivity info = open(all, 1);
        ((ViewGroup) info.findViewById(R.id.ngl_images)).getChildAt(0).performClick();
        assertEquals("1/2", text(next(info, ImageDisplayActivity.class), R.id.index));
        info.findViewById(R.id.avatar).performClick();
        UserInfoActivity profile = next(info, UserInfoActivity.class);
        // The profile avatar opens as a single picture, 1/1.
        profile.findViewById(R.id.imgTouxiang).performClick();
        assertEquals("1/1", text(next(profile, ImageDisplayActivity.class), R.id.index));
    }

    /**
     * My posts shows ten rows of the first page with two pictures each, loads more on an up drag
     * at the end, and each row menu shows that post's like and collect state.
     */
    @Test
    public void myPostsPageWithPicturesAndRowMenu() throws Exception {
        // Ten posts with two pictures each, plus a collect and a like on one existing post, are
        // made before signing in.
        for (int i = 0; i < 10; i++) {
            api("/public/api/dynamic/dynamic_add", "userId", "10001", "detail", "我的" + i, "imgUrl", "[\"/img/a.png\",\"/img/b.png\"]", "permissions", "1");
        }
        api("/public/api/dynamic/dynamic_collect_alter", "userId", "10001", "dynamicId", "502");
        api("/public/api/dynamic/dynamic_good_alter", "userId", "10001", "dynamicId", "502");
        // No feed is opened in this test, so me() builds main itself.
        signIn("13800000001");
        MyUpdatesActivity mine = me(R.id.btn_menu0, MyUpdatesActivity.class);
        ListView list = mine.findViewById(R.id.list);
        assertEquals(10, details(list).size());
        assertEquals(2, ((ViewGroup) row(list, 0).findViewById(R.id.ngl_images)).getChildCount());
        // Scrolls to the last row, then the up drag and settle(900) let the next page load.
        row(list, 9);
        drag(list, false);
        settle(900);
        assertEquals("周末去爬山", details(list).get(10));
        // Row 10 must show both states selected, while row 0, one of the ten new posts, shows
        // neither.
        View pop = menu(row(list, 10));
        assertTrue(pop.findViewById(R.id.imgZan).isSelected());
        assertTrue(pop.findViewById(R.id.imgCollect).isSelected());
        pop = menu(row(list, 0));
        assertFalse(pop.findViewById(R.id.imgZan).isSelected());
        assertFalse(pop.findViewById(R.id.imgCollect).isSelected());
    }

    /**
     * My collections lists the collected posts, and an opened one can be uncollected from its
     * detail screen.
     */
    @Test
    public void myCollectionsOpenCollected() throws Exception {
        // Adds one more collected post before signing in; the list then expects two rows, the
        // first with three pictures.
        api("/public/api/dynamic/dynamic_collect_alter", "userId", "10001", "dynamicId", "504");
        signIn("13800000001");
        MyCollectActivity mine = me(R.id.btn_item0, MyCollectActivity.class);
        ListView list = mine.findViewById(R.id.list);
        assertEquals(Arrays.asList("新开的火锅店味道很正", "今天的拿铁不错"), details(list));
        assertEquals(3, ((ViewGroup) row(list, 0).findViewById(R.id.ngl_images)).getChildCount());
        // A list item click opens the detail for that row, where the collect icon starts selected.
        list.performItemClick(row(list, 1), 1, 0);
        PostInfoActivity info = next(mine, PostInfoActivity.class);
        assertTrue(info.findViewById(R.id.imgCollect).isSelected());
        info.findViewById(R.id.btnCollect).performClick();
        settle();
        assertEquals("已取消收藏", toast());
        assertFalse(info.findViewById(R.id.imgCollect).isSelected());
    }

    /**
     * Fans and follows list names in order, and an item click opens that user's profile titled
     * with their name.
     */
    @Test
    public void fansAndFollowsOpenProfiles() {
        signIn("13800000001");
        MyFansActivity fans = me(R.id.btn_menu1, MyFansActivity.class);
        ListView list = fans.findViewById(R.id.list);
        // names() reads each row's view, scrolling it into view first.
        assertEquals(Arrays.asList("阿王", "老陈"), names(list));
        list.performItemClick(row(list, 1), 1, 0);
        assertEquals("老陈", text(next(fans, UserInfoActivity.class), R.id.title));
        MyAttentionActivity follows = me(R.id.btn_menu2, MyAttentionActivity.class);
        list = follows.findViewById(R.id.list);
        assertEquals(Arrays.asList("阿王", "小美"), names(list));
        list.performItemClick(row(list, 1), 1, 0);
        assertEquals("小美", text(next(follows, UserInfoActivity.class), R.id.title));
    }

    /**
     * A post deleted on the server after its detail opened makes like and comment fail with the
     * server's message, leaving the count, icon and typed text unchanged.
     */
    @Test
    public void postGoneMeanwhileShowsServerMessage() throws Exception {
        PostInfoActivity info = open(page(feed("13800000001"), 0), 1);
        // The post is deleted straight on the server, so the open detail screen still shows it.
        api("/public/api/dynamic/dynamic_del", "userId", "10002", "dynamicId", "501");
        info.findViewById(R.id.btnZan).performClick();
        settle();
        assertEquals("动态不存在", toast());
        assertEquals("2", text(info, R.id.txtZan));
        assertTrue(info.findViewById(R.id.imgZan).isSelected());
        // The failed comment stays in the input, so nothing is lost.
        send(info, "还在吗");
        assertEquals("动态不存在", toast());
        assertEquals("还在吗", text(info, R.id.editComment));
    }

    // ---- helpers ----

    /** Signs in and opens the 发现 tab. */
    private FindFrag feed(String phone) {
        // Signs in before MainActivity is built, keeps both the controller and the activity for
        // other helpers, taps the second bottom tab, and returns the first FindFrag among the
        // fragments, or fails with an AssertionError if there is none.
        signIn(phone);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(1).performClick();
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindFrag) {
                return (FindFrag) f;
            }
        }
        throw new AssertionError("no FindFrag");
    }

    /**
     * Asks the pager's adapter for the fragment at that tab and returns its scrollable view as a
     * ListView.
     */
    private static ListView page(FindFrag find, int tab) {
        return (ListView) ((FindFragItem) ((FragmentPagerAdapter) find.viewPager.getAdapter()).getItem(tab)).getScrollableView();
    }

    /** Opens one of the 我的 tab's screens. */
    private <T extends Activity> T me(int button, Class<T> type) {
        // When a test opened no feed, a MainActivity is built here without keeping its controller;
        // then the fourth bottom tab is tapped and the button's screen is taken from next().
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(3).performClick();
        settle();
        main.findViewById(button).performClick();
        return next(main, type);
    }

    /** The row at that position, scrolled into view. */
    private View row(ListView list, int position) {
        // setSelection then settle() lays the row out; getChildAt uses its index among visible
        // children, so a row that is still not laid out gives null.
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private PostInfoActivity open(ListView list, int position) {
        // The detail is taken from main's started activities, so the list must live on the main
        // screen.
        row(list, position).findViewById(R.id.btnItem).performClick();
        return next(main, PostInfoActivity.class);
    }

    private View menu(View row) {
        // The popup comes from the application's shadow as the most recently shown popup window.
        row.findViewById(R.id.btnMenu).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void send(Activity screen, String comment) {
        ((EditText) screen.findViewById(R.id.editComment)).setText(comment);
        // Sets the text, taps send and settles; callers then check the toast or the input.
        screen.findViewById(R.id.btnSendComment).performClick();
        settle();
    }

    private void confirm(String message) {
        // The latest dialog must be a support AlertDialog, otherwise the cast fails.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the grid's add cell, ticks the pictures in the picker and hands its answer back. */
    private void pick(TwitterPostActivity post, String... names) {
        // The last adapter position is the add cell; the intent it starts builds the picker, each
        // checkbox whose text is one of the names is ticked, and the text view reading 确定 is kept
        // as the OK button; if no such view exists, ok stays null and the click fails. The
        // picker's result code and intent are then handed back to the post screen.
        GridView grid = post.findViewById(R.id.grid_imgs);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Intent asked = shadowOf(post).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, asked).setup().get();
        View ok = null;
        for (View v : views(picker.getWindow().getDecorView())) {
            if (v instanceof CheckBox && Arrays.asList(names).contains(((CheckBox) v).getText().toString())) {
                v.performClick();
            } else if (v instanceof TextView && ((TextView) v).getText().toString().equals("确定")) {
                ok = v;
            }
        }
        ok.performClick();
        shadowOf(post).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    /**
     * Collects the root and all its descendants depth-first, each parent before its children.
     */
    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Reads Post.getDetail from adapter items rather than views, so rows not laid out are
     * included.
     */
    private static List<String> details(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((Post) list.getAdapter().getItem(i)).getDetail());
        }
        return out;
    }

    /**
     * Unlike details(), reads the name view of each row, scrolling each into view through row().
     */
    private List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(row(list, i), R.id.name));
        }
        return out;
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, which the follow tests
     * compare against.
     */
    private static int icon(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger dragged down (pull to refresh) or up (collapse the header, push for more) over the view. */
    private void drag(View view, boolean down) {
        // The drag starts 20% in from the top for down and 20% in from the bottom for up, and ends
        // mirrored across the middle, so for a view from 0 to 1000 a down drag runs 200 to 800 and
        // an up drag 800 to 200.
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        float from = down ? seen.top + seen.height() * 0.2f : seen.bottom - seen.height() * 0.2f;
        float to = seen.top + seen.bottom - from;
        long start = SystemClock.uptimeMillis();
        // Twelve events at the view's horizontal centre: i = 0 is DOWN, 1 to 10 are MOVE in ten
        // equal steps, and 11 is UP at the end point because Math.min caps the step at 10.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, seen.exactCenterX(),
                    from + (to - from) * Math.min(i, 10) / 10, 0);
            // Events go to the root view so that parents such as the collapsible header can
            // intercept them before the list does.
            view.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** A finger's tap in the middle of the view. */
    private void tap(View view) {
        // Down and up share one time and the view's centre, and settle(500) leaves time for the
        // tap's effect.
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        long start = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(start, start, action, seen.exactCenterX(), seen.exactCenterY(), 0);
            view.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        settle(500);
    }

    /** Asks the replacement server directly (test data a user made elsewhere). */
    private static String api(String path, String... params) throws Exception {
        // params are name and value pairs; only values are URL-encoded, and an odd count runs past
        // the array's end.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes Scanner return the whole response body as one token, and an empty
        // body raises NoSuchElementException.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
