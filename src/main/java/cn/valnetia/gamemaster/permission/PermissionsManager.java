/*
 * Checks, requests and reports Android runtime permissions, and opens the system screens where the
 * user can change them. Static helpers answer single questions, such as whether a permission is
 * held, whether a rationale should show or whether an accessibility service is on, and they start
 * settings activities with fallbacks. The singleton keeps three pieces of state under its own
 * lock: knownPermissions, holding every constant in Manifest.permission and collected once in the
 * constructor; callbacks waiting for results; and pendingPermissions already sent to the system. A
 * request registers its callback, reports granted or unknown permissions at once, asks the system
 * only for the rest, and learns the answer when the host forwards it to
 * onRequestPermissionsResult.
 */
package cn.valnetia.gamemaster.permission;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.service.GamemasterClickAccessibilityService;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import dalvolin.logging.SdkLog;

/**
 * 处理Android运行时权限相关逻辑。
 */
public class PermissionsManager {

    private static final String TAG = "Dalvolin";
    private static final String TAG_CLASS = "PermissionsManager";

    /**
     * Created lazily by getInstance and reused afterwards; holds the request state shared by every
     * caller.
     */
    private static PermissionsManager instance = null;

    /**
     * 检测到当前权限
     */
    public static final int STATUS_GRANTED = 100;

    /**
     * 默认请求编号
     */
    private static final int REQUEST_CODE_DEFAULT = 1;
    /**
     * 请求编号1
     */
    public static final int REQUEST_CODE_1 = REQUEST_CODE_DEFAULT;
    /**
     * 无状态
     */
    private static final int STATUS_NONE = 0;
    /**
     * 需要说明权限使用场景
     */
    public static final int STATUS_RATIONALE = 101;
    /**
     * 没有获取到权限
     */
    public static final int STATUS_DENIED = 102;
    /**
     * 请求编号4
     */
    public static final int REQUEST_CODE_4 = 4;
    /**
     * 请求编号5
     */
    public static final int REQUEST_CODE_5 = 5;
    /**
     * 请求编号6
     */
    public static final int REQUEST_CODE_6 = 6;
    /**
     * 请求编号7
     */
    public static final int REQUEST_CODE_7 = 7;
    /**
     * 请求编号12
     */
    public static final int REQUEST_CODE_12 = 12;
    /**
     * 请求编号13
     */
    public static final int REQUEST_CODE_13 = 13;
    /**
     * 请求编号14
     */
    public static final int REQUEST_CODE_14 = 14;
    /**
     * 请求编号15
     */
    public static final int REQUEST_CODE_15 = 15;
    /**
     * 写入权限
     */
    public static final String PERMISSION_WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Read counterpart of the write constant; hasStoragePermissions requires both.
     */
    public static final String PERMISSION_READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * 摄像头权限
     */
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    /**
     * 大致地点
     */
    public static final String PERMISSION_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * 录音
     */
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    /**
     * Names handed to the system and not yet answered: added when a request goes out, removed by
     * onRequestPermissionsResult.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    /**
     * Every constant found in Manifest.permission, filled once by the constructor. A name outside
     * this set is reported as NOT_FOUND and counted as allowed by isPermissionAllowed.
     */
    private final Set<String> knownPermissions = new HashSet<>(1);
    /**
     * Listeners waiting for results. addCallback adds them, and they are dropped when a result
     * finishes them or when nothing needed asking.
     */
    private final List<PermissionResultAction> callbacks = new ArrayList<>(1);

    /**
     * The reflection scan runs here, so knownPermissions is filled before any request can read it.
     */
    private PermissionsManager() {
        collectKnownPermissions();
    }

    /**
     * Uses request code 4, so the result reaches the Activity under that code rather than the
     * default 1; no callback of this manager is involved.
     */
    public static void requestCamera(Activity activity) {
        requestPermissions(activity, REQUEST_CODE_4, PERMISSION_CAMERA);
    }

    public static void openOverlaySettings(Context context) {
        // When overlays need no grant there is no screen to open, which matches canDrawOverlays
        // returning true.
        if (DalvolinEnvUtils.isOverlayNotRequired()) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // NEW_TASK lets a non-Activity Context start the settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static boolean shouldShowCameraRationale(@NonNull Activity activity) {
        return shouldShowRationale(activity, PERMISSION_CAMERA);
    }

