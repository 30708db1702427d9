/*
 * Robolectric tests that drive the app's account screens against the in-process server AppTest
 * provides, from splash routing by stored credentials through login, SMS-code registration,
 * password reset, the agreement page and logout. The helpers chain: launch waits out the splash
 * timer, open taps a button and builds the screen it started, type and tap fill forms, and toast
 * reads the result. answer hands a finished screen's result back to its caller, the way Android
 * does. Before each test AppTest resets the server and clears the stored user.
 */
package com.beldevia.colligate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beldevia.colligate.chat.ChatFrag;
import com.beldevia.colligate.find.FindFrag;
import com.beldevia.colligate.mail.MailFrag;
import com.beldevia.colligate.model.UserSingle;
import com.beldevia.colligate.my.ModifyUserInfoActivity;
import com.beldevia.colligate.my.MyFragNew;
import com.ixvinor.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    @Test
    public void splashWithoutStoredUserShowsLoginButtons() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waiting 2000 ms lets the splash's delayed routing run. With no stored name and password
        // it reveals the login buttons instead of starting another screen.
        settle(2000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_login).getVisibility());
        assertTrue(splash.findViewById(R.id.btn_login).isShown());
        assertTrue(splash.findViewById(R.id.btn_register).isShown());
    }

    @Test
    public void storedUserLogsInAndMainShowsEachTab() {
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "name", "13800000001");
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "pass", "123456");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(2000);
        // The stored name and password make the splash log in by itself and start MainActivity;
        // next fails if any other screen was started.
        MainActivity main = next(splash, MainActivity.class);
        Class<?>[] tabs = {MailFrag.class, FindFrag.class, ChatFrag.class, MyFragNew.class};
        ViewGroup bar = main.findViewById(R.id.main_tab);
        for (int i = 0; i < tabs.length; i++) {
            bar.getChildAt(i).performClick();
            settle();
            // Picks the visible fragment hosted in main_container. If none is found, shown stays
            // null and getClass throws, failing the test.
            Fragment shown = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible() && f.getId() == R.id.main_container) {
                    shown = f;
                }
            }
            assertEquals(tabs[i], shown.getClass());
        }
    }

    @Test
    public void splashLeftBeforeItsTimerLogsNobodyIn() {
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "name", "13800000001");
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "pass", "123456");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Finishing before the timer fires must stop both the login request and the start of the
        // next screen.
        splash.finish();
        settle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(UserSingle.getInstance().getUser(splash));
    }

    @Test
    public void wrongStoredPasswordShowsServerMessage() {
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "name", "13800000001");
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "pass", "wrong");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(2000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_login).getVisibility());
        // A refused stored login keeps the splash on its login buttons and shows the server's
        // message in a toast.
        assertTrue(toast().contains("密码"));
    }

    @Test
    public void loginChecksInputThenOpensMain() {
        SplashActivity splash = launch();
        LoginActivity login = open(splash, R.id.btn_login, LoginActivity.class);
        // The first three attempts fail in different places: a 10-digit phone and an empty
        // password are refused by the form, and a wrong password is refused by the server. The
        // screen stays open.
        assertEquals("请输入11位手机号码", logIn(login, "1380000000", "123456"));
        assertEquals("请输入正确密码", logIn(login, "13800000001", ""));
        assertEquals("手机号或密码错误", logIn(login, "13800000001", "bad"));
        assertFalse(login.isFinishing());
        logIn(login, "13800000001", "123456");
        assertTrue(login.isFinishing());
        // The login screen finishes with a result, and once the splash receives it the splash goes
        // on to MainActivity.
        answer(splash, login);
        next(splash, MainActivity.class);
        assertEquals("小林", UserSingle.getInstance().getUser(splash).getNickname());
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        SplashActivity splash = launch();
        RegisterCodeActivity code = open(splash, R.id.btn_register, RegisterCodeActivity.class);
        assertEquals("注册", text(code, R.id.title));
        type(code, R.id.phone, "13800000001");
        tap(code, R.id.btn_get_code);
        assertEquals("该手机号已注册", toast());
        // The first phone is already seeded, so a new one is used; the code is read from what the
        // server prints.
        String sms = smsCode(code, "13900000009");
        assertEquals("验证码已发送", toast());
        type(code, R.id.sms_code, sms);
        RegisterPasswordActivity pass = open(code, R.id.btn_next, RegisterPasswordActivity.class);
        type(pass, R.id.pass0, "abc123");
        type(pass, R.id.pass1, "abc124");
        tap(pass, R.id.btn_next);
        assertEquals("两次密码输入不一致", toast());
        type(pass, R.id.pass1, "abc123");
        tap(pass, R.id.btn_next);
        assertEquals("注册成功", toast());
        // Passing the password screen's result back is what finishes the code screen.
        answer(code, pass);
        assertTrue(code.isFinishing());

        LoginActivity login = open(splash, R.id.btn_login, LoginActivity.class);
        logIn(login, "13900000009", "abc123");
        assertTrue(login.isFinishing());
        // The new account is given a nickname that ends with the phone's last four digits.
        assertEquals("用户0009", UserSingle.getInstance().getUser(splash).getNickname());
    }

    @Test
    public void resetPasswordFromLogin() {
        LoginActivity login = open(launch(), R.id.btn_login, LoginActivity.class);
        RegisterCodeActivity code = open(login, R.id.btn_forgot, RegisterCodeActivity.class);
        assertEquals("找回密码", text(code, R.id.title));
        type(code, R.id.phone, "13900000009");
        tap(code, R.id.btn_get_code);
        assertEquals("该手机号未注册", toast());
        String sms = smsCode(code, "13800000003");
        // a wrong code is refused by the server and the screen stays
        type(code, R.id.sms_code, "12345");
        // The password screen opens even with a wrong code; the code is only checked by the server
        // when the new password is sent.
        RegisterPasswordActivity pass = open(code, R.id.btn_next, RegisterPasswordActivity.class);
        type(pass, R.id.pass0, "newpass");
        type(pass, R.id.pass1, "newpass");
        tap(pass, R.id.btn_next);
        assertEquals("验证码错误", toast());
        assertFalse(pass.isFinishing());
        type(code, R.id.sms_code, sms);
        // The same code screen, now holding the right code, opens a second password screen.
        pass = open(code, R.id.btn_next, RegisterPasswordActivity.class);
        type(pass, R.id.pass0, "newpass");
        type(pass, R.id.pass1, "newpass");
        tap(pass, R.id.btn_next);
        assertEquals("修改成功", toast());
        answer(code, pass);
        assertTrue(code.isFinishing());

        // After the reset the old password is refused and the new one is accepted.
        assertEquals("手机号或密码错误", logIn(login, "13800000003", "123456"));
        logIn(login, "13800000003", "newpass");
        assertTrue(login.isFinishing());
    }

    @Test
    public void agreementOpensFromRegister() {
        RegisterCodeActivity code = open(launch(), R.id.btn_register, RegisterCodeActivity.class);
        AgreementActivity agreement = open(code, R.id.btn_agreement, AgreementActivity.class);
        assertTrue(shows(agreement.getWindow().getDecorView(), "注册即表示您同意以下条款"));
    }

    @Test
    public void logoutShowsLoginButtonsAndNextLaunchStaysOut() {
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "name", "13800000001");
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "pass", "123456");
        MainActivity main = next(launch(), MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(3).performClick();
        settle();
        ModifyUserInfoActivity info = open(main, R.id.btn_setting, ModifyUserInfoActivity.class);
        tap(info, R.id.btn_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出登录吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // peekNextStartedActivity leaves the intent in place, so the later next call can still
        // take it.
        assertNull(shadowOf(info).peekNextStartedActivity());
        tap(info, R.id.btn_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // CLEAR_TASK means the splash started here replaces the whole task.
        assertTrue((shadowOf(info).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SplashActivity after = next(info, SplashActivity.class);
        settle(2000);
        // Both the splash reached by logging out and a fresh launch stay on the login buttons and
        // start nothing, unlike the stored-user case above.
        for (SplashActivity splash : new SplashActivity[]{after, launch()}) {
            assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_login).getVisibility());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    /**
     * Builds the splash and waits past its timer, so whatever it routes to has already been
     * started.
     */
    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(2000);
        return splash;
    }

    /**
     * next throws an AssertionError when the tapped button started a screen of another class, or
     * none.
     */
    private <T extends Activity> T open(Activity from, int button, Class<T> type) {
        tap(from, button);
        return next(from, type);
    }

    /** Fills in the login form and taps 登录; gives the toast it shows ("" for none). */
    private String logIn(LoginActivity login, String phone, String password) {
        // Clears earlier toasts, so a toast from a previous attempt is never read back as this
        // one's.
        ShadowToast.reset();
        type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        tap(login, R.id.btn_ok);
        return ShadowToast.shownToastCount() == 0 ? "" : toast();
    }

    /** Types the phone, taps 获取验证码 and reads the code from the server's "[sms] phone code" line. */
    private String smsCode(RegisterCodeActivity code, String phone) {
        // The server prints each code it sends on standard output, so that stream is captured
        // while the request runs, including the wait in tap. It is restored in finally even if the
        // tap throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            type(code, R.id.phone, phone);
            tap(code, R.id.btn_get_code);
        } finally {
            System.setOut(out);
        }
        // Expects exactly six digits after this phone; the assertion fails when no code was
        // printed for it.
        Matcher m = Pattern.compile("\\[sms\\] " + phone + " (\\d{6})").matcher(printed.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    private static boolean shows(View view, String text) {
        // Searches the whole view tree depth-first and matches on containment, so a partial line
        // of a long text still counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
