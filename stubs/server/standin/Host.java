package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import com.milador.util.Constant;
import com.milador.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: it launches the activities the app starts and runs
 * the services it starts, as Android would, lets the main looper and the app's background work
 * run, and prints each screen.
 */
public final class Host {
    public static final String DEVICE_ID = "5f1d2c3b4a596877", ORGANIZATION = "ORG1", PASSWORD = "secret1";
    private static Activity current;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private Host() {
    }

    /** Launches an intent as the system would and returns the resumed activity. */
    public static Activity launch(Intent intent) {
        try {
            ComponentName c = intent.getComponent();
            Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        idle(200);
        print(current);
        return current;
    }

    /** What the user and the device do before the app starts: location granted, a device id, a position. */
    public static void prepareDevice(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        feedLocation(lat, lon);
    }

    /**
     * What a new app process starts without: the API client the process keeps (built with an
     * earlier run's session), the file provider's roots (an earlier run's data folder), the
     * services an earlier run ran, its background tasks and its push socket (ended, as with their
     * process: what the tasks still had queued runs out while no server listens, and their results
     * are not delivered); and Retrofit calls back on the main thread, as on a device.
     */
    private static void freshProcess() throws Exception {
        for (ServiceController<? extends Service> s : services.values()) s.destroy();
        services.clear();
        java.util.concurrent.FutureTask<Void> drained = new java.util.concurrent.FutureTask<>(() -> null);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(15, java.util.concurrent.TimeUnit.SECONDS);
        // A push client of the previous test that ended meanwhile posted its restart to the main looper.
        ((org.robolectric.shadows.ShadowPausedMessageQueue) org.robolectric.shadow.api.Shadow.extract(android.os.Looper.getMainLooper().getQueue())).reset();
        java.lang.reflect.Field results = android.os.AsyncTask.class.getDeclaredField("sHandler");
        results.setAccessible(true);
        if (results.get(null) != null) ((android.os.Handler) results.get(null)).removeCallbacksAndMessages(null);
        com.milador.socket.SocketManager.resetSocket();
        for (String name : new String[]{"retrofit", "retroWS"}) {
            java.lang.reflect.Field f = com.milador.retro.RetroController.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        mainThreadCallbacks();
    }

    /** Starts the stand-in server, in a fresh app process, and points the app's settings at it. */
    public static StandInServer startServer() throws Exception {
        freshProcess();
        StandInServer server = StandInServer.start();
        StandIn.pointAppAtServer(server);
        return server;
    }

    /**
     * A driver who finished registration, logged in on this device: the server knows the account and
     * the session holds what LoginActivity stores after a successful login.
     */
    public static Backend.Driver signedInDriver(StandInServer server, String mobile) throws Exception {
        Map<String, String> f = new HashMap<>();
        f.put("name", "Dan Driver");
        f.put("email", mobile + "@driver.example");
        f.put("password", PASSWORD);
        f.put("mobile", "+1" + mobile);
        f.put("phone_code", "+1");
        f.put("user_organization_key", ORGANIZATION);
        f.put("device_id", DEVICE_ID);
        server.backend.handle("usersignup", f, new HashMap<>());
        Backend.Driver driver = server.backend.driverByMobile("+1" + mobile);
        driver.step = 0;
        Constant c = new Constant();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setStringDetail(c.KEY_DRIVER_ID, driver.id);
        session.setStringDetail(c.KEY_SECURETOKEN, driver.token);
        session.setStringDetail(c.KEY_ORGANIZATION, ORGANIZATION);
        session.setStringDetail(c.KEY_EMAIL, driver.email);
        session.setStringDetail(c.KEY_PASSWORD, PASSWORD);
        session.setStringDetail(c.KEY_MOBILE, driver.mobile);
        session.setIntDetail(c.KEY_LOGIN, 1);
        return driver;
    }

    /** The device reports a GPS fix at the given position. */
    public static void feedLocation(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(location);
    }

    /** The launcher activity of the manifest, started from the launcher intent. */
    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(intent);
    }

    /** Runs the main looper, the services the app starts and the app's threads for up to the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            runServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the app run until the condition holds, for at most the given time. */
    public static void until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) idle(100);
    }

    /** Lets the app run until the condition holds, for at most 15 s. */
    public static void until(BooleanSupplier condition) {
        until(condition, 15000);
    }

    /** Real-time waits are stretched by this factor (property standin.wait.scale), for loaded machines. */
    private static final int WAIT_SCALE = Integer.getInteger("standin.wait.scale", 3);

    /** Waits until the app starts another activity, launches it and returns it, or null. */
    public static Activity follow(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis * WAIT_SCALE;
        Application app = RuntimeEnvironment.getApplication();
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return launch(next);
            }
            idle(100);
        }
        return null;
    }

    /**
     * Android's part for services: creates each of its services the app starts (once; a later start
     * only delivers the start again), destroys the ones stopped by the app or by themselves, and
     * lists the running ones to ActivityManager.getRunningServices.
     */
    private static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        boolean changed = false;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = next.getComponent();
            if (c == null) continue; // another app's service (Google Play services'), not installed here
            ServiceController<? extends Service> s = services.get(c.getClassName());
            try {
                if (s == null) {
                    services.put(c.getClassName(), s = Robolectric.buildService(
                            Class.forName(c.getClassName()).asSubclass(Service.class), next).create());
                    changed = true;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            s.withIntent(next).startCommand(0, ++startId);
            if (shadowOf(s.get()).isStoppedBySelf()) {
                services.remove(c.getClassName()).destroy();
                changed = true;
            }
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = next.getComponent() == null ? null
                    : services.remove(next.getComponent().getClassName());
            if (s != null) {
                s.destroy();
                changed = true;
            }
        }
        if (!changed) return; // the list the system shows is already these services
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
    }

    /** Follows started activities until one of the given class is shown, or fails. */
    public static <T extends Activity> T reach(Class<T> cls, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis * WAIT_SCALE;
        while (System.currentTimeMillis() < end) {
            if (cls.isInstance(current)) {
                return cls.cast(current);
            }
            if (follow((end - System.currentTimeMillis()) / WAIT_SCALE) == null) {
                break;
            }
        }
        if (cls.isInstance(current)) {
            return cls.cast(current);
        }
        throw new AssertionError("did not reach " + cls.getSimpleName() + "; last screen " + screen(current));
    }

    public static Activity current() {
        return current;
    }

    /** The activity's name and the texts a user sees on it, with the latest dialog's texts. */
    public static String screen(Activity activity) {
        if (activity == null) {
            return "(none)";
        }
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(' ').append(texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            List<String> d = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), d);
            sb.append(" dialog ").append(d);
        }
        return sb.toString();
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("SCREEN " + screen(activity));
    }

    /**
     * Retrofit delivers callbacks on the main thread only when it sees the Dalvik VM; under the JVM it
     * calls them on OkHttp's threads. This makes it choose its Android platform, as on a device, and
     * leaves java.vm.name as it was for every other library. Call before the app builds its client.
     */
    public static void mainThreadCallbacks() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
