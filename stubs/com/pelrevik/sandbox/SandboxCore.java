// Stand-in for the sandbox engine (com.pelrevik.sandbox): the real engine is a whole host program that runs guest
// apps in a virtual space. This stand-in keeps the list of guest packages installed into the space (persisted
// under the host's files dir) and records launch and Google-login requests instead of running the guest apps.
// Like the engine, it starts its keep-alive foreground service when the host enables the daemon service.
package com.pelrevik.sandbox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pelrevik.sandbox.app.configuration.AppLifecycleCallback;
import com.pelrevik.sandbox.app.configuration.ClientConfiguration;
import com.pelrevik.sandbox.core.system.notification.SandboxServiceNotification;
import com.pelrevik.sandbox.entity.pm.InstallResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class SandboxCore {
    private static final String TAG = "SandboxCore";
    private static final SandboxCore INSTANCE = new SandboxCore();

    private final List<AppLifecycleCallback> lifecycleCallbacks = new CopyOnWriteArrayList<>();
    private final List<String> launchRequests = new CopyOnWriteArrayList<>();
    private final List<String> locales = new CopyOnWriteArrayList<>();
    private Context context;
    private ClientConfiguration configuration;
    private boolean created;
    private boolean log;
    private int googleLoginRequests;

    public static SandboxCore get() {
        return INSTANCE;
    }

    public void addAppLifecycleCallback(AppLifecycleCallback callback) {
        lifecycleCallbacks.add(callback);
    }

    public void doAttachBaseContext(Context context, ClientConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    /** A host that enables the daemon service gets the engine's keep-alive foreground service. */
    public void doCreate() {
        created = true;
        if (configuration != null && configuration.isEnableDaemonService()) {
            SandboxServiceNotification.NotificationHelper.start(context, SandboxServiceNotification.notificationId,
                    SandboxServiceNotification.getChannelId(), SandboxServiceNotification.getChannelName(),
                    SandboxServiceNotification.getChannelDescription());
        }
    }

    public boolean isCreated() {
        return created;
    }

    public void startLog(boolean enable) {
        log = enable;
    }

    /** Records the launch request; the guest's lifecycle callbacks see its Application created. */
    public boolean launchApk(String packageName, int userId) {
        // The user id is not checked: installs are not kept per user, so a package installed for
        // one user counts as installed for every user, unlike the engine, which keeps installs per
        // user.
        if (!isInstalled(packageName, userId)) {
            return false;
        }
        launchRequests.add(packageName);
        if (log) Log.i(TAG, "launch " + packageName + " user " + userId);
        for (AppLifecycleCallback callback : lifecycleCallbacks) {
            // Callbacks run in the host process with the package name as process name and a null
            // Application, whereas in the engine they run in the guest's process with its created
            // Application.
            callback.afterApplicationOnCreate(packageName, packageName, null, userId);
        }
        return true;
    }

    /** The packages whose launch was requested, oldest first. */
    public List<String> getLaunchRequests() {
        return new ArrayList<>(launchRequests);
    }

    /**
     * The user id is ignored, and only the apk copy and package.properties are written, with no
     * further setup of the app in the space, unlike the engine.
     */
    public InstallResult installPackageAsUser(File apk, int userId) {
        InstallResult result = new InstallResult();
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (info == null) {
            return result.installError("not a valid apk: " + apk);
        }
        result.packageName = info.packageName;
        File dir = appDir(info.packageName);
        try {
            dir.mkdirs();
            copy(apk, new File(dir, "base.apk"));
            writeInfo(dir, info.packageName, info.versionCode, info.versionName);
        } catch (IOException e) {
            return result.installError(e.toString());
        }
        result.success = true;
        return result;
    }

    /** Installs a package that is installed on the phone (its apk is shared, not copied). */
    public InstallResult installPackageAsUser(String packageName, int userId) {
        InstallResult result = new InstallResult();
        result.packageName = packageName;
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return result.installError("package not installed: " + packageName);
        }
        File dir = appDir(packageName);
        try {
            dir.mkdirs();
            writeInfo(dir, packageName, info.versionCode, info.versionName);
        } catch (IOException e) {
            return result.installError(e.toString());
        }
        result.success = true;
        return result;
    }

    public void uninstallPackage(String packageName) {
        deleteTree(appDir(packageName));
    }

    public boolean isInstalled(String packageName, int userId) {
        return new File(appDir(packageName), "package.properties").isFile();
    }

    /**
     * Flags and user id are ignored, and each PackageInfo holds only the name, the versions and,
     * for a copied apk, sourceDir; a package installed by name gets no sourceDir here, while the
     * engine reports the phone's apk path and the parts the flags ask for.
     */
    public List<PackageInfo> getInstalledPackages(int flags, int userId) {
        List<PackageInfo> list = new ArrayList<>();
        File[] dirs = new File(root(), "app").listFiles();
        if (dirs == null) {
            return list;
        }
        for (File dir : dirs) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(new File(dir, "package.properties"))) {
                properties.load(in);
            } catch (IOException e) {
                continue;
            }
            PackageInfo info = new PackageInfo();
            info.packageName = properties.getProperty("packageName");
            info.versionCode = Integer.parseInt(properties.getProperty("versionCode", "0"));
            info.versionName = properties.getProperty("versionName");
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            File apk = new File(dir, "base.apk");
            if (apk.isFile()) {
                info.applicationInfo.sourceDir = apk.getAbsolutePath();
            }
            list.add(info);
        }
        return list;
    }

    public File getObbPath(String packageName, int userId) {
        return new File(root(), "storage/Android/obb/" + packageName);
    }

    public boolean isGoogleLogin(int userId) {
        return false;
    }

    /** Records the request; no Google sign-in page runs in the stand-in. */
    public void startGoogleLoginActivity(int userId) {
        googleLoginRequests++;
    }

    public int getGoogleLoginRequests() {
        return googleLoginRequests;
    }

    public void setLocale(String packageName, String language, String country, String variant) {
        locales.add(packageName + ":" + language + "_" + country + (variant.isEmpty() ? "" : "_" + variant));
    }

    public List<String> getLocales() {
        return new ArrayList<>(locales);
    }

    /** The stand-in runs no guest process: the host is the only (main) process. */
    public boolean isBlackProcess() {
        return false;
    }

    public boolean isMainProcess() {
        return true;
    }

    public boolean isServerProcess() {
        return false;
    }

    public String getHostPackageName() {
        return configuration != null ? configuration.getHostPackageName() : context.getPackageName();
    }

    public Context getContext() {
        return context;
    }

    private File root() {
        return new File(context.getFilesDir(), "sandbox");
    }

    private File appDir(String packageName) {
        return new File(root(), "app/" + packageName);
    }

    private static void writeInfo(File dir, String packageName, int versionCode, String versionName) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("packageName", packageName);
        properties.setProperty("versionCode", String.valueOf(versionCode));
        if (versionName != null) properties.setProperty("versionName", versionName);
        try (OutputStream out = new FileOutputStream(new File(dir, "package.properties"))) {
            properties.store(out, null);
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
