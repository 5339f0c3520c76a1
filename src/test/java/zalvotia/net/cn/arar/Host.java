/*
 * Drives the app under Robolectric for the tests. Each user action (launch, click, back, type,
 * bluetooth) ends in idle(), which drains the main looper and then calls step() until a round
 * changes nothing. Each step answers the top screen's pending permission request, creates, starts,
 * stops and binds services, turns the top screen's newest start request into a new controller or
 * an answers entry, and tears down finishing screens while delivering their results. It also lets
 * the tester advertise to registered LE scans. The shared state is the controller stack, whose
 * last entry is the top screen; caller and request-code maps keyed by the started screen; and
 * identity sets so each permission request and each service connection is handled once.
 */
package zalvotia.net.cn.arar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import device.SkinTester;
import zalvotia.net.cn.arar.activity.SplashActivity;
import zalvotia.net.cn.arar.ipremanager.IpreService;
import zalvotia.net.cn.arar.utils.ConnectServer;
import zalvotia.net.cn.arar.utils.SPUtils;

/**
 * The Robolectric host: plays Android's part for the app. It starts the launcher activity under
 * the application, answers the permission dialog, runs every activity the app starts (pausing the
 * one below, destroying finished ones, delivering results), really creates, starts and binds the
 * services, lets the skin tester answer LE scans, and points the backend setting at the stand-in.
 */
public class Host {
    /** What a user or the system answers when the app starts an activity no app component serves. */
    public final Map<String, Function<Intent, Intent>> answers = new HashMap<>();

    /** On the app's settings page, when the app opens it, the user allows location. */
    public void allowLocationInSettings() {
        // Only component-less intents reach this map; returning null makes started() deliver
        // RESULT_CANCELED, so the app sees no data but finds location already granted.
        answers.put(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, request -> {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            return null;
        });
    }
    /**
     * Controllers in start order; the last is the top screen. launch() and started() add to it,
     * and finished() removes from it.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Filled only for starts with a request code of 0 or more, and emptied in finished(), which
     * uses the entry to deliver the result back to the starting screen.
     */
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * Identity set: getLastRequestedPermission keeps returning the same request object on every
     * idle round, and this set makes permissions() answer it only once.
     */
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * One controller per service class: a second start of the same class reuses the created
     * service and only runs startCommand again; a stop destroys it and removes the entry.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Connections already handed the tester's binder. Identity comparison keeps two distinct
     * connections apart even if they compare equal.
     */
    private final Set<ServiceConnection> connected = Collections.newSetFromMap(new IdentityHashMap<>());
    public final Application app = RuntimeEnvironment.getApplication();
    public SkinTester tester;
    /**
     * When false, every requested permission is denied. deniedForGood then sets the rationale flag
     * to false, which is how a permanent "don't ask again" looks to the app.
     */
    public boolean grantPermissions = true;
    public boolean deniedForGood;

