package cn.valnetia.gamemaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.valnetia.gamemaster.ui.ActivityUserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start command: the app under Robolectric as the phone. Robolectric creates the Application
 * named in the manifest; this host then does what the system does: it creates the services the
 * manifest declares when they are bound, sends the launcher intent, follows each activity the app
 * starts, and taps "agree" on the privacy dialog as a user would. At the end it prints what the
 * screen shows and saves a picture of it.
 *
 * <pre>
 * mvn -q test -Dtest=StartApp [-Dstart.activity=CLASS] [-Dstart.extras=key=value,key=value]
 *     [-Dstart.png=target/start.png]
 * </pre>
 * start.activity names another activity to open once the main screen is up (extras: strings, or
 * ints/booleans written as i:NUMBER / b:true).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Time the host waits for the app to reach its main screen. */
    private static final Duration START_TIMEOUT = Duration.ofSeconds(40);

    /**
     * Starts the replacement server on a free port and points the app's server settings (read when the app's classes
     * load) at it.
     */
    public static String startServer(File stateDir) throws Exception {
        String baseUrl = server.ReplacementServer.start(stateDir.getAbsoluteFile());
        for (String key : new String[]{"gamemaster.server.baseUrl", "gamemaster.web.baseUrl", "gamemaster.mgc.baseUrl"}) {
            System.setProperty(key, baseUrl);
        }
        // AppMain (created before the test body) has loaded SdkConfig with the property unset
        com.dalvolin.common.data.SdkConfig.setServerBaseUrl(baseUrl);
        cn.valnetia.gamemaster.ui.view.WebUrls.setBaseUrl(baseUrl);
        cn.valnetia.gamemaster.service.AccountApi.setConfig(com.dalvolin.common.data.ServerAddress.parse(baseUrl));
        connectWifi();
        // the phone has free storage (okdownload checks it before it splits a download into ranges)
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        return baseUrl;
    }

    /**
     * Starts the server with its records for this run: one user (id 10001) of the given phone, with the record's
     * further fields ({@code fields}: JSON members such as {@code "growth":50}).
     */
    public static String startServerForUser(File stateDir, String phone, String fields) throws Exception {
        stateDir.mkdirs();
        java.nio.file.Files.write(new File(stateDir, "state.json").toPath(), ("{\"nextUserId\":10002,\"users\":{\"10001\":"
                + "{\"userId\":\"10001\",\"phoneNumber\":\"" + phone + "\",\"registerTime\":1," + fields + "}}}")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return startServer(stateDir);
    }

    @Test
    public void start() throws Exception {
        String baseUrl = startServer(new File("target/server-state"));
        System.out.println("replacement server: " + baseUrl);
        try {
            Activity screen = launch(launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
            String target = System.getProperty("start.activity", "");
            if (!target.isEmpty() && screen != null) {
                Intent intent = new Intent().setClassName(screen, target);
                putExtras(intent, System.getProperty("start.extras", ""));
                if (target.equals(screen.getClass().getName())) {
                    // the app opens its shown main screen again with CLEAR_TOP | SINGLE_TOP (ActivityMain.openTab): the system
                    // hands the intent to the screen shown, whose page fragments the app's presenters hold
                    androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen, intent);
                    idle(500);
                } else {
                    screen = launch(intent, target);
                }
            }
            if (screen != null) {
                System.out.print(describe(screen));
                File png = new File(System.getProperty("start.png", "target/start.png"));
                savePng(screen, png);
                System.out.println("picture: " + png.getAbsolutePath());
            }
        } finally {
            server.ReplacementServer.stop();
        }
    }

    /** The phone is on a working Wi-Fi network (Robolectric's default network has no capabilities). */
    private static void connectWifi() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        return intent;
    }

    /**
     * Starts the intent's activity and follows the activities the app starts from there, until
     * the one named `until` is shown or the time runs out. Returns the last activity shown.
     * A page opened over `until` is left with back, as a user who only wants `until` does.
     */
    public static Activity launch(Intent intent, String until) throws Exception {
        bindDeclaredServices();
        Activity current = start(intent);
        long waited = 0;
        while (waited < START_TIMEOUT.toMillis()) {
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && current.getClass().getName().equals(until)) {
                // A page the app opens over the screen sought (the login prompt for a logged-out user): the user
                // goes back.
                Activity over = start(next);
                over.onBackPressed();
                System.out.println("back from " + over.getClass().getName());
                continue;
            }
            if (next != null) {
                current = start(next);
                continue;
            }
            if (current.getClass().getName().equals(until) && !current.isFinishing()) {
                idle(500);
                return current;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && tap(dialog.getWindow().getDecorView(), "agree_button")) {
                System.out.println("privacy dialog: agreed");
                continue;
            }
            idle(200);
            waited += 200;
        }
        System.out.println("did not reach " + until + " in " + START_TIMEOUT.getSeconds() + " s");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog shown:");
            System.out.print(describeView(dialog.getWindow().getDecorView(), "  "));
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        System.out.println("start activity: " + name + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        controller.setup();
        return controller.get();
    }

    /** Logs the phone number in on the app's code-login page (start mode 7), with the code the replacement server issued. */
    public static void logIn(String phone) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserAccount.class)
                .putExtra("extra_start_mode", 7);
        Activity page = Robolectric.buildActivity(ActivityUserAccount.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.edit_phone_number)).setText(phone);
        page.findViewById(R.id.text_button_get_verifycode).performClick();
        waitUntil(() -> server.ReplacementServer.smsCode(phone) != null);
        ((EditText) page.findViewById(R.id.edit_verify_code)).setText(server.ReplacementServer.smsCode(phone));
        page.findViewById(R.id.text_button).performClick();
        waitUntil(cn.valnetia.gamemaster.data.AccountManager::isLoggedIn);
        page.finish();
    }

    /** Logs the phone number in, then starts the app from its launcher to the main screen, which is returned. */
    public static Activity logInToMain(String phone) throws Exception {
        logIn(phone);
        return launch(launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
    }

    /** Logs the user out (the session is kept across the tests of a class, as across runs on a phone) and stops the server. */
    public static void logOutAndStop() {
        cn.valnetia.gamemaster.data.AccountManager.logout(cn.valnetia.gamemaster.data.AccountManager.LogoutReason.OTHER_REASON);
        server.ReplacementServer.stop();
    }

    /** Waits (at most 15 s) until a view with this id is shown under root, laying root's window out as the phone's screen. */
    public static View waitForShown(View root, int id) throws InterruptedException {
        for (int i = 0; i < 75; i++) {
            layOut(root.getRootView());
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
            idle(200);
        }
        throw new AssertionError("not shown: " + root.getResources().getResourceEntryName(id));
    }

    /** The first view of the type under view that shows the text (a text view with it, or a group holding one); any when text is null. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || shows(view, text))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first clickable group under view that shows the text (a row, a tile). */
    public static View findClickable(View view, String text) {
        if (view.hasOnClickListeners() && view instanceof ViewGroup && shows(view, text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findClickable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        return view instanceof TextView ? text.contentEquals(((TextView) view).getText()) : find(view, TextView.class, text) != null;
    }

    /** The text of the toast shown last (the app's own toast layout or a plain toast), or null. */
    public static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        TextView text = toast.getView().findViewById(R.id.toast_text);
        if (text == null) {
            text = find(toast.getView(), TextView.class, null);
        }
        return text == null ? null : text.getText().toString();
    }

    private static int nextUid = 10101;

    /** An app (version 1.0) installed on the phone, with its launcher activity. */
    public static void installApp(String packageName, String label) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionCode = 1;
        app.versionName = "1.0";
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        app.applicationInfo.uid = nextUid++;
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(app);
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        packages.addActivityIfNotPresent(launcher).applicationInfo = app.applicationInfo;
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    /** Lets the app work (main looper and its threads) until the condition holds, at most 30 s (a loaded two-core machine runs three test JVMs at once). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }

    /**
     * Lets the same time pass for the main looper (simulated) and for the app's own threads
     * (real), as on a phone.
     */
    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The system's part of bindService: each service the manifest declares is created when the
     * app binds it, and its onBind binder goes to the app's connection.
     */
    /** The app whose services are created: once per run of the app, as the system keeps one instance of each. */
    private static Application servicesCreatedFor;

    private static void bindDeclaredServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app == servicesCreatedFor) {
            return;
        }
        servicesCreatedFor = app;
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (info.services == null) {
            return;
        }
        for (ServiceInfo serviceInfo : info.services) {
            ComponentName component = new ComponentName(app, serviceInfo.name);
            Intent intent = new Intent().setComponent(component);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(serviceInfo.name);
                Service service = Robolectric.buildService(cls, intent).create().get();
                IBinder binder = service.onBind(intent);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
            } catch (Throwable e) {
                System.out.println("service " + serviceInfo.name + " could not be created: " + e);
            }
        }
    }

    private static boolean tap(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null || !view.isShown()) {
            return false;
        }
        view.performClick();
        return true;
    }

    private static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (value.startsWith("i:")) {
                intent.putExtra(key, Integer.parseInt(value.substring(2)));
            } else if (value.startsWith("b:")) {
                intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    /** The activity and its visible views: class, id name and text. */
    static String describe(Activity activity) {
        return "activity: " + activity.getClass().getName() + "\n"
                + describeView(activity.getWindow().getDecorView(), "  ");
    }

    private static String describeView(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        StringBuilder out = new StringBuilder(line).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(describeView(group.getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }

    static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        layOut(root);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Lays the window's root out at the phone's size, every view measured and placed again (a view a test laid out by
     * hand keeps no stale bounds); each view gets the place its parent gives it, as on the phone.
     */
    public static void layOut(View root) {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        forceLayout(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
