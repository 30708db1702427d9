// Stand-in for the phone's screen and touch: runs the app under Robolectric on the replacement server, plays the device and the user.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import backend.Server;
import okhttp3.Dispatcher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend in-process, sets the device (location, address, pictures, camera, contacts), launches the
 * app's launcher activity and drives every activity the app starts. Then reads commands on stdin, one a line,
 * and after each waits for the app's pending work and prints the screen. Run by the start script (main below).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Phone.DeviceGeocoder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Phone {

    private static final long MAX_WAIT_MS = 10000;
    private static final long QUIET_MS = 300;

    /** One activity on the back stack and the request code its caller started it with (-1: none). */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final Map<Activity, Object> answeredPermissions = new IdentityHashMap<>();
    private final Set<Object> locationListeners = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final List<String> notes = new ArrayList<>();
    private PrintStream out;
    private Application app;
    private Location location;
    private Toast lastToast;

    public static void main(String[] args) {
        proxyTo(Integer.parseInt(System.getProperty("port", "8910")));
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("okgo.server", "http://127.0.0.1:" + port);
    }

    @Test
    public void run() throws Exception {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        File home = new File(System.getProperty("phone.home", ".")).getAbsoluteFile();
        int port = Integer.parseInt(System.getProperty("port", "8910"));
        File seed = new File(home, "stubs/server/seed.json");
        Server server = seed.isFile() ? new Server(port, seed) : new Server(port);
        server.start();
        proxyTo(server.getPort());
        try {
            app = RuntimeEnvironment.getApplication();
            setDevice(home);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            open(launch, -1);
            settle(2500);
            print("start");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.equals("quit")) {
                    break;
                }
                long minWait = 0;
                try {
                    if (line.startsWith("wait ")) {
                        minWait = Long.parseLong(line.substring(5).trim());
                    } else {
                        command(line);
                    }
                } catch (Throwable e) {
                    crashed(e);
                }
                settle(minWait);
                print(line);
            }
        } finally {
            server.stop();
        }
    }

    // ---- the device ----

    private void setDevice(File home) {
        deviceSetting("device.pictures", new File(home, "stubs/device/pictures"));
        deviceSetting("device.camera", new File(home, "stubs/device/camera.png"));
        deviceSetting("device.contacts", new File(home, "stubs/device/contacts.txt"));
        // A street in Tianhe, Guangzhou, among the seeded shops.
        location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(System.getProperty("device.lat", "23.1200")));
        location.setLongitude(Double.parseDouble(System.getProperty("device.lng", "113.3250")));
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        lm.simulateLocation(location);
        Location network = new Location(location);
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
    }

    private static void deviceSetting(String name, File fallback) {
        if (System.getProperty(name) == null) {
            System.setProperty(name, fallback.getPath());
        }
    }

    /** The device's address lookup: every fix is in the place set by device.* properties. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            String country = System.getProperty("device.country", "中国");
            String province = System.getProperty("device.province", "广东省");
            String city = System.getProperty("device.city", "广州市");
            String district = System.getProperty("device.district", "天河区");
            String street = System.getProperty("device.street", "体育西路");
            a.setCountryName(country);
            a.setCountryCode(System.getProperty("device.countryCode", "CN"));
            a.setAdminArea(province);
            a.setLocality(city);
            a.setSubLocality(district);
            a.setThoroughfare(street);
            a.setAddressLine(0, province + city + district + street);
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            return maxResults < 1 ? new ArrayList<Address>() : new ArrayList<>(Collections.singletonList(a));
        }

        @Implementation(minSdk = 33)
        protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
            listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
        }
    }

    // ---- activities: the phone's task stack ----

    private Entry topEntry() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private Activity top() {
        return stack.isEmpty() ? null : topEntry().controller.get();
    }

    private void open(Intent intent, int requestCode) {
        Class<? extends Activity> type = null;
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        try {
            if (component != null) {
                type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            }
        } catch (ClassNotFoundException | ClassCastException e) {
            type = null;
        }
        if (type == null) {
            notes.add("(nothing on this phone opens " + intent + ")");
            if (requestCode >= 0 && top() != null) {
                shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
        }
        Entry below = topEntry();
        if (below != null) {
            below.controller.pause();
        }
        Entry entry = new Entry(Robolectric.buildActivity(type, intent), requestCode);
        stack.add(entry);
        try {
            entry.controller.setup();
        } catch (RuntimeException e) {
            stack.remove(entry);
            crashed(e);
            if (below != null) {
                below.controller.resume();
            }
            return;
        }
        if (below != null) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** The finished top activity goes; the one below gets its result (if it asked) and comes back. */
    private void closeTop() {
        Entry entry = stack.remove(stack.size() - 1);
        Activity activity = entry.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        int resultCode = shadow.getResultCode();
        Intent data = shadow.getResultIntent();
        entry.controller.pause();
        Entry below = topEntry();
        if (below != null) {
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            if (entry.requestCode >= 0) {
                shadowOf(below.controller.get()).callOnActivityResult(entry.requestCode, resultCode, data);
            }
            below.controller.resume();
        }
        entry.controller.stop();
        entry.stopped = true;
        destroy(entry);
    }

    private void destroy(Entry entry) {
        try {
            if (!entry.stopped) {
                entry.controller.pause().stop();
            }
            entry.controller.destroy();
        } catch (RuntimeException e) {
            crashed(e);
        }
        answeredPermissions.remove(entry.controller.get());
    }

    /** One pass over what the app asked of the phone: screens to open or close, permissions, location. */
    private boolean step() {
        boolean changed = false;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : started) {
            open(s.intent, s.requestCode);
            changed = true;
        }
        while (top() != null && top().isFinishing()) {
            closeTop();
            changed = true;
        }
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                destroy(stack.remove(i));
                changed = true;
            }
        }
        Activity activity = top();
        if (activity != null) {
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && answeredPermissions.get(activity) != asked) {
                // The user taps "allow" for everything asked.
                answeredPermissions.put(activity, asked);
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] results = new int[asked.requestedPermissions.length];
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                changed = true;
            }
        }
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        for (LocationListener listener : lm.getLocationUpdateListeners()) {
            if (locationListeners.add(listener)) {
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                lm.simulateLocation(location);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Lets the app run: the main looper's clock follows real time, screens open and close as asked, until
     * nothing happened for QUIET_MS with no request in flight (at least minMs, at most MAX_WAIT_MS).
     */
    private void settle(long minMs) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long last = start;
        long quietSince = -1;
        while (true) {
            long now = System.currentTimeMillis();
            boolean busy;
            try {
                looper.idleFor(Duration.ofMillis(Math.max(1, Math.min(now - last, 200))));
                busy = step() | !looper.isIdle() | requestsInFlight();
            } catch (Throwable e) {
                crashed(e);
                busy = true;
            }
            last = now;
            if (busy) {
                quietSince = -1;
            } else if (quietSince < 0) {
                quietSince = now;
            }
            if (now - start >= MAX_WAIT_MS
                    || (quietSince >= 0 && now - quietSince >= QUIET_MS && now - start >= minMs)) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean requestsInFlight() {
        Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0;
    }

    private void crashed(Throwable e) {
        notes.add("!! app error: " + e);
        e.printStackTrace();
    }

    // ---- the screen ----

    private Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private PopupWindow openPopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView() != null ? popup : null;
    }

    /** The windows a finger reaches first: an open popup, then an open dialog, then the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = openPopup();
        if (popup != null) {
            roots.add(popup.getContentView());
        }
        Dialog dialog = openDialog();
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private void print(String command) {
        out.println("> " + command);
        for (String note : notes) {
            out.println(note);
        }
        notes.clear();
        Activity activity = top();
        if (activity == null) {
            out.println("== (app closed)");
        } else {
            out.println("== " + activity.getClass().getName());
            dump(activity.getWindow().getDecorView(), "  ");
        }
        Dialog dialog = openDialog();
        if (dialog != null && dialog.getWindow() != null) {
            out.println("-- dialog");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        PopupWindow popup = openPopup();
        if (popup != null) {
            out.println("-- popup");
            dump(popup.getContentView(), "  ");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        out.println();
    }

    private void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = idName(view);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? " [edit]" : view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : view.isClickable() ? " [tap]" : "";
            String shown = oneLine(text.getText());
            if (shown.isEmpty() && view instanceof EditText) {
                shown = "(" + oneLine(text.getHint()) + ")";
            }
            if (!shown.isEmpty() || !kind.isEmpty()) {
                out.println(indent + name + kind + ": " + shown);
            }
        } else if (view.isClickable() && view.getId() != View.NO_ID && !(view instanceof AdapterView)) {
            out.println(indent + name + " [tap]");
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (offToTheSide(group, child)) {
                continue;
            }
            if (group instanceof AdapterView) {
                out.println(indent + name + " row " + ((AdapterView<?>) group).getPositionForView(child) + ":");
                dump(child, indent + "  ");
            } else {
                dump(child, indent);
            }
        }
    }

    /** Pages of a pager or slides of a banner that are not the one shown. */
    private static boolean offToTheSide(ViewGroup group, View child) {
        int width = group.getWidth();
        int left = child.getLeft() - group.getScrollX();
        return width > 0 && child.getWidth() > 0 && (left >= width || left + child.getWidth() <= 0);
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "-";
        }
    }

    private static String oneLine(CharSequence text) {
        return text == null ? "" : text.toString().replace("\r", "").replace("\n", " / ").trim();
    }

    // ---- the finger ----

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String verb = words[0];
        String arg = line.substring(verb.length()).trim();
        if (verb.equals("tap") && arg.startsWith("\"")) {
            String text = arg.replaceAll("^\"|\"$", "");
            View view = findText(text);
            if (view == null) {
                notes.add("(no text \"" + text + "\" on screen)");
            } else {
                touch(view);
            }
        } else if (verb.equals("tap") && words.length == 2) {
            View view = findId(words[1]);
            if (view != null) {
                touch(view);
            }
        } else if (verb.equals("type") && words.length >= 2) {
            View view = findId(words[1]);
            if (view instanceof EditText) {
                view.requestFocus();
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
            } else if (view != null) {
                notes.add("(" + words[1] + " is not a text field)");
            }
        } else if (verb.equals("swipe") && words.length == 3 && words[2].matches("up|down")) {
            View view = findId(words[1]);
            if (view != null) {
                drag(view, words[2].equals("down"));
            }
        } else if (verb.equals("back") && words.length == 1) {
            back();
        } else if (verb.equals("shot") && words.length == 2) {
            shot(new File(words[1]));
        } else {
            notes.add("(commands: tap <id> | tap \"<text>\" | type <id> <text> | swipe <id> down|up | back"
                    + " | shot <file.png> | wait <ms> | quit)");
        }
    }

    private View findId(String name) {
        for (View root : roots()) {
            View found = find(root, name, null);
            if (found != null) {
                return found;
            }
        }
        notes.add("(no view " + name + " on screen)");
        return null;
    }

    private View findText(String text) {
        for (View root : roots()) {
            View found = find(root, null, text);
            if (found == null) {
                found = find(root, null, "\u0000" + text);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** First shown view with the id name, or a text view whose text equals the text (contains it: "\0" prefix). */
    private static View find(View view, String name, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (name != null && name.equals(idName(view))) {
            return view;
        }
        if (text != null && view instanceof TextView) {
            String shown = oneLine(((TextView) view).getText());
            if (text.startsWith("\u0000") ? shown.contains(text.substring(1)) : shown.equals(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                View found = offToTheSide(group, child) ? null : find(child, name, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap: the nearest clickable view from the one touched up to its list row; else the row itself. */
    private void touch(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                if (v.isClickable()) {
                    click(v);
                } else {
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            if (v.isClickable() || v.hasOnClickListeners()) {
                click(v);
                return;
            }
        }
        click(view);
    }

    private void click(View view) {
        if (!view.isEnabled()) {
            notes.add("(" + idName(view) + " is disabled)");
        } else {
            view.performClick();
        }
    }

    /** A finger drag over the view: down (pull to refresh) or up (push for more), as real touch events. */
    private void drag(View view, boolean down) {
        Rect seen = new Rect();
        if (!view.getGlobalVisibleRect(seen) || seen.height() < 4) {
            notes.add("(" + idName(view) + " is not on screen)");
            return;
        }
        View root = view.getRootView();
        float x = seen.exactCenterX();
        float from = down ? seen.top + seen.height() * 0.2f : seen.bottom - seen.height() * 0.2f;
        float to = down ? seen.bottom - seen.height() * 0.2f : seen.top + seen.height() * 0.2f;
        long downTime = SystemClock.uptimeMillis();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int steps = 10;
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = from + (to - from) * Math.min(i, steps) / steps;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            looper.idleFor(Duration.ofMillis(16));
        }
    }

    private void back() {
        PopupWindow popup = openPopup();
        Dialog dialog = openDialog();
        if (popup != null) {
            popup.dismiss();
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
    }

    /** Saves what the screen shows (the activity, then an open dialog and popup over it) as a PNG file. */
    private void shot(File file) throws Exception {
        if (top() == null) {
            notes.add("(nothing on screen)");
            return;
        }
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = openDialog();
        if (dialog != null && dialog.getWindow() != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(0x66, 0, 0, 0));
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        PopupWindow popup = openPopup();
        if (popup != null) {
            View content = popup.getContentView().getRootView();
            int[] at = new int[2];
            content.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            content.draw(canvas);
            canvas.restore();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        notes.add("(saved " + file.getAbsolutePath() + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
