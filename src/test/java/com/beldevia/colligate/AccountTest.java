package com.beldevia.colligate;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.beldevia.colligate.chat.ChatFrag;
import com.beldevia.colligate.find.FindFrag;
import com.beldevia.colligate.mail.MailFrag;
import com.beldevia.colligate.my.MyFragNew;
import com.ixvinor.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

    @Test
    public void splashWithoutStoredUserShowsLoginButtons() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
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
        MainActivity main = next(splash, MainActivity.class);
        Class<?>[] tabs = {MailFrag.class, FindFrag.class, ChatFrag.class, MyFragNew.class};
        ViewGroup bar = main.findViewById(R.id.main_tab);
        for (int i = 0; i < tabs.length; i++) {
            bar.getChildAt(i).performClick();
            settle();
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
    public void wrongStoredPasswordShowsServerMessage() {
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "name", "13800000001");
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "pass", "wrong");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(2000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_login).getVisibility());
        assertTrue(toast().contains("密码"));
    }
}
