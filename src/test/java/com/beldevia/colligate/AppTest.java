package com.beldevia.colligate;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.beldevia.colligate.model.UserSingle;
import com.ixvinor.util.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Server;
import okhttp3.Dispatcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app on Robolectric against the replacement server, started in-process once and reset before each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    static Server server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new Server(0);
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getPort());
            System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        } else {
            server.reset();
        }
        UserSingle.getInstance().clear(RuntimeEnvironment.getApplication());
        // Screens of earlier tests are never destroyed: a fresh EventBus, as in a fresh process, forgets them.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The user allowed the location that MainActivity asks for; tests of the prompt deny it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Stores a seeded user's phone and password as a login does, and the user itself, by logging in on the server. */
    protected void signIn(String phone) {
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "name", phone);
        SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "pass", "123456");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(2000);
        next(splash, MainActivity.class).finish();
    }

    /** Lets the app's requests finish and their callbacks run, for at least the given time. */
    protected void settle(long atLeastMs) {
        long start = System.currentTimeMillis();
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        while (System.currentTimeMillis() - start < 15000) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            boolean busy = d.runningCallsCount() + d.queuedCallsCount() > 0;
            if (!busy && System.currentTimeMillis() - start >= atLeastMs) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void settle() {
        settle(200);
    }

    /** Builds the activity that {@code from} started last, which must be of the given class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** A GPS fix at {lat, lng}, taken now. */
    protected static Location gpsFix(double[] at) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at[0]);
        fix.setLongitude(at[1]);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under {@code view} that shows exactly this text. */
    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view with this id under {@code root} and lets the app answer. */
    protected void tap(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    protected void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps row i of a list. */
    protected void clickRow(AdapterView<?> list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        settle();
    }

    /** Hands a finished screen's result to the screen that started it, as Android does. */
    protected void answer(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }
}
