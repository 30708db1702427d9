// Stand-in for the phone's screen and touch: drives the app under Robolectric as a user would, from commands on stdin.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.location.*;
import android.os.*;
import android.text.TextUtils;
import android.view.*;
import android.widget.*;

import com.lzy.okgo.OkGo;

import java.io.*;
import java.time.Duration;
import java.util.*;

import backend.Server;
import okhttp3.Dispatcher;

import org.junit.Test;
import org.junit.runner.*;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Starts the backend in-process, sets the device (location, address, pictures, camera, contacts), launches the
 * app's launcher activity and drives every activity the app starts. Then reads commands on stdin, one a line;
 * after each it waits for the app's pending work and prints the screen. Run by the start script (main below).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Phone.DeviceGeocoder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Phone {

    private static final long MAX_WAIT_MS = 10000;
    private static final long QUIET_MS = 300;
    private static final long FRAME_MS = 16;
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** One activity on the back stack, with the request code its caller started it with (-1: none). */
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
    private final Set<Object> locationListeners = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final Set<Thread> oldThreads = Collections.newSetFromMap(new IdentityHashMap<Thread, Boolean>());
    private final List<String> notes = new ArrayList<>();
    private PrintStream out;
    private Application app;
    private Location location;
    private Toast lastToast;
    private Bitmap screen;
    private long lastFrame;
    private boolean moving;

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
        System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:" + port);
    }

    @Test
    public void run() throws Exception {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        File home = new File(System.getProperty("phone.home", ".")).getAbsoluteFile();
        File seed = new File(home, "stubs/server/seed.json");
        int port = Integer.parseInt(System.getProperty("port", "8910"));
        Server server = seed.isFile() ? new Server(port, seed) : new Server(port);
        server.start();
        proxyTo(server.getPort());
        oldThreads.addAll(Thread.getAllStackTraces().keySet());
        try {
            app = RuntimeEnvironment.getApplication();
            setDevice(home);
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
            settle(0);
            print("start");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                long wait = line.matches("wait \\d+") ? Long.parseLong(line.substring(5)) : 0;
                try {
                    if (wait == 0) {
                        command(line);
                    }
                } catch (Throwable e) {
                    crashed(e);
                }
                settle(wait);
                print(line);
            }
        } finally {
            server.stop();
        }
    }

    // ---- the device ----

    private void setDevice(File home) {
        for (String[] file : new String[][] {{"pictures", "pictures"}, {"camera", "camera.png"}, {"contacts", "contacts.txt"}}) {
            if (System.getProperty("device." + file[0]) == null) {
                System.setProperty("device." + file[0], new File(home, "stubs/device/" + file[1]).getPath());
            }
        }
        // By default a street in Tianhe, Guangzhou, among the seeded shops.
        location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(System.getProperty("device.lat", "23.1200")));
        location.setLongitude(Double.parseDouble(System.getProperty("device.lng", "113.3250")));
        location.setAccuracy(10);
        ShadowLocationManager lm = locationManager();
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        fix(lm);
        Location network = new Location(location);
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
    }

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /** A fresh GPS fix, to the last known location and every location listener. */
    private void fix(ShadowLocationManager lm) {
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.simulateLocation(location);
    }

    /** The device's address lookup: every location is in the place the device.* properties name. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {

        @Implementation
        protected static boolean isPresent() {
            // Always reports a geocoder, unlike Android's Geocoder, whose isPresent is false on a
            // device without a geocoding service.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates are never looked up: every call builds the same address from the
            // device.* properties (defaults when unset) and only copies the given latitude and
            // longitude onto it. Out-of-range values pass through here, while Android's Geocoder
            // throws IllegalArgumentException for a latitude outside -90..90 or a longitude
            // outside -180..180.
            Address a = new Address(Locale.CHINA);
            a.setCountryName(System.getProperty("device.country", "中国"));
            a.setCountryCode(System.getProperty("device.countryCode", "CN"));
            a.setAdminArea(System.getProperty("device.province", "广东省"));
            a.setLocality(System.getProperty("device.city", "广州市"));
            a.setSubLocality(System.getProperty("device.district", "天河区"));
            a.setThoroughfare(System.getProperty("device.street", "体育西路"));
            a.setAddressLine(0, a.getAdminArea() + a.getLocality() + a.getSubLocality() + a.getThoroughfare());
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            // Any positive maxResults, 1 or 50, yields a list of exactly one address; zero or a
            // negative count yields an empty list.
            return new ArrayList<>(maxResults > 0 ? Collections.singletonList(a) : Collections.<Address>emptyList());
        }

        @Implementation(minSdk = 33)
        protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
            listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
        }
    }

    // ---- the task stack: every activity the app starts is built and driven ----

    private Entry topEntry() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private void open(Intent intent, int requestCode) {
        if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
            allow(intent, requestCode);
            return;
        }
        ComponentName component = intent.getComponent();
        ResolveInfo info = component != null ? null
                : app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null) {
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type = null;
        try {
            type = component == null ? null : Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            type = null;
        }
        if (type == null) {
            // Android's startActivity throws ActivityNotFoundException when no activity handles
            // the intent. Here the app's call has already returned by the time step() gets the
            // intent, so the app sees no exception: a note is printed instead, and a caller that
            // asked for a result gets RESULT_CANCELED with no data.
            notes.add("(nothing on this phone opens " + intent + ")");
            if (requestCode >= 0 && top() != null) {
                shadowOf(top()).internalCallDispatchActivityResult(null, requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        // Android honours FLAG_ACTIVITY_CLEAR_TASK only together with FLAG_ACTIVITY_NEW_TASK. Here
        // the flag alone destroys every activity on the stack, from the top down, before the new
        // one is built.
        while ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
        Entry below = topEntry();
        if (below != null) {
            below.controller.pause();
        }
        Entry entry = new Entry(Robolectric.buildActivity(type, intent), requestCode);
        if (requestCode >= 0 && below != null) {
            shadowOf(entry.controller.get()).setCallingActivity(below.controller.get().getComponentName());
        }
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

    /** The finished top activity goes; the one below gets its result (if it asked for one) and comes back. */
    private void closeTop() {
        Entry entry = stack.remove(stack.size() - 1);
        ShadowActivity finished = shadowOf(entry.controller.get());
        entry.controller.pause();
        Entry below = topEntry();
        if (below != null) {
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            if (entry.requestCode >= 0) {
                shadowOf(below.controller.get()).internalCallDispatchActivityResult(null, entry.requestCode,
                        finished.getResultCode(), finished.getResultIntent());
            }
            below.controller.resume();
        }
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
    }

    /** Android's permission screen: the user taps "allow" for everything asked. */
    private void allow(Intent request, int requestCode) {
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        names = names == null ? new String[0] : names;
        // Unlike Android's permission dialog, where the user may deny a permission or the system
        // may refuse it, every requested permission is granted here with no prompt. A request
        // without a names extra grants nothing and still answers RESULT_OK.
        shadowOf(app).grantPermissions(names);
        notes.add("(allowed " + TextUtils.join(", ", names) + ")");
        // The new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so each
        // name is reported as granted in the same order it was asked for.
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, new int[names.length]);
        if (top() != null) {
            shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode,
                    Activity.RESULT_OK, answer);
        }
    }

    /** One pass over what the app asked of the phone: screens to open or close, location updates. */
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
        ShadowLocationManager lm = locationManager();
        for (LocationListener listener : lm.getLocationUpdateListeners()) {
            if (locationListeners.add(listener)) {
                fix(lm);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Lets the app run, the main looper's clock following real time, until nothing happened for QUIET_MS:
     * no screen change, no due task, no request in flight, no app thread, no pending layout (MAX_WAIT_MS at most).
     */
    private void settle(long minMs) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long last = start;
        long quietSince = -1;
        while (true) {
            long now = System.currentTimeMillis();
            boolean busy = true;
            try {
                looper.idleFor(Duration.ofMillis(Math.max(1, Math.min(now - last, 200))));
                busy = step() | !looper.isIdle() | requestsInFlight() | appThreadsRunning()
                        | (top() != null && (top().getWindow().getDecorView().isLayoutRequested() | frame(now)));
            } catch (Throwable e) {
                crashed(e);
            }
            last = now;
            quietSince = busy ? -1 : quietSince < 0 ? now : quietSince;
            if (now - start >= MAX_WAIT_MS || (quietSince >= 0 && now - quietSince >= QUIET_MS && now - start >= minMs)) {
                return;
            }
            SystemClock.sleep(10);
        }
    }

    /**
     * A frame, drawn as a phone draws one (FRAME_MS apart): what views do when drawn happens, such as a pager's
     * smooth scroll step or a map's camera move; true while anything scrolled in the last frame.
     */
    private boolean frame(long now) {
        if (now - lastFrame >= FRAME_MS) {
            lastFrame = now;
            long before = scrolled(top().getWindow().getDecorView());
            draw();
            moving = before != scrolled(top().getWindow().getDecorView());
        }
        return moving;
    }

    /** Where every view of the tree is scrolled to, in one number. */
    private static long scrolled(View view) {
        long at = view.getScrollX() * 31L + view.getScrollY();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            at = at * 17 + scrolled(((ViewGroup) view).getChildAt(i));
        }
        return at;
    }

    /** The app's own background threads ("new Thread(...)", e.g. the splash timer) still at work. */
    private boolean appThreadsRunning() {
        Thread[] threads = new Thread[Thread.activeCount() + 16];
        int count = Thread.enumerate(threads);
        for (int i = 0; i < count; i++) {
            if (threads[i].getName().matches("Thread-\\d+") && !oldThreads.contains(threads[i])) {
                return true;
            }
        }
        return false;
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

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && onTop(shown.get(i).getContext()) && shown.get(i).getWindow() != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView() != null
                && onTop(popup.getContentView().getContext()) ? popup : null;
    }

    /** A window shows if it belongs to the top activity (or to no activity). */
    private boolean onTop(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || context == top();
    }

    /** The windows a finger reaches: an open popup first; then an open dialog alone (it is modal), else the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (popup() != null) {
            roots.add(popup().getContentView().getRootView());
        }
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        } else if (top() != null) {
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
        out.println(top() == null ? "== (app closed)" : "== " + top().getClass().getName());
        if (top() != null) {
            dump(top().getWindow().getDecorView(), "  ");
        }
        if (dialog() != null) {
            out.println("-- dialog");
            dump(dialog().getWindow().getDecorView(), "  ");
        }
        if (popup() != null) {
            out.println("-- popup");
            dump(popup().getContentView(), "  ");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        out.println();
    }

    /** Every shown text (and clickable view with an id) as "<id name>[ kind]: <text>", list rows indented. */
    private void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = idName(view);
        if (view instanceof TextView) {
            String kind = view instanceof EditText ? " [edit]" : view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : view.isClickable() ? " [tap]" : "";
            String shown = oneLine(((TextView) view).getText());
            if (shown.isEmpty() && view instanceof EditText) {
                shown = "(" + oneLine(((TextView) view).getHint()) + ")";
            }
            if (!shown.isEmpty() || !kind.isEmpty()) {
                out.println(indent + name + kind + ": " + shown);
            }
        } else if (view instanceof android.webkit.WebView) {
            out.println(indent + name + " [web]: " + ((android.webkit.WebView) view).getUrl());
        } else if (pictures(view) > 0) {
            out.println(indent + name + " [tap 0-" + (pictures(view) - 1) + "]: " + pictures(view) + " pictures");
        } else if (view.isClickable() && view.getId() != View.NO_ID && !(view instanceof AdapterView)) {
            out.println(indent + name + " [tap]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (offToTheSide(group, child)) {
                    continue;
                }
                if (group instanceof AdapterView) {
                    out.println(indent + name + " row " + ((AdapterView<?>) group).getPositionForView(child) + ":");
                }
                dump(child, group instanceof AdapterView ? indent + "  " : indent);
            }
        }
    }

    /** A picture grid (a view group with an id holding only pictures to tap): how many pictures, else 0. */
    private static int pictures(View view) {
        if (!(view instanceof ViewGroup) || view instanceof AdapterView || view.getId() == View.NO_ID) {
            return 0;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (!(group.getChildAt(i) instanceof ImageView) || !group.getChildAt(i).hasOnClickListeners()) {
                return 0;
            }
        }
        return group.getChildCount();
    }

    /** Pages of a pager or slides of a banner other than the one shown. */
    private static boolean offToTheSide(ViewGroup group, View child) {
        int left = child.getLeft() - group.getScrollX();
        return group.getWidth() > 0 && child.getWidth() > 0 && (left >= group.getWidth() || left + child.getWidth() <= 0);
    }

    /** The app's id names bare, Android's own as "android:name", "-" for none. */
    private static String idName(View view) {
        int id = view.getId();
        if (id == View.NO_ID || (id >>> 24) == 0) {
            return "-";
        }
        try {
            return ((id >>> 24) == 1 ? "android:" : "") + view.getResources().getResourceEntryName(id);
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
        View view = words.length > 1 && !arg.startsWith("\"") && !verb.equals("shot") ? findId(words[1]) : null;
        if (verb.equals("tap") && arg.startsWith("\"")) {
            String text = arg.replaceAll("^\"|\"$", "");
            view = findText(text, false);
            view = view != null ? view : findText(text, true);
            if (view == null) {
                notes.add("(no text \"" + text + "\" on screen)");
            } else if (!outsidePopup(view)) {
                touch(view);
            }
        } else if (view != null && outsidePopup(view)) {
            return;
        } else if (verb.equals("tap") && words.length == 3 && words[2].matches("\\d+")) {
            tapRow(view, Integer.parseInt(words[2]));
        } else if (verb.equals("tap") && words.length == 2) {
            touch(view);
        } else if (verb.equals("type") && words.length >= 2) {
            if (view instanceof EditText) {
                view.requestFocus();
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
            } else if (view != null) {
                notes.add("(" + words[1] + " is not a text field)");
            }
        } else if (verb.equals("swipe") && words.length == 3 && words[2].matches("up|down|left|right")) {
            drag(view, words[2]);
        } else if (verb.equals("back") && words.length == 1) {
            back();
        } else if (verb.equals("launch") && words.length == 1) {
            // the app is closed and started again from its icon; what it stored stays
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        } else if (verb.equals("shot") && words.length == 2) {
            shot(new File(words[1]));
        } else {
            notes.add("(commands: tap <id> | tap \"<text>\" | tap <list id> <row> | tap <grid id> <picture> | type <id> <text>"
                    + " | swipe <id> down|up|left|right | back | launch | shot <file.png> | wait <ms> | quit)");
        }
    }

    /** A bare id name finds the app's view, else Android's own ("android:name"). */
    private View findId(String name) {
        for (String wanted : new String[] {name, "android:" + name}) {
            for (View root : roots()) {
                View found = find(root, wanted, null, false);
                if (found != null) {
                    return found;
                }
            }
        }
        notes.add("(no view " + name + " on screen)");
        return null;
    }

    private View findText(String text, boolean part) {
        for (View root : roots()) {
            View found = find(root, null, text, part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view with the id name, or showing the text (or, part: containing it). */
    private static View find(View view, String name, String text, boolean part) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        String shown = view instanceof TextView ? oneLine(((TextView) view).getText()) : null;
        if (name != null ? name.equals(idName(view)) : shown != null && (part ? shown.contains(text) : shown.equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = offToTheSide(group, group.getChildAt(i)) ? null : find(group.getChildAt(i), name, text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A touch outside an open popup only closes the popup; true if that happened. */
    private boolean outsidePopup(View view) {
        if (popup() == null || view.getRootView() == popup().getContentView().getRootView()) {
            return false;
        }
        popup().dismiss();
        notes.add("(the touch outside the popup closed it)");
        return true;
    }

    /** A tap: the nearest clickable view from the one touched up to its list row, else that row. */
    private void touch(View view) {
        if (view == null) {
            return;
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView && !v.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                tapRow(list, list.getPositionForView(v));
                return;
            }
            if (v.isClickable() || v.hasOnClickListeners() || v.getParent() instanceof AdapterView) {
                if (!v.isEnabled()) {
                    notes.add("(" + idName(v) + " is disabled)");
                } else {
                    v.performClick();
                }
                return;
            }
        }
        tapAt(view);
    }

    /** Nothing clickable there: a finger's down and up over the view's middle (e.g. a picture that closes on a tap). */
    private static void tapAt(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void tapRow(View view, int position) {
        if (pictures(view) > 0) {
            if (position < pictures(view)) {
                touch(((ViewGroup) view).getChildAt(position));
            } else {
                notes.add("(" + idName(view) + " shows no picture " + position + ")");
            }
            return;
        }
        if (!(view instanceof AdapterView)) {
            notes.add(view == null ? "(no list)" : "(" + idName(view) + " is not a list)");
            return;
        }
        AdapterView<?> list = (AdapterView<?>) view;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getPositionForView(list.getChildAt(i)) == position) {
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        notes.add("(" + idName(list) + " shows no row " + position + ")");
    }

    /** A finger dragged down (pull to refresh), up (push for more), left or right (next / previous page) over the view, as real touch events. */
    private void drag(View view, String way) {
        Rect seen = new Rect();
        if (view == null || !view.getGlobalVisibleRect(seen) || seen.height() < 4 || seen.width() < 4) {
            notes.add("(nothing to drag)");
            return;
        }
        boolean across = way.equals("left") || way.equals("right");
        boolean forward = way.equals("down") || way.equals("right");
        float low = across ? seen.left : seen.top;
        float high = across ? seen.right : seen.bottom;
        float from = forward ? low + (high - low) * 0.2f : high - (high - low) * 0.2f;
        float to = low + high - from;
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float at = from + (to - from) * Math.min(i, 10) / 10;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                    across ? at : seen.exactCenterX(), across ? seen.exactCenterY() : at, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void back() {
        if (popup() != null) {
            popup().dismiss();
        } else if (dialog() != null) {
            dialog().onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
    }

    /** Saves what the screen shows as a PNG file. */
    private void shot(File file) throws Exception {
        if (top() == null) {
            notes.add("(nothing on screen)");
            return;
        }
        Bitmap bitmap = draw();
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        notes.add("(saved " + file.getAbsolutePath() + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Draws the screen (the top activity, an open dialog over it, centred) onto the phone's one bitmap. */
    private Bitmap draw() {
        View window = top().getWindow().getDecorView();
        int width = Math.max(1, window.getWidth()), height = Math.max(1, window.getHeight());
        if (screen == null || screen.getWidth() != width || screen.getHeight() != height) {
            screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        screen.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(screen);
        window.draw(canvas);
        if (dialog() != null) {
            window = dialog().getWindow().getDecorView();
            canvas.drawColor(Color.argb(0x66, 0, 0, 0));
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        return screen;
    }
}
