package com.zendelix.host;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.zendelix.sdk.JavaResult;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.stubs.apiserver.ApiServerStandIn;
import com.zendelix.stubs.signin.GoogleSignInStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (README "Start"): starts the API server stand-in with its seed, then runs
 * the app's launcher activity under Robolectric and plays steps from the command line or stdin:
 * {@code tap <text or @id>}, {@code type <@id> <text>}, {@code enter <@id>}, {@code back}, {@code open <uri>},
 * {@code location <lat> <lon>}, {@code scroll [@id] <dy>}. After the
 * start and each step it prints the screen's visible texts and writes target/host/screen-N.png.
 * Run by {@code mvn -B -q -Pstart process-test-classes -Dsteps="tap Settings; back"}; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseHost {

    public static void main(String[] args) throws Exception {
        List<String> steps = new ArrayList<>();
        for (String arg : args) {
            for (String step : arg.split("[;\n]")) {
                if (!step.isBlank()) steps.add(step.trim());
            }
        }
        if (steps.isEmpty()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isBlank()) steps.add(line.trim());
            }
        }
        // the test below runs in Robolectric's sandbox (its own class loader): hand the steps on as a property
        System.setProperty("host.steps", String.join("\n", steps));
        String arch = System.getProperty("os.arch");
        boolean nativeGraphics = !System.getProperty("os.name").startsWith("Linux") || arch.contains("64") && !arch.contains("aarch");
        System.setProperty("robolectric.graphicsMode", nativeGraphics ? "NATIVE" : "LEGACY");
        try (ApiServerStandIn server = new ApiServerStandIn()) {
            System.setProperty("sdk.api_server", server.start(0));
            Result result = new JUnitCore().run(Request.method(ShowcaseHost.class, "run"));
            result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
            System.exit(result.wasSuccessful() ? 0 : 1);
        }
    }

    private ActivityController<? extends Activity> controller;
    private int screen;
    /** The real time up to which the main looper's clock has been advanced. */
    private long clock;
    /** The running services by class name, and the id of each one's latest start. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Integer> lastStarts = new HashMap<>();
    private int starts;
    /** Activities the app started that are not its own (other apps', such as Google's sign-in screen), and how many are printed. */
    private final List<Intent> elsewhere = new ArrayList<>();
    private int printedElsewhere;
    private int printedToasts;
    /** The device's position (the {@code location} step), null while it has none, and the location requests it has served. */
    private double[] position;
    private final Set<Object> servedRequests = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The clock's elapsed time (ms) of the latest fix, 0 before the first. */
    private long lastFix;

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        String name = System.getProperty("host.activity", "com.zendelix.showcase.MainActivity");
        Class<? extends Activity> launcher;
        try {
            launcher = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is not in the build (build/exclude.txt)", e);
        }
        // The device is online (Robolectric's default network lacks the internet capability).
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        String user = System.getProperty("host.user", "");
        if (!user.isEmpty()) signIn(user);
        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        clock = System.currentTimeMillis();
        controller = Robolectric.buildActivity(launcher, start).setup();
        show("start");
        for (String step : System.getProperty("host.steps").split("\n")) {
            if (step.isEmpty()) continue;
            String[] parts = step.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "tap" -> {
                    // "@<id name> <text>": the text inside that view, where the same text shows twice
                    String[] inside = rest.startsWith("@") ? rest.split("\\s+", 2) : new String[]{rest};
                    View view = inside.length > 1 ? find(find(inside[0], View.class), inside[1], 0, View.class) : find(rest, View.class);
                    if (view == null) throw new IllegalArgumentException("not on the screen: " + rest);
                    click(view);
                }
                case "type" -> {
                    String[] field = rest.split("\\s+", 2);
                    EditText edit = find(field[0], EditText.class);
                    edit.requestFocus();
                    edit.setText(field.length > 1 ? field[1] : "");
                }
                case "enter" -> {
                    // the keyboard's action key (search, done, go) on the field
                    EditText edit = find(rest, EditText.class);
                    int action = edit.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    edit.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                }
                case "back" -> back();
                case "open" -> controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                case "google" -> google(rest);
                case "maptap" -> touchMap(rest, false);
                case "mappress" -> touchMap(rest, true);
                case "location" -> locate(rest);
                case "scroll" -> scroll(rest);
                default -> System.out.println("unknown step: " + step);
            }
            show(step);
        }
    }

    /**
     * Signs USER:PASSWORD in as the web sign-in page ends (that page needs a WebView engine): the
     * SDK's login, then the community sync the app requests after a sign-in.
     */
    private static void signIn(String user) throws InterruptedException {
        String[] account = user.split(":", 2);
        AtomicReference<JavaResult<?>> result = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        JavaResult.from(new OAX(RuntimeEnvironment.getApplication()).community().user()
                .login(account[0], account.length > 1 ? account[1] : "")).async(answer -> {
            result.set(answer);
            done.set(true);
        });
        for (long end = System.currentTimeMillis() + 30_000; !done.get() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (result.get() == null || result.get().exceptionOrNull() != null) {
            throw new IllegalStateException("sign-in of " + account[0] + " failed", result.get() != null ? result.get().exceptionOrNull() : null);
        }
        RepositoryManager.instance(RuntimeEnvironment.getApplication()).requestCommunitySync();
    }

    /** Answers Google's sign-in screen, which the app started for a result, with the given id token. */
    private void google(String token) {
        for (Intent started : elsewhere) {
            if (GoogleSignInStandIn.ACTION_SIGN_IN.equals(started.getAction())) {
                elsewhere.remove(started);
                printedElsewhere--;
                ShadowActivity activity = shadowOf(controller.get());
                activity.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInStandIn.EXTRA_ID_TOKEN, token));
                return;
            }
        }
        throw new IllegalStateException("Google's sign-in screen is not open");
    }

    /**
     * Does what the system does with what the app started (Robolectric only records it): runs the
     * started services (created once, a start command per start, destroyed when they stop) and
     * delivers intents for the app's own activity (singleTask) to it as new intents.
     */
    @SuppressWarnings("unchecked")
    private void deliver() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) continue;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            lastStarts.put(name, ++starts);
            service.withIntent(intent).startCommand(0, starts);
        }
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            if (intent.getComponent() != null) stop(intent.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            ShadowService service = shadowOf(services.get(name).get());
            int last = lastStarts.get(name);
            if (service.isStoppedBySelf() && (service.getStopSelfId() == 0 && service.getStopSelfResultId() == 0
                    || service.getStopSelfId() == last || service.getStopSelfResultId() == last)) stop(name);
        }
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            ResolveInfo target = controller.get().getPackageManager().resolveActivity(intent, 0);
            if (target != null && target.activityInfo.name.equals(controller.get().getClass().getName())) {
                controller.newIntent(intent);
            } else {
                elsewhere.add(intent);
            }
        }
        // a new location request gets a fix once the device has a position, as the running GPS gives one
        if (position != null) {
            LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
            for (String provider : List.of(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                if (!servedRequests.containsAll(shadowOf(manager).getLegacyLocationRequests(provider))) fix(manager, provider);
            }
        }
    }

    /**
     * Gives the device the position "LAT LON" as its system does: location on and the app allowed
     * it, the GPS and network providers' last known location, and a fix to their listeners.
     */
    private void locate(String where) {
        String[] at = where.trim().split("[\\s,]+");
        position = new double[] {Double.parseDouble(at[0]), Double.parseDouble(at[1])};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        // a device's providers give the next fix no sooner than the interval the app asked for: the clock moves on past it first
        long interval = 0;
        for (String provider : List.of(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            for (ShadowLocationManager.RoboLocationRequest request : shadowOf(manager).getLegacyLocationRequests(provider)) {
                interval = Math.max(interval, request.getIntervalMillis());
            }
        }
        long wait = lastFix + interval + 1 - SystemClock.elapsedRealtime();
        if (lastFix > 0 && wait > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        for (String provider : List.of(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(manager).setProviderEnabled(provider, true);
            fix(manager, provider);
        }
    }

    /** A fix of the device's position from the provider: its last known location, sent to its listeners. */
    private void fix(LocationManager manager, String provider) {
        Location location = new Location(provider);
        location.setLatitude(position[0]);
        location.setLongitude(position[1]);
        location.setAccuracy(LocationManager.GPS_PROVIDER.equals(provider) ? 5 : 30);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lastFix = SystemClock.elapsedRealtime();
        shadowOf(manager).simulateLocation(location);
        servedRequests.addAll(shadowOf(manager).getLegacyLocationRequests(provider));
    }

    private void stop(String service) {
        ServiceController<? extends Service> running = services.remove(service);
        if (running != null) running.destroy();
    }

    /**
     * Runs the main looper until the app has settled (server replies arrive on other threads), its
     * clock advanced as real time passes, so that delayed posts run when due.
     */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("host.settle", 1500);
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            deliver();
            // A device's screen draws each frame; a drawable that animates from its first drawing
            // on (the cross-fade of a loaded photo) runs its course only once it is drawn.
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) draw();
            Thread.sleep(50);
        }
    }

    private void show(String step) throws Exception {
        settle();
        System.out.println("== " + screen + ": " + step);
        if (controller.get().isFinishing()) System.out.println("  (the app has closed)");
        for (View root : windows()) print(root);
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        for (; printedToasts < toasts.size(); printedToasts++) {
            System.out.println("  (toast) " + text.get(Shadow.extract(toasts.get(printedToasts))));
        }
        for (; printedElsewhere < elsewhere.size(); printedElsewhere++) System.out.println("  (opens " + elsewhere.get(printedElsewhere) + ")");
        writePng(new File("target/host/screen-" + screen++ + ".png"));
    }

    private void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView text && text.getText().length() > 0) {
            System.out.println("  " + (view instanceof EditText ? "[" + text.getText() + "]" : text.getText()));
        } else if (view instanceof EditText edit) {
            System.out.println("  [" + (edit.getHint() != null ? edit.getHint() : "") + "]");
        } else if (view instanceof WebView web && web.getUrl() != null) {
            System.out.println("  <" + web.getUrl() + ">");
        } else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    /** The root views of the shown windows (activity, dialogs, popups), the top one last. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
        roots.removeIf(root -> !root.isShown());
        return roots;
    }

    /** The shown view, topmost window first, whose text or content description is the given one, or with the given @id (null: any of the type). */
    private <T extends View> T find(String what, Class<T> type) throws Exception {
        List<View> roots = windows();
        int id = 0;
        if (what != null && what.startsWith("@")) {
            id = controller.get().getResources().getIdentifier(what.substring(1), "id", controller.get().getPackageName());
            if (id == 0) id = controller.get().getResources().getIdentifier(what.substring(1), "id", "android");
            if (id == 0) throw new IllegalArgumentException("no such id: " + what);
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            T found = find(roots.get(i), what, id, type);
            if (found != null) return found;
        }
        throw new IllegalArgumentException("not on the screen: " + what);
    }

    private <T extends View> T find(View view, String what, int id, Class<T> type) {
        if (!view.isShown()) return null;
        boolean match = what == null || (id != 0 ? view.getId() == id
                : view instanceof TextView text && what.equalsIgnoreCase(text.getText().toString().trim())
                  || view.getContentDescription() != null && what.equalsIgnoreCase(view.getContentDescription().toString()));
        if (match && type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup group) {
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                T found = find(group.getChildAt(i), what, id, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view or its nearest clickable parent; a view that is not enabled takes the tap and does nothing, as on a device. */
    private static void click(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View parent) {
            if (parent instanceof AdapterView<?> list) {
                // a row of a list (such as a dialog's items): the list's item click, as a finger's tap on the row
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            target = parent;
        }
        if (target.isEnabled()) target.performClick();
    }

    /**
     * Taps or long-presses the shown map at "LAT LON" as a finger would: touch events on the map
     * view at the point that the map's projection gives.
     */
    private void touchMap(String where, boolean longPress) throws Exception {
        String[] at = where.trim().split("[\\s,]+");
        MapView view = find(null, MapView.class);
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        view.getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        PointF point = map.get().getProjection().toScreenLocation(new LatLng(Double.parseDouble(at[0]), Double.parseDouble(at[1])));
        if (point.x < 0 || point.y < 0 || point.x >= view.getWidth() || point.y >= view.getHeight()) {
            throw new IllegalArgumentException(where + " is not in the map's view");
        }
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    /**
     * Scrolls "[@<id name>] DY" as a finger's drag over that view, else over the largest shown view
     * of the top window that scrolls vertically: DY pixels on (up the list), a negative DY back. The
     * finger moves past the touch slop first, drags in strokes of at most half the view's height,
     * and rests before it lifts, so that nothing flings.
     */
    private void scroll(String what) throws Exception {
        String[] parts = what.trim().split("\\s+");
        View view = parts.length > 1 ? find(parts[0], View.class) : null;
        if (view == null) {
            List<View> roots = windows();
            List<View> lists = new ArrayList<>();
            collectScrolling(roots.get(roots.size() - 1), lists);
            if (lists.isEmpty()) throw new IllegalArgumentException("nothing on the screen scrolls");
            view = Collections.max(lists, (a, b) -> Integer.compare(a.getWidth() * a.getHeight(), b.getWidth() * b.getHeight()));
        }
        int left = Integer.parseInt(parts[parts.length - 1]);
        float x = view.getWidth() / 2f;
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop() + 1;
        while (left != 0) {
            int stroke = Math.max(-view.getHeight() / 2, Math.min(view.getHeight() / 2, left));
            float y = stroke > 0 ? view.getHeight() * 0.75f : view.getHeight() * 0.25f;
            int sign = stroke > 0 ? -1 : 1;
            long down = SystemClock.uptimeMillis(), time = down;
            view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
            y += sign * slop;
            view.dispatchTouchEvent(MotionEvent.obtain(down, time += 50, MotionEvent.ACTION_MOVE, x, y, 0));
            for (int step = 1; step <= 10; step++) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, time += 50, MotionEvent.ACTION_MOVE, x, y + sign * Math.abs(stroke) * step / 10f, 0));
            }
            y += sign * Math.abs(stroke);
            view.dispatchTouchEvent(MotionEvent.obtain(down, time += 500, MotionEvent.ACTION_MOVE, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            left -= stroke;
        }
    }

    private static void collectScrolling(View view, List<View> found) {
        if (!view.isShown()) return;
        if (view.canScrollVertically(1) || view.canScrollVertically(-1)) found.add(view);
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) collectScrolling(group.getChildAt(i), found);
        }
    }

    /** Back goes to the top window: a dialog gets the key, the activity its back press. */
    private void back() throws Exception {
        List<View> roots = windows();
        View top = roots.get(roots.size() - 1);
        if (top == controller.get().getWindow().getDecorView()) {
            controller.get().onBackPressed();
        } else {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /** Draws the windows into a PNG; without native graphics, as outlines, backgrounds and texts. */
    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        List<View> roots = windows();
        View base = roots.get(0);
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            Bitmap bitmap = draw();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return;
        }
        BufferedImage image = new BufferedImage(base.getWidth(), base.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (View root : roots) outline(root, graphics);
        ImageIO.write(image, "png", file);
    }

    /** Draws the windows as the screen shows them (native graphics); null while none is laid out. */
    private static Bitmap draw() throws Exception {
        List<View> roots = windows();
        View base = roots.isEmpty() ? null : roots.get(0);
        if (base == null || base.getWidth() == 0 || base.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static void outline(View view, Graphics2D graphics) {
        if (!view.isShown()) return;
        Rect box = new Rect();
        if (!view.getGlobalVisibleRect(box)) return;
        if (view.getBackground() instanceof ColorDrawable color) {
            graphics.setColor(new java.awt.Color(color.getColor(), true));
            graphics.fillRect(box.left, box.top, box.width(), box.height());
        }
        graphics.setColor(java.awt.Color.LIGHT_GRAY);
        graphics.drawRect(box.left, box.top, box.width() - 1, box.height() - 1);
        if (view instanceof TextView text) {
            graphics.setColor(new java.awt.Color(text.getCurrentTextColor(), true));
            graphics.drawString(text.getText().toString(), box.left + 2, box.top + Math.min(box.height(), 14));
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) outline(group.getChildAt(i), graphics);
        }
    }
}