    public static boolean shouldShowRationale(@NonNull Activity activity, @NonNull String permission) {
        // False whenever runtime permissions are unsupported, so callers never show an explanation
        // there.
        return DalvolinEnvUtils.isRuntimePermissionSupported() && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 弹出权限dialog
     *
     * @param isCleanPermission 是否是通知栏清理图标权限显示
     */
    public static void showPermissionSettingDialog(final Activity activity, final boolean isCleanPermission) {
        // A null Activity shows nothing. Otherwise isCleanPermission picks which title and message
        // pair the dialog shows.
        if (null == activity) {
            return;
        }
        Resources resources = activity.getResources();
        final StyledDialog dialog = new StyledDialog(activity);
        if (isCleanPermission) {
            dialog.setTitle(resources.getString(R.string.dialog_about_clean_permission_title));
            dialog.setMessage(resources.getString(R.string.dialog_about_clean_permission_message));
        } else {
            dialog.setTitle(resources.getString(R.string.dialog_permission_setting_title));
            dialog.setMessage(resources.getString(R.string.dialog_permission_setting_message));
        }
        // The application Context outlives the dialog; openPermissionSettings sets NEW_TASK, which
        // starting from such a Context requires.
        dialog.setPositiveButton(R.string.dialog_permission_setting_positive, (dialog1, which) ->
                openPermissionSettings(activity.getApplicationContext()));
        dialog.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
        dialog.setOnCancelListener(DialogInterface::dismiss);
        // Touches outside are ignored; only the buttons or a cancel close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 判断所有权限是否都已被允许
     *
     * @param context     上下文
     * @param permissions 要判断的权限
     * @return 是否都已被允许
     */
    public synchronized boolean hasAllPermissions(@Nullable Context context, @NonNull String[] permissions) {
        // A null Context counts as not granted. The &= operator checks every permission even after
        // a false result, and an empty array yields true.
        if (null == context) {
            return false;
        }
        boolean ret = true;
        for (String permission : permissions) {
            ret &= isPermissionAllowed(context, permission);
        }
        return ret;
    }

    /**
     * 判断权限是否已获得用户授权
     *
     * @param context    上下文
     * @param permission 想要判断的权限
     */
    public synchronized boolean isPermissionAllowed(@Nullable Context context, @NonNull String permission) {
        boolean isGranted = false;
        if (context != null) {
            // The system grant is checked first, and the known-set test matters only when that
            // check fails. Example: a custom permission string absent from Manifest.permission and
            // denied by the system still returns true.
            isGranted = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
            if (!isGranted) {
                // 不在已知权限列表中的权限视为已允许
                isGranted = !knownPermissions.contains(permission);
            }
        }
        return isGranted;
    }

    public static boolean hasCameraPermission(Context context) {
        return hasPermission(context, PERMISSION_CAMERA);
    }

    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, PERMISSION_COARSE_LOCATION);
    }