    /**
     * The backend URL is written to the app's preferences before any screen exists, so the app
     * already finds it when it starts.
     */
    public Host(String backendUrl, boolean ble, boolean bluetoothOn) {
        SPUtils.put(app, ConnectServer.SERVER_URL, backendUrl);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        shadowOf(adapter()).setEnabled(bluetoothOn);
        // The app binds the tester service without creating it: as on Android, the connection is
        // made by the host once the service runs (see services()).
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, IpreService.class));
    }

    public BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Taps the launcher icon. */
    public Host launch() {
        // An explicit launcher intent, as the home screen sends, so the splash screen sees
        // ACTION_MAIN and CATEGORY_LAUNCHER.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        // setup() takes the screen through create, start, post-create and resume, so its first
        // requests are already queued when idle() runs.
        stack.add(Robolectric.buildActivity(SplashActivity.class, intent).setup());
        initialFocus(top());
        idle();
        return this;
    }

    /** As the window does on its first layout: focus goes to the first view that takes it. */
    private static void initialFocus(Activity activity) {
        // If nothing in the window can take focus, findFocus() returns null and the current focus
        // stays null.
        View decor = activity.getWindow().getDecorView();
        if (!decor.hasFocus()) decor.requestFocus(View.FOCUS_FORWARD);
        shadowOf(activity).setCurrentFocus(decor.findFocus());
    }

    /** The user taps a text field and types into it. */
    public void type(int id, String text) {
        // Does not idle: text watchers run inside setText, but anything they post waits for the
        // next idle() or advance(). Fails if the id is not a TextView on the top screen.
        TextView field = top().findViewById(id);
        field.requestFocus();
        shadowOf(top()).setCurrentFocus(field);
        field.setText(text);
    }

    public Activity top() {
        // Null when the stack is empty, for example after the last screen finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity top = top();
        // isInstance(null) is false, so an empty stack also fails here, reported as "no screen".
        if (!cls.isInstance(top)) {
            throw new AssertionError("on " + (top == null ? "no screen" : top.getClass().getSimpleName())
                    + ", not " + cls.getSimpleName());
        }
        return (T) top;
    }

    /**
     * Searches from the bottom of the stack, so the oldest matching screen wins; null if none.
     */
    public <T extends Activity> T find(Class<T> cls) {
        for (ActivityController<? extends Activity> c : stack) {
            if (cls.isInstance(c.get())) return cls.cast(c.get());
        }
        return null;
    }

    /** Runs what is due on the main thread and does Android's work until nothing changes. */
    public void idle() {
        // At most 50 rounds: if step() still reports changes after that, the method returns anyway
        // without failing.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!step()) return;
        }
    }

    /** Lets time pass on the phone's clock. */
    public void advance(long millis) {
        // Time passes in slices of at most 100 ms with a full idle() after each, so screens
        // started mid-way get their turn. For example, 250 ms runs as 100, 100 and 50; 0 ms runs
        // nothing.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
            idle();
        }
    }

    /** Waits (real time, for the network) until the condition holds. */
    public void waitUntil(BooleanSupplier condition) {
        // Uses the wall clock, not the looper's clock, because network replies arrive on real
        // threads; gives up after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The user switches Bluetooth off or on; off drops the tester's link. */
    public void bluetooth(boolean on) {
        int[] states = on ? new int[]{BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}
                : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF};
        // Both directions start from disabled. When switching on, the adapter is enabled only at
        // STATE_ON, so receivers handling TURNING_ON still find it off.
        shadowOf(adapter()).setEnabled(false);
        for (int state : states) {
            if (state == BluetoothAdapter.STATE_ON) shadowOf(adapter()).setEnabled(true);
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            idle();
            // The link drops after TURNING_OFF is delivered and idled, and before STATE_OFF is
            // sent.
            if (state == BluetoothAdapter.STATE_TURNING_OFF && tester != null) {
                tester.linkLost();
                idle();
            }
        }
    }

    public void click(int id) {
        View view = top().findViewById(id);
        // Fails with the screen name instead of a NullPointerException when the id is absent.
        if (view == null) throw new AssertionError("no view " + id + " on " + top().getClass().getSimpleName());
        view.performClick();
        idle();
    }

    public void back() {
        // Calls the handler directly; idle() then tears the screen down if it finished itself.
        top().onBackPressed();
        idle();
    }

    private boolean step() {
        // Non-short-circuit | so all four handlers run in every round, in this order, even after
        // an earlier one reports a change.
        boolean changed = permissions() | services() | started() | finished();
        // Advertises only while the tester is in range, not connected, the adapter is on and some
        // LE scan callback is registered; the tester's return value counts as a change.
        if (tester != null && tester.isInRange() && !tester.isConnected() && adapter().isEnabled()
                && !shadowOf(adapter()).getLeScanCallbacks().isEmpty()) {
            changed |= tester.advertise(adapter(), -50);
        }
        return changed;
    }

    private boolean permissions() {
        Activity top = top();
        if (top == null) return false;
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        // answered.add returns false for a request handled in an earlier round, which ends the
        // step.
        if (request == null || request.requestedPermissions == null || !answered.add(request)) return false;
        // Entries start at 0, which is PERMISSION_GRANTED, so granting leaves them as they are.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grantPermissions) {
                shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                        request.requestedPermissions[i], !deniedForGood);
            }
        }
        // The result goes to the screen that is on top now, with the request code the screen asked
        // with.
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private boolean services() {
        boolean changed = false;
        Intent intent;
        // Drains every queued start. The service is created only on its first start; every start
        // passes flags 0 and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> cls = serviceClass(intent);
            ServiceController<? extends Service> controller = services.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
                services.put(cls, controller);
            }
            // As on Android: created, bound, then started.
            connectBindings();
            controller.withIntent(intent).startCommand(0, 1);
            changed = true;
        }
        // Every queued stop counts as a change, even when the class was never started here.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(serviceClass(intent));
            if (controller != null) controller.destroy();
            changed = true;
        }
        // Runs again after the stops; a stopped tester service is absent from the map, so nothing
        // new connects.
        return connectBindings() | changed;
    }

    /** Connects each binding to the tester service once it runs; an unbound one may bind again. */
    private boolean connectBindings() {
        boolean changed = false;
        // Dropping connections that are no longer bound lets a connection that unbinds and binds
        // again receive onServiceConnected a second time.
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        connected.retainAll(bound);
        IpreService ipre = service(IpreService.class);
        // Iterates a copy, because onServiceConnected may bind or unbind and so change the
        // shadow's list.
        for (ServiceConnection connection : new ArrayList<>(bound)) {
            if (ipre != null && connected.add(connection)) {
                Intent bind = new Intent(app, IpreService.class);
                // onBind is called for each new connection, and its result is handed over as the
                // binder.
                connection.onServiceConnected(bind.getComponent(), ipre.onBind(bind));
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        // Null while no service of that class runs.
        return controller == null ? null : (T) controller.get();
    }

    private Class<?> serviceClass(Intent intent) {
        try {
            // Service intents here are expected to name a component; the class is loaded by that
            // name.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private boolean finished() {
        boolean changed = false;
        // Iterates a copy because matching entries are removed from the stack inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            Activity activity = c.get();
            if (!activity.isFinishing()) continue;
            boolean wasTop = activity == top();
            stack.remove(c);
            // Only the top screen is paused and stopped here; a lower screen was already stopped
            // when the screen above it started.
            if (wasTop) c.pause().stop();
            c.destroy();
            Activity caller = callers.remove(activity);
            Integer requestCode = requestCodes.remove(activity);
            // The result goes back only if the screen was started for a result and its caller is
            // not itself finishing; both map entries are removed either way.
            if (caller != null && requestCode != null && !caller.isFinishing()) {
                shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            // For example, with [Main, Login] and Login finishing: Login is paused, stopped and
            // destroyed, Main gets the result if one is due, then Main is restarted and resumed.
            if (wasTop && top() != null) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    private boolean started() {
        Activity top = top();
        if (top == null) return false;
        // Takes one start request per step; idle() loops for any further ones.
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        if (next == null) return false;
        Intent intent = next.intent;
        // An implicit intent never adds a screen. Without a matching answer it is dropped, yet it
        // still counts as a change.
        if (intent.getComponent() == null) {
            Function<Intent, Intent> answer = answers.get(intent.getAction());
            if (answer != null) {
                Intent data = answer.apply(intent);
                // Null data from the answer means RESULT_CANCELED; any intent means RESULT_OK.
                shadowOf(top).receiveResult(intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            }
            return true;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // The order follows Android: the old top pauses, the new one is set up and focused, and
        // only then does the old one stop.
        stack.get(stack.size() - 1).pause();
        stack.add(controller);
        controller.setup();
        initialFocus(controller.get());
        stack.get(stack.size() - 2).stop();
        // startActivity without a result passes -1, so only real for-result starts are recorded.
        if (next.requestCode >= 0) {
            callers.put(controller.get(), top);
            requestCodes.put(controller.get(), next.requestCode);
        }
        return true;
    }

    /** The text a person sees on the top screen, one view a line. */
    public String visibleText() {
        StringBuilder sb = new StringBuilder();
        collect(top().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // isShown() is false for hidden views and for views under hidden parents, so a whole
        // hidden subtree is skipped.
        if (!view.isShown()) return;
        // Buttons are TextViews too, so their labels are included; empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** A form POST to the backend, as another phone would make it; returns the reply. */
    public static String post(String url, String body, String token) throws IOException {
        // HttpURLConnection sends a POST once output is enabled. Reading an error status throws
        // IOException instead of returning the reply.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("token", token);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Signs the account up on the backend and logs it in there; returns the login reply. */
    public static String signUpAndLogIn(String backend, String email, String password) throws IOException {
        // The sign-up reply is discarded. Email and password are put into the body exactly as
        // given.
        post(backend + "account/userSingUp", "emailAddress=" + email + "&passWord=" + password, null);
        return post(backend + "login", "userAccount=" + email + "&userPassword=" + password, null);
    }

    /** Draws the top screen, as laid out on the phone's display, into a PNG (needs native graphics). */
    public File screenshot(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        // A frame drawn now: view animations take this time, and state changes of drawables show.
        decor.jumpDrawablesToCurrentState();
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        // Uses the decor's current layout size, so the screen must already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