    /**
     * When no overlay permission is needed this returns true, the same value as a grant.
     */
    public static boolean canDrawOverlays(Context context) {
        if (DalvolinEnvUtils.isOverlayNotRequired()) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Unlike isPermissionAllowed there is no known-permission test, so an unknown permission that
     * the system denies returns false.
     */
    public static boolean hasPermission(Context context, String permission) {
        //不支持运行时权限时默认都通过
        return !DalvolinEnvUtils.isRuntimePermissionSupported() || (PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 判断权限是否被同意授权
     *
     * @param context    上下文
     * @param permission 权限
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // A raw system check with no runtime-support shortcut, so it can return false where
        // hasPermission returns true.
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return hasPermission(context, PERMISSION_RECORD_AUDIO);
    }

    public static boolean hasStoragePermissions(Context context) {
        // Both read and write must pass, and either one missing gives false.
        return hasPermission(context, PERMISSION_WRITE_STORAGE) && hasPermission(context, PERMISSION_READ_STORAGE);
    }

    public static Intent getAppDetailsSettingsIntent(String pkgName) {
        // Opens the system app-info page for pkgName. NEW_TASK lets callers use any Context.
        // openPermissionSettings also uses this page as its fallback.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:" + pkgName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * 汇报权限状态
     *
     * @param activity 相关 Activity
     * @param permissions 想申请的权限
     * @param callback 权限申请结果回调
     */
    private void reportPermissionStates(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionResultAction callback) {
        // Reports each permission's state without asking the system. Names outside
        // knownPermissions get NOT_FOUND; the rest get GRANTED or DENIED from the current check.
        // With a null callback the loop does nothing.
        for (String permission : permissions) {
            if (callback != null) {
                if (!knownPermissions.contains(permission)) {
                    callback.handlePermissionState(permission, PermissionState.NOT_FOUND);
                } else {
                    if (PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        callback.handlePermissionState(permission, PermissionState.DENIED);
                    } else {
                        callback.handlePermissionState(permission, PermissionState.GRANTED);
                    }
                }
            }
        }
    }

    /**
     * 过滤出未授权的权限
     *
     * @param activity    相关 Activity
     * @param permissions 想申请的权限
     * @param callback    权限申请结果回调
     * @return 未授权的权限。如果为空，说明全部已获得授权。
     */
    @NonNull
    private List<String> filterUngrantedPermissions(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionResultAction callback) {
        // Unknown names get NOT_FOUND and granted ones get GRANTED right away. Only known,
        // ungranted names are returned for a system request, and they get no state here. Example:
        // {CAMERA, a.b} with CAMERA not granted reports NOT_FOUND for a.b and returns [CAMERA].
        List<String> ret = new ArrayList<>(permissions.length);
        for (String aPermission : permissions) {
            if (!knownPermissions.contains(aPermission)) {
                if (callback != null) {
                    callback.handlePermissionState(aPermission, PermissionState.NOT_FOUND);
                }
            } else {
                if (PermissionChecker.checkSelfPermission(activity, aPermission) != PackageManager.PERMISSION_GRANTED) {
                    ret.add(aPermission);
                } else {
                    if (callback != null) {
                        callback.handlePermissionState(aPermission, PermissionState.GRANTED);
                    }
                }
            }
        }
        return ret;
    }

    public static void openDevelopmentSettings(@NonNull Activity activity) {
        // The screen is opened only when developer options are on; otherwise only the toast is
        // shown.
        if (PermissionsManager.isDevelopmentSettingsEnabled(activity.getApplicationContext())) {
            try {
                Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                activity.startActivity(intent);
            } catch (Exception e) {
                // The first action failed to start, so the second action string is tried; a second
                // failure is swallowed, and the call can end without opening anything.
                try {
                    Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    activity.startActivity(intent);
                } catch (Exception ex) {
                }
            }
        } else {
            ToastUtil.showStringResToast(R.string.close_miui_optimize_step_toast);
        }
    }

    /**
     * Whether the phone has a developer settings screen that openDevelopmentSettings can start
     * (where MIUI's optimization is switched off).
     */
    public static boolean canOpenMiuiSetting(@NonNull Context context) {
        // True if either of the two action strings that openDevelopmentSettings tries resolves to
        // an activity.
        PackageManager pm = context.getPackageManager();
        return new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS").resolveActivity(pm) != null
                || new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS").resolveActivity(pm) != null;
    }

    public static void openPermissionSettings(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String packageName = context.getPackageName();
        // Picks a vendor permission screen by ROM type: each listed type gets its own component or
        // action, and any other type falls back to the app-info page.
        DeviceCheck.RomType romType = DeviceCheck.getInfo().romType;
        switch (romType) {
            case MIUI:
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
                intent.putExtra("extra_pkgname", "cn.valnetia.gamemaster");
                break;
            case OPPO:
                intent.putExtra("packageName", packageName);
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity"));
                break;
            case FUNTOUCH:
                intent.putExtra("packageName", packageName);
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity"));
                break;
            case MX:
                intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", packageName);
                break;
            default:
                intent = PermissionsManager.getAppDetailsSettingsIntent(packageName);
        }
        // If the chosen screen can't start, the exception is logged and the app-info page is
        // tried; an ActivityNotFoundException from that second try is ignored.
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            SdkLog.logException(ex, "");
            try {
                Intent defaultIntent = PermissionsManager.getAppDetailsSettingsIntent(packageName);
                context.startActivity(defaultIntent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Returns what this app's manifest requests, or an empty array when the package lookup fails
     * or nothing is requested.
     */
    @NonNull
    private synchronized String[] getManifestPermissions(@NonNull Activity activity) {
        PackageInfo packageInfo = null;
        List<String> list = new ArrayList<>(1);
        try {
            SdkLog.logDebug("[%s][%s] - getManifestPermissions of [%s]", TAG, TAG_CLASS, activity.getPackageName());
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.logAssert("[%s][%s] - problem occurred when retrieving permissions", TAG, TAG_CLASS);
        }
        if (packageInfo != null) {
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    SdkLog.logDebug("[%s][%s] - Manifest contained permission:%s", TAG, TAG_CLASS, permission);
                    list.add(permission);
                }
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * 单个权限检测
     *
     * @param permission 需要检测的权限
     */
    @PermissionStatusDef
    public static int checkPermissionStatus(@NonNull Activity activity, @NonNull String permission) {
        // Returns one of three codes: 100 when hasPermission passes, which includes the case where
        // runtime permissions are unsupported; otherwise 101 if the system advises a rationale;
        // otherwise 102. Example: a permission denied once, while the system still advises a
        // rationale, gives 101.
        if (PermissionsManager.hasPermission(activity.getApplicationContext(), permission)) {
            return STATUS_GRANTED;
        } else {
            return PermissionsManager.shouldShowRationale(activity, permission) ? STATUS_RATIONALE : STATUS_DENIED;
        }
    }

    /**
     * 请求权限（权限失败返回原因的）
     *
     * @param activity    相关 Activity
     * @param requestCode 请求代码
     * @param permissions 想申请的权限
     */
    public static void requestPermissions(@NonNull Activity activity, int requestCode, @NonNull String... permissions) {
        // Does nothing when runtime permissions are unsupported, and any exception from the
        // request is swallowed. The result goes to the Activity under requestCode, not to this
        // manager's callbacks.
        if (DalvolinEnvUtils.isRuntimePermissionSupported()) {
            try {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 检测辅助服务是否开启
     */
    public static boolean isAccessibilityServiceEnabled(Context mContext, Class accessibilityService) {
        try {
            int accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            // Only a value of exactly 1 counts as on; a missing setting is logged and treated as
            // off.
            if (accessibilityEnabled != 1) {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            SdkLog.logException(e, "Dalvolin");
            return false;
        }

        // The enabled-services setting is a colon-separated list of component names.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        String settingValue = Settings.Secure.getString(
                mContext.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue != null) {
            mStringColonSplitter.setString(settingValue);
            while (mStringColonSplitter.hasNext()) {
                String componentName = mStringColonSplitter.next();
                // A substring match on the simple class name, so an entry like pkg/.FooService
                // matches FooService whatever its package.
                if (componentName.contains(accessibilityService.getSimpleName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isClickAccessibilityEnabled(@NonNull Context context) {
        // Applies the check above to the app's own click accessibility service.
        return PermissionsManager.isAccessibilityServiceEnabled(context, GamemasterClickAccessibilityService.class);
    }

    /**
     * 获取定义在 Manifest.permission 里面的所有静态的字段值，写入到 knownPermissions 。
     */
    private synchronized void collectKnownPermissions() {
        // getFields returns only public fields, and that includes the constants of
        // Manifest.permission.
        Field[] fields = Manifest.permission.class.getFields();
        for (Field field : fields) {
            // Only the static constants are permission names (the stand-in phone's platform class
            // carries an instance field of its own as well).
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String permName = null;
            // The object field is null because it is static
            try {
                permName = (String) field.get("");
            } catch (IllegalAccessException e) {
                SdkLog.logAssert("[%s][%s] - Could not access field", TAG, TAG_CLASS);
            }
            knownPermissions.add(permName);
        }
    }

    public static boolean isDevelopmentSettingsEnabled(Context context) {
        // Reads the developer-options flag; a missing value defaults to 0, which counts as off.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public synchronized void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // len is the shorter of the two array lengths, so no index runs past either array.
        // Example: 3 names and 2 results means only the first 2 are handled.
        int len = permissions.length;
        if (grantResults.length < len) {
            len = grantResults.length;
        }

        int i;
        // Each waiting callback is offered the results in order until it returns true; it is then
        // removed and sees no more of this batch. A null entry is removed on the first result, so
        // nothing is removed when len is 0.
        for (Iterator iter = this.callbacks.iterator(); iter.hasNext(); ) {
            PermissionResultAction callback = (PermissionResultAction)iter.next();
            for (i = 0; i < len; ++i) {
                if (callback == null || callback.onRequestResult(permissions[i], grantResults[i])) {
                    iter.remove();
                    break;
                }
            }
        }

        // Every answered name leaves the pending set, whether or not any callback wanted it.
        for (i = 0; i < len; ++i) {
            this.pendingPermissions.remove(permissions[i]);
        }
    }

    /**
     * Removes every entry identical to callback and also every null entry; the inner do-while
     * skips all other callbacks. Example: with callback A, the list [A, null, B, A] becomes [B].
     */
    private synchronized void removeCallback(@Nullable PermissionResultAction callback) {
        Iterator iter = this.callbacks.iterator();

        while (true) {
            PermissionResultAction c;
            do {
                if (!iter.hasNext()) {
                    return;
                }

                c = (PermissionResultAction)iter.next();
            } while (c != callback && c != null);

            iter.remove();
        }
    }

    /**
     * A null Activity is ignored; otherwise every permission the manifest requests goes through
     * requestPermissionsWithCallback.
     */
    public synchronized void requestManifestPermissions(@Nullable Activity activity, @Nullable PermissionResultAction callback) {
        if (activity == null) {
            return;
        }
        String[] permissions = this.getManifestPermissions(activity);
        this.requestPermissionsWithCallback(activity, permissions, callback);
    }

    public synchronized void requestPermissionsWithCallback(@Nullable Activity activity, @NonNull String[] permissions, @Nullable PermissionResultAction callback) {
        if (activity == null) {
            return;
        }
        // Registered first, so the callback already holds its pending names when the immediate
        // GRANTED or NOT_FOUND reports arrive.
        this.addCallback(permissions, callback);
        // When requests are unsupported the current states are only reported, no system request is
        // made, and the callback stays registered.
        if (DalvolinEnvUtils.isRequestUnsupported()) {
            this.reportPermissionStates(activity, permissions, callback);
        } else {
            List perms = this.filterUngrantedPermissions(activity, permissions, callback);
            // Nothing is left to ask: the immediate reports were the whole answer, so the callback
            // is dropped and won't see later results.
            if (perms.isEmpty()) {
                this.removeCallback(callback);
            } else {
                String[] requestPerms = (String[])perms.toArray(new String[0]);
                this.pendingPermissions.addAll(perms);

                try {
                    // Always uses request code 1. Callbacks are told of the result only when the
                    // host passes it to onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity, requestPerms, REQUEST_CODE_DEFAULT);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Same flow as requestPermissionsWithCallback, with the Fragment's host Activity used for the
     * checks; returns early when the Fragment has no Activity.
     */
    public synchronized void requestPermissionsFromFragment(@NonNull Fragment fragment, @NonNull String[] permissions, @Nullable PermissionResultAction callback) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        this.addCallback(permissions, callback);
        if (DalvolinEnvUtils.isRequestUnsupported()) {
            this.reportPermissionStates(activity, permissions, callback);
        } else {
            List perms = this.filterUngrantedPermissions(activity, permissions, callback);
            if (perms.isEmpty()) {
                this.removeCallback(callback);
            } else {
                String[] requestPerms = (String[])perms.toArray(new String[0]);
                this.pendingPermissions.addAll(perms);
                // Sent through the Fragment, so the result arrives at the Fragment. Unlike the
                // Activity path, an exception here is not caught.
                fragment.requestPermissions(requestPerms, REQUEST_CODE_DEFAULT);
            }
        }
    }

    private synchronized void addCallback(@NonNull String[] permissions, @Nullable PermissionResultAction callback) {
        // A null callback is not registered, but the caller's request still goes ahead.
        if (callback == null) {
            return;
        }
        // The callback receives the full requested list before it is queued.
        callback.addPendingPermissions(permissions);
        this.callbacks.add(callback);
    }

    /**
     * Marks int values drawn from the STATUS_ constants, as on checkPermissionStatus; it declares
     * no members.
     */
    public @interface PermissionStatusDef {

    }
}
