/*
 * Static helpers shared across the app's screens: they start activities with a "from which" extra,
 * show toasts and dialogs, check whether other apps are installed, read locale, screen and channel
 * settings, and run small file, bitmap, colour and parsing routines. Toasts shown on the main
 * thread depend on init() having stored the application context in appContext. Calls made off the
 * main thread go to MainThreadHandler instead. Many public methods are thin aliases that forward
 * to one implementation, so a change to startActivityWithSource or showLoginMessageDialog reaches
 * every alias of it. Build-variant checks go through UiFlags and channel checks through
 * ChannelProvider, and wherever getContextOrApp is used a null context falls back to AppMain's
 * context. Besides appContext, the only mutable state is the click history that isDoubleClick
 * keeps.
 */
package cn.valnetia.gamemaster.ui.uiutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.ChannelProvider;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.LoginLauncher;
import cn.valnetia.gamemaster.ui.pullrefresh.MaterialHeader;
import cn.valnetia.gamemaster.ui.pullrefresh.PtrDalvolinFrameLayout;
import cn.valnetia.gamemaster.utils.ApkHelper;
import cn.valnetia.gamemaster.wxapi.WXApiException;
import cn.valnetia.gamemaster.wxapi.WXApiFactoryHelper;

import com.brisario.viewcommon.toast.SafeToast;
import cn.valnetia.gamemaster.data.GoogleInstallerManager;
import com.dalvolin.common.utils.ThreadUtils;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class UiUtils {

    /**
     * These are the platforms that ensureAppInstalled and isPlatformInstalled can check; each
     * value maps to one install check.
     */
    public static enum SocialPlatform {
        WEIXIN, ALIPAY, QQ, SINA
    }

    /**
     * Holds the application context taken in init(), never the context that was passed in, so the
     * static reference does not keep an activity alive. It stays null until init() runs, and the
     * main-thread toast paths and showToastResWithDuration read it directly.
     */
    @SuppressLint("StaticFieldLeak")
    static Context appContext;

    /**
     * Must run before any toast is shown from the main thread. Calling it again replaces the
     * stored context with the new caller's application context.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void startActivity(Context context, Class<?> clazz) {
        startActivityWithSource(context, clazz, null);
    }

    /**
     * The source name travels as a String extra under the shared "from which" key. With a null
     * source the extra is left out entirely, so the started screen sees no value at all rather
     * than a null one.
     */
    public static void startActivityWithSource(Context context, Class<?> clazz, String fromWhere) {
        Intent i = createIntent(context, clazz);
        if (fromWhere != null) {
            i.putExtra("cn.valnetia.gamemaster.intent.from.which", fromWhere);
        }
        context.startActivity(i);
    }

    /**
     * Uses the same key as startActivityWithSource but stores an int, so the started screen must
     * read it with the int getter. A screen that reads it as a String gets null.
     */
    public static void startActivityWithSourceCode(Context context, Class<?> clazz, int sourceCode) {
        Intent i = createIntent(context, clazz);
        i.putExtra("cn.valnetia.gamemaster.intent.from.which", sourceCode);
        context.startActivity(i);
    }

    /**
     * Starting from a non-activity context such as the application or a service needs
     * FLAG_ACTIVITY_NEW_TASK, or the platform rejects the call. An activity context keeps the new
     * screen in its own task.
     */
    private static Intent createIntent(Context context, Class<?> clazz) {
        Intent result = new Intent(context, clazz);
        if (!(context instanceof Activity)) {
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return result;
    }

    public static void startActivityClearTop(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        // setFlags replaces any flags instead of adding to them, and NEW_TASK is set even when
        // context is an activity. With CLEAR_TOP, an existing instance of the target in that task
        // is brought forward and the screens above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startActivityForResultWithSource(Activity activity,
                                                        Class<?> clazz,
                                                        @Nullable String what,
                                                        int requestCode) {
        // No NEW_TASK flag is set here, because with that flag the platform cancels the result at
        // once instead of delivering it to the caller.
        Intent intent = new Intent(activity, clazz);
        if (what != null) {
            intent.putExtra("cn.valnetia.gamemaster.intent.from.which", what);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Both build checks read UiFlags. isFeatureAllowed and ensureAppInstalled branch on them.
     */
    public static boolean isSimpleUi() {
        return UiFlags.isSimpleUi();
    }

    public static boolean isLegacyUi() {
        return UiFlags.isLegacyUi();
    }

    /**
     * True on the M platform release and later.
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Shows a short toast. Null or empty text shows nothing.
     */
    public static void showToast(@Nullable CharSequence text) {
        showToastWithDuration(text, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(@StringRes int res) {
        showToastResWithDuration(res, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(@Nullable CharSequence text, int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Off the main thread the toast is posted through MainThreadHandler, because toasts must be
        // shown from the UI thread. On the main thread this needs init() to have set appContext
        // first.
        if (ThreadUtils.isMainThread()) {
            showToastInContext(appContext, text, duration);
        } else {
            MainThreadHandler.getInstance().showShortToast(text, duration);
        }
    }

    /**
     * Uses SafeToast's guarded display or a plain platform Toast, depending on
     * UiFlags.useCustomToast(). The caller must already be on the UI thread, because nothing here
     * posts to it.
     */
    @UiThread
    public static void showToastInContext(@NonNull Context context,
                                          @NonNull CharSequence text,
                                          int duration) {
        if (UiFlags.useCustomToast()) {
            SafeToast.showToastIfAllowed(context, text, duration);
        } else {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void showToastResWithDuration(int res, int duration) {
        // Resolves the string from appContext, so init() must have run first. An empty string
        // resource ends as no toast at all, because of the check in showToastWithDuration.
        showToastWithDuration(appContext.getString(res), duration);
    }

    public static void showToastResInContext(@NonNull Context context,
                                             @StringRes int res) {
        showToastResInContextWithDuration(context, res, Toast.LENGTH_SHORT);
    }

    /**
     * The given context is used only to look up the string. The toast itself is still shown
     * through appContext or MainThreadHandler.
     */
    public static void showToastResInContextWithDuration(@NonNull Context context,
                                                         @StringRes int res,
                                                         int duration) {
        showToastWithDuration(context.getString(res), duration);
    }

    /**
     * Reports the install event before handing the file to ApkHelper, so the event is counted even
     * when the install does not start. The boolean returned is ApkHelper's result.
     */
    public static boolean installApk(@NonNull Context context, @NonNull File apkFile) {
        Statistic.reportEvent(context, Statistic.Event.GAME_EDITGAME_INSTALL);
        return ApkHelper.installApk(context, apkFile);
    }

    /**
     * Unlike showToastWithDuration there is no empty-text check. On the main thread the text goes
     * to the custom-layout path of showToastAltInContext, not to the plain toast.
     */
    public static void showToastString(String text, int duration) {
        if (ThreadUtils.isMainThread()) {
            showToastAltInContext(appContext, text, duration);
        } else {
            MainThreadHandler.getInstance().showShortToast(text, duration);
        }
    }

    @UiThread
    public static void showToastAltInContext(@NonNull Context context,
                                             @NonNull CharSequence text,
                                             int duration) {
        // With custom toasts on, SafeToast.showCustomToast draws the toast. Otherwise
        // createCustomToast builds one from R.layout.toast_custom.
        if (UiFlags.useCustomToast()) {
            SafeToast.showCustomToast(context, text, duration);
        } else {
            createCustomToast(context, text, duration).show();
        }
    }

    /**
     * Builds the toast but does not show it. Its view is the inflated toast_custom layout with the
     * text in toast_text, placed at the bottom with a 58-pixel vertical offset.
     */
    public static Toast createCustomToast(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        View v = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
        TextView toastText = v.findViewById(R.id.toast_text);
        toastText.setText(text);
        toast.setView(v);
        // The later setDuration call replaces this value, so the toast keeps the caller's
        // duration.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 58);
        toast.setDuration(duration);
        return toast;
    }

    /**
     * mQQGroup is appended to the fixed deep link as given. Any failure to start, including no app
     * handling the scheme, shows the user the not-installed toast.
     */
    public static void openQqChat(@NonNull Activity activity, String mQQGroup) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq" +
                    ".com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + mQQGroup));
            activity.startActivity(intent);
        } catch (Exception e) {
            showToast(activity.getString(R.string.qq_no_install));
        }
    }

    /**
     * Does nothing for a missing or finishing activity. Otherwise it checks for either of the two
     * QQ packages, opens the fixed service link with ACTION_VIEW and confirms with a toast. A
     * missing app and a failed start both end in the same not-installed toast.
     */
    public static void openQqService(Activity activity) {
        if (isActivityUnavailable(activity)) {
            return;
        }
        if (isQqInstalled(activity.getApplicationContext())) {
            try {
                // String.format gets no arguments here, so the link is used exactly as written.
                String url = String.format("http://q.url.cn/CDDmHP?_type=wpa&qidian=true");
                Uri uri = Uri.parse(url);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                showToastRes(R.string.qq_goto);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity.getString(R.string.qq_no_install));
            }
        } else {
            showToast(activity.getString(R.string.qq_no_install));
        }
    }

    /**
     * 压缩bitmap到指定的相对大小
     *
     * @param bitmap 要压缩的bitmap
     * @param pixel  压缩后的相对大小（单位都如 100K的话就传100*1024）
     * @return 压缩后的图片byte，无法压缩到指定大小时返回null
     */
    public static byte[] compressBitmapToLimit(Bitmap bitmap,
                                               int pixel,
                                               boolean recycleSrcBitmap) {
        // The first attempt is lossless PNG, where the quality value is ignored. If those PNG
        // bytes already fit the limit they are returned and no JPEG is made.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int quality = 100;
        // Each pass re-encodes as JPEG at 100, 90, down to 0. After the quality-0 try, quality is
        // -10, so if the result is still over the limit the next check returns null. Example with
        // a limit of 100*1024: PNG is 300 KB, JPEG 100 gives 180 KB and JPEG 90 gives 95 KB, so
        // the loop ends there and returns the 95 KB bytes.
        while ((baos.size() > pixel)) {
            //循环判断压缩后图片是否大于指定大小，大于继续压缩
            if (quality < 0) {
                // On this null return the source bitmap is not recycled, whatever recycleSrcBitmap
                // says, so the caller still owns it.
                return null;
            } else {
                baos.reset();//重置baos以便进行重新的写入数据
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;// 每次都减少10
            }

        }
        // Recycling waits until after the last compress call, because the bitmap must stay usable
        // while it is re-encoded.
        if (recycleSrcBitmap) {
            bitmap.recycle();
        }
        byte[] result = baos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream does not touch the bytes already copied out. The
            // catch only logs.
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true only when the visibility really changed. An unchanged value and a throwing
     * setVisibility both give false, so callers can tell whether a change happened.
     */
    public static boolean setVisibilitySafe(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            try {
                view.setVisibility(visibility);
            } catch (RuntimeException ignored) {
                // setVisibility()在某些环境下可能抛出异常
                return false;
            }
            return true;
        }
        return false;
    }

    @NonNull
    public static String maskMiddle(@Nullable String origin) {
        // Null gives an empty string, and input of length 4 or less becomes exactly four stars, so
        // short input is never shown.
        if (origin == null) {
            return "";
        }
        int originLen = origin.length();
        if (originLen <= 4) {
            return "****";
        }
        // Keeps up to four trailing characters and replaces the four before them with stars.
        // Example: "13812345678" (11 chars) gives endLen 4, endPos 7, head "138" and tail "5678",
        // so the result is "138****5678". For "12345", endLen is 1, endPos is 4 and head is empty,
        // so the result is "****5".
        int endLen = Math.min(4, originLen - 4);
        int endPos = originLen - endLen;
        String head = origin.substring(0, endPos - 4);
        String tail = origin.substring(endPos, originLen);
        return head + "****" + tail;
    }

    /**
     * Shows the login-unavailable text with no listener, so no one is told when the user confirms
     * or cancels.
     */
    public static void showLoginDialog(final Activity activity) {
        showLoginDialogWithCallback(activity, null);
    }

    /**
     * A null or finishing activity is skipped, because a dialog cannot be attached to it.
     */
    public static void showLoginDialogWithCallback(final Activity activity, final ConfirmListener callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String msg = activity.getString(R.string.login_unavailable);
        new LoginUnavailableDialog(activity, msg, callback).showDialog();
    }

    /**
     * A null message is also skipped. Otherwise the caller's message is shown in the login dialog.
     */
    public static void showLoginMessageDialog(final Activity activity, final String message, final ConfirmListener callback) {
        if (activity == null || activity.isFinishing() || message == null) {
            return;
        }
        new LoginDialog(activity, message, callback).showDialog();
    }

    /**
     * Callback for the login dialogs. onConfirm runs after the positive button has requested the
     * login screen. onDismiss runs on the negative button and when the back key is released. A
     * null listener is accepted everywhere.
     */
    public interface ConfirmListener {
        void onConfirm();
        void onDismiss();
    }

    /**
     * Wraps a CommonDialog with the login title. The message and buttons are applied only in
     * showDialog, just before showing. The negative button is set through an overridable method.
     */
    private static class LoginDialog {

        private final Activity activity;
        private final String message;
        private final ConfirmListener callback;
        protected final CommonDialog dialog;

        LoginDialog(Activity activity, String message, ConfirmListener callback) {
            this.activity = activity;
            this.message = message;
            this.callback = callback;
            this.dialog = new CommonDialog(activity);
            this.dialog.setTitle(R.string.login_title);
            // Back is reported to onDismiss only on key release, so one press notifies once.
            // Returning false leaves the event to the dialog's normal back handling.
            this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (callback != null) {
                            callback.onDismiss();
                        }
                    }
                    return false;
                }
            });
        }

        protected void setupNegativeButton() {
            dialog.setNegativeButton(R.string.login_negative_2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                    // The outer dialog field is named explicitly because the click's own dialog
                    // parameter shadows it.
                    LoginDialog.this.dialog.dismiss();
                }
            });
        }

        private void setupButtons() {
            this.dialog.setMessage(message);
            this.dialog.setPositiveButton(R.string.login_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Login is started from this dialog's activity before onConfirm, so the
                    // listener runs with the login screen already requested.
                    LoginLauncher.startLogin(activity);
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            });
            setupNegativeButton();
        }

        public void showDialog() {
            setupButtons();
            this.dialog.show();
        }
    }

    /**
     * Behaves exactly like LoginDialog. showLoginDialogWithCallback uses it with the
     * login_unavailable text.
     */
    private static class LoginUnavailableDialog extends LoginDialog {
        public LoginUnavailableDialog(Activity activity, String message, ConfirmListener callback) {
            super(activity, message, callback);
        }
    }

    /**
     * Null or empty URLs are ignored. NEW_TASK is always set so any context can call this, and a
     * failure to resolve or start is only logged.
     */
    public static void openUrlInBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewIntent);
        } catch (Exception e) {
            //ACTION_VIEW don't resolve......
            e.printStackTrace();
        }
    }

    public static void showNetDisconnectedToast() {
        // Takes the string from AppMain's context, so no context parameter is needed.
        showToast(AppMain.getContext().getResources().getString(R.string.net_disconnected));
    }

    /**
     * The clip is plain text labelled "Copy". A missing clipboard service is skipped silently.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            cmb.setPrimaryClip(ClipData.newPlainText("Copy", text));
        }
    }

    /**
     * Cancel and OK share one RunnableClickListener, which dismisses for both but runs the
     * runnable only for the positive button. An okResId of 0 or less falls back to
     * R.string.button_ok. The shown dialog is returned so the caller can dismiss it later.
     */
    @SuppressLint("ResourceType")
    public static CommonDialog showConfirmDialog(@NonNull Activity activity,
                                                 @StringRes int titleResId,
                                                 @StringRes int messageResId,
                                                 @StringRes int okResId,
                                                 @NonNull Runnable runnable) {
        CommonDialog dialog = new CommonDialog(activity);

        dialog.setTitle(titleResId);
        dialog.setMessage(messageResId);
        DialogInterface.OnClickListener listener = new RunnableClickListener(runnable);
        dialog.setNegativeButton(R.string.button_cancel, listener);
        dialog.setPositiveButton(okResId <= 0 ? R.string.button_ok : okResId, listener);
        dialog.show();
        return dialog;
    }

    /**
     * Always dismisses first and runs its action only when which equals
     * DialogInterface.BUTTON_POSITIVE. A click reported with any other which value just closes the
     * dialog.
     */
    private static class RunnableClickListener implements DialogInterface.OnClickListener {

        @NonNull
        private final Runnable action;

        private RunnableClickListener(@NonNull Runnable action) {
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                action.run();
            }
        }
    }

    /**
     * Checks null and finishing only. isActivityGone also treats a destroyed activity as gone.
     */
    public static boolean isActivityUnavailable(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    public static boolean isChineseLocale(Context context) {
        // Language codes are lower case, so "zh" matches whatever the country. A null context
        // falls back to AppMain's.
        return getContextOrApp(context).getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }

    public static boolean isEnglishLocale(Context context) {
        // Only the language part is compared, so "en" matches every English region.
        return "en".equals(getContextOrApp(context).getResources().getConfiguration().locale.getLanguage());
    }

    public static String getLocaleTag(Context context) {
        Locale locale = getContextOrApp(context).getResources().getConfiguration().locale;
        // Joins language and country with a dash, for example "zh-CN". A locale without a country
        // gives a trailing dash, as in "en-".
        return String.format("%s%s%s", locale.getLanguage(), "-", locale.getCountry());
    }

    public static String getStringInLocale(Context context, int resId) {
        return getContextOrApp(context).getString(resId);
    }

    /**
     * The one fallback used by the locale, resource and channel helpers: null becomes
     * AppMain.getContext(), and any other context is returned unchanged.
     */
    private static Context getContextOrApp(Context context) {
        return context == null ? AppMain.getContext() : context;
    }

    /**
     * Reads the default display's metrics. Returns 0 when no window manager is available.
     */
    public static int getScreenWidth(Context context) {
        int w = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            w = dm.widthPixels;
        }
        return w;
    }

    /**
     * Same as getScreenWidth but returns the height in pixels, also 0 without a window manager.
     */
    public static int getScreenHeight(Context context) {
        int h = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            h = dm.heightPixels;
        }
        return h;
    }

    /**
     * The only button is OK and it has no click handler. dismissListener fires whenever the dialog
     * is dismissed.
     */
    public static void showDialogWithDismiss(Activity activity, int titleId, String message,
                                             DialogInterface.OnDismissListener dismissListener) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle(titleId);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.button_ok, null);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    public static void showOkDialog(@NonNull Activity activity,
                                    @StringRes int titleResId,
                                    @StringRes int messageResId) {
        // A single OK button with no handler, so nothing is reported back.
        CommonDialog dialog = new CommonDialog(activity);

        dialog.setTitle(titleResId);
        dialog.setMessage(messageResId);
        DialogInterface.OnClickListener listener = null;
        dialog.setPositiveButton(R.string.button_ok, listener);
        dialog.show();
    }

    /**
     * Works depth-first: children are removed before their directory. The first failure stops the
     * walk and returns false, and anything already deleted stays gone. A null child list counts as
     * empty, leaving the outcome to dir.delete().
     */
    public static boolean deleteRecursively(@NonNull File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * Removes entries named "<game>_<version>" whose game matches and whose version differs,
     * keeping the current version and the download list file. A null gameName does nothing.
     */
    public static void deleteOldVersions(@NonNull File dir, String gameName, long currentVersion) {
        if (gameName == null) {
            return;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    String name = children[i].getName();
                    if (!"downloadlist.info".equals(name)) {
                        // The version is taken after the last underscore and the name before the
                        // first one, so "a_b_7" gives version 7 and name "a". A version that does
                        // not parse counts as 0.
                        int lastIndex = name.lastIndexOf("_");
                        String version = name.substring(lastIndex + 1);
                        int intVersion = parseIntOrDefault(version, 0);
                        // With no underscore in the name, indexOf returns -1 and substring throws.
                        // The error is logged and the whole name is then compared with gameName.
                        try {
                            name = name.substring(0, name.indexOf("_"));
                        } catch (StringIndexOutOfBoundsException e) {
                            Log.e("UiUtils", "Delete old version dir fail, " + e.getMessage());
                        }
                        // Example with gameName "demo" and currentVersion 13: "demo_12" is
                        // deleted, while "demo_13" and "other_12" are kept.
                        if (gameName.equals(name) && intVersion != currentVersion) {
                            deleteRecursively(children[i]);
                        }
                    }
                }
            }
        }
    }

    public static boolean isHttpUrl(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            URI uri = new URI(path);
            return uri.getHost() != null
                    && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    ;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null both when the connectivity service is missing and when no network is active, so
     * callers must check before reading it.
     */
    @Nullable
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            return cm.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * Both lists must be non-null (two nulls still give false) and hold equal strings in the same
     * order. Elements of oldList must not be null, because equals is called on them.
     */
    public static boolean isSameStringList(@Nullable List<String> oldList, @Nullable List<String> newList) {
        if (oldList == null || newList == null) {
            return false;
        }
        int len = oldList.size();
        if (len != newList.size()) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (!oldList.get(i).equals(newList.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the drawable itself when it is null, when a target size is not positive, or when it
     * has no positive intrinsic size. Otherwise it returns a new BitmapDrawable.
     */
    public static Drawable scaleDrawable(Drawable drawable, int toWidth, int toHeight) {
        if (drawable == null || toWidth <= 0 || toHeight <= 0) {
            return drawable;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicWidth > 0
                && intrinsicHeight > 0) {
            // Renders at the intrinsic size with threshold 0, so no canvas scaling happens, then
            // scales with a filtered matrix. Example: 48x48 scaled to 96x72 uses factors 2.0 and
            // 1.5.
            Bitmap bitmap = drawableToBitmap(drawable, intrinsicWidth, intrinsicHeight, 1f, 1f, 0);
            Matrix matrix = new Matrix();
            matrix.postScale(((float) toWidth) / intrinsicWidth, ((float) toHeight) / intrinsicHeight);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, intrinsicWidth, intrinsicHeight,
                    matrix, true);
            Drawable newDrawable = new BitmapDrawable(null, newBitmap);
            // createBitmap can return the source bitmap when nothing changes. Only a distinct
            // intermediate is recycled, because recycling the returned bitmap would leave the new
            // drawable without pixels.
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
            return newDrawable;
        }
        return drawable;
    }

    /**
     * Draws into a new ARGB_8888 bitmap of the given size. The scale factors apply only when the
     * intrinsic width is below threshold. Example: with threshold 64, intrinsic width 32 and
     * scales of 2, the drawable is drawn twice as large about the centre.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height,
                                          float scaleX, float scaleY, int threshold) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        try {
            //当intrinsic width小于参数指定的值时，以中心为原点对Canvas进行缩放
            if (drawable.getIntrinsicWidth() >= threshold) {
                drawable.draw(canvas);
            } else {
                canvas.save();
                canvas.scale(scaleX, scaleY, width * 0.5f, height * 0.5f);
                drawable.draw(canvas);
                canvas.restore();
            }
        } catch (RuntimeException ignored) {
            // 忽略绘制时抛出的异常
        }
        return bitmap;
    }

    /**
     * The passed animation is only cancelled, and the new one made here is not handed back to the
     * caller. Without a listener the view becomes INVISIBLE at the end and keeps its space. A
     * caller-supplied listener replaces that default, so visibility is then left to it. A null
     * view or a negative duration does nothing.
     */
    public static void fadeOut(final View view, AlphaAnimation alphaAnimation,
                               Animation.AnimationListener animationListener, int duration) {
        if (view == null || duration < 0) return;
        if (alphaAnimation != null) {
            alphaAnimation.cancel();
        }
        alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setAnimationListener(animationListener == null ? new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        } : animationListener);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Mirrors fadeOut. The default listener makes the view VISIBLE as the animation starts so the
     * fade can be seen, and a supplied listener must do that itself.
     */
    public static void fadeIn(final View view, AlphaAnimation alphaAnimation,
                              Animation.AnimationListener animationListener, int duration) {
        if (view == null || duration < 0) return;
        if (alphaAnimation != null) {
            alphaAnimation.cancel();
        }
        alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setAnimationListener(animationListener == null ? new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        } : animationListener);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Reads only the image bounds through inJustDecodeBounds, so no pixels are allocated. Returns
     * {0, 0} for a null context; otherwise it returns the decoder's outWidth and outHeight, which
     * are -1 when the resource cannot be decoded.
     */
    public static int[] getImageSize(Context context, int resourceId) {
        if (context == null) {
            return new int[]{0, 0}; //context不能为空！
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, opt);
        return new int[]{opt.outWidth, opt.outHeight};
    }

    /**
     * The argument order is left, right, top, bottom, unlike setMargins(left, top, right, bottom)
     * below. Existing margin params are changed in place, missing params become WRAP_CONTENT, and
     * other params are copied with their width and height. Returns the params set, or null for a
     * null view.
     */
    public static ViewGroup.LayoutParams setMargins(View view, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
        if (view == null) {
            return null;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) params;
        } else if (params == null) {
            marginParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            marginParams = new ViewGroup.MarginLayoutParams(params);
        }
        marginParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        view.setLayoutParams(marginParams);
        return marginParams;
    }

    /**
     * Counts as installed when some activity resolves the alipays view intent; no package lookup
     * is made.
     */
    public static boolean isAlipayInstalled(@NonNull Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intentAlipay = new Intent(Intent.ACTION_VIEW, uri);
        return intentAlipay.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * The WeChat SDK check comes first, with the package lookup as a fallback. If the SDK object
     * cannot be created, the answer is false and the lookup is not tried.
     */
    public static boolean isWeChatInstalled(@NonNull Context context) {
        IWXAPI api;
        try {
            api = WXApiFactoryHelper.createWxApi(context);
        } catch (WXApiException e) {
            e.printStackTrace();
            return false;
        }
        if (api.isWXAppInstalled()) {
            return true;
        }
        return isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * Either of the two package names counts as installed.
     */
    public static boolean isQqInstalled(@NonNull Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq")
                || isAppInstalled(context, "com.tencent.qqlite");
    }

    /**
     * Only NameNotFoundException is turned into false. Any other exception from the package
     * manager propagates.
     */
    private static boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeiboInstalled(@NonNull Context context) {
        return isAppInstalled(context, "com.sina.weibo");
    }

    /**
     * Only legacy UI actually checks. Other builds and null arguments return true without
     * checking. A missing app shows a toast on the activity and returns false.
     */
    public static boolean ensureAppInstalled(Activity activity, SocialPlatform appType) {
        if (!isLegacyUi()) {
            return true;
        }
        if (activity == null || appType == null) {
            return true;
        }
        boolean result = true;
        final Context context = activity.getApplicationContext();
        switch (appType) {
            case WEIXIN:
                result = isWeChatInstalled(context);
                break;
            case ALIPAY:
                result = isAlipayInstalled(context);
                break;
            case QQ:
                result = isQqInstalled(context);
                break;
            case SINA:
                result = isWeiboInstalled(context);
                break;
        }
        if (!result) {
            Toast.makeText(activity, R.string.toast_please_install_first, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Uses the view's window token, so the view should be attached to the window whose keyboard is
     * open.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Both ends are inclusive: min 3 and max 5 give nextInt(3) in 0..2, so 3..5. A max below min
     * makes the bound non-positive and Random throws IllegalArgumentException.
     */
    public static int randomInt(int min, int max) {
        return (new Random()).nextInt(max - min + 1) + min;
    }

    /**
     * No trimming is done, so " 7" and "7.5" fail and give the default. Null also throws
     * NumberFormatException and gives the default. Each failure is logged.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        int result;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.e("UiUtils", "parse int value error, " + e.getMessage());
            result = defaultValue;
        }
        return result;
    }

    /**
     * parseFloat trims surrounding spaces and accepts forms such as "1e3". Text it cannot parse
     * gives the default.
     */
    public static float parseFloatOrDefault(String value, float defaultValue) {
        float result;
        try {
            result = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            Log.e("UiUtils", "parse int value error, " + e.getMessage());
            result = defaultValue;
        }
        return result;
    }

    /**
     * Follows the same rules as parseIntOrDefault over the long range, so "9999999999" parses here
     * but not as an int.
     */
    public static long parseLongOrDefault(String value, long defaultValue) {
        long result;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
            Log.e("UiUtils", "parse long value error, " + e.getMessage());
            result = defaultValue;
        }
        return result;
    }

    /**
     * The header is registered twice: once as the header view, which places it, and once as a UI
     * handler, which feeds it pull events. Layout params -1 and -2 mean match-parent width and
     * wrap-content height, and the padding is 15 dp on top and 10 dp at the bottom.
     */
    public static void setupRefreshHeader(Context context,
                                          PtrDalvolinFrameLayout ptrLayout,
                                          int[] progressColors,
                                          int bgColor) {
        if (context == null || ptrLayout == null) {
            return;
        }
        MaterialHeader header = new MaterialHeader(context);
        header.setColorSchemeColors(progressColors);
        header.setBackgroundColor(bgColor);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, DisplayUtil.dpToPx(context, 15.0F), 0, DisplayUtil.dpToPx(context, 10.0F));
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
    }

    /**
     * Legacy and simple UI never get the feature. In every other build UiFlags.isFeatureEnabled()
     * decides.
     */
    public static boolean isFeatureAllowed() {
        if (!isLegacyUi() && !isSimpleUi()) {
            return UiFlags.isFeatureEnabled();
        }
        return false;
    }

    /**
     * Integer division truncates, so 119999 ms gives 1.
     */
    public static long msToMinutes(long ms) {
        return ms / 1000 / 60;
    }

    /**
     * Compares the channel with ChannelProvider.DEFAULT_CHANNEL. A null context uses AppMain's.
     */
    public static boolean isDefaultChannel(Context context) {
        Context c = getContextOrApp(context);
        return ChannelProvider.DEFAULT_CHANNEL.equals(ChannelProvider.getChannel(c));
    }

    /**
     * gameName is used as the store's package id. The toast appears before the attempt, and the
     * intent is limited to the store package, so a device without it throws
     * ActivityNotFoundException. That exception is reported and shown as the fail toast.
     */
    public static void openGooglePlay(@NonNull Context context, @NonNull String gameName) {
        try {
            showToastRes(R.string.opening_google_play);
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + gameName);
            // 跳转 google play
            Intent goGooglePlayIntent = new Intent(Intent.ACTION_VIEW, uri);
            goGooglePlayIntent.setPackage(GoogleInstallerManager.VENDING_PACKAGE);
            goGooglePlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goGooglePlayIntent);
        } catch (ActivityNotFoundException e1) {
            Statistic.reportEvent(context, Statistic.Event.GAME_EDITGAME_TOAST_OPENFAIL);
            showToastRes(R.string.open_google_play_fail);
        }
    }

    public static void showToast(@StringRes int res) {
        showToastRes(res);
    }

    /**
     * Resolves the string through appContext, like showToastRes, but keeps the caller's duration.
     */
    public static void showToast(@StringRes int res, int duration) {
        showToastResWithDuration(res, duration);
    }

    @UiThread
    public static void showToast(@NonNull Context context, @NonNull CharSequence text, int duration) {
        showToastInContext(context, text, duration);
    }

    public static void showToastText(@Nullable CharSequence text) {
        showToast(text);
    }

    @UiThread
    public static void showTextToast(@NonNull Context context, @NonNull CharSequence text, int duration) {
        showToastInContext(context, text, duration);
    }

    /**
     * A null context falls back to the application context, so string, colour and drawable lookups
     * work from places that hold no context.
     */
    public static Context getSafeContext(@Nullable Context context) {
        return getContextOrApp(context);
    }

    /**
     * Same fallback as getSafeContext.
     */
    public static Context nonNullContext(@Nullable Context context) {
        return getContextOrApp(context);
    }

    /**
     * All four string getters resolve in the given context's locale and fall back to AppMain's
     * context.
     */
    public static String getStringById(@Nullable Context context, @StringRes int resId) {
        return getStringInLocale(context, resId);
    }

    public static String getString(@Nullable Context context, @StringRes int resId) {
        return getStringInLocale(context, resId);
    }

    public static String getResString(@Nullable Context context, @StringRes int resId) {
        return getStringInLocale(context, resId);
    }

    public static String getResText(@Nullable Context context, @StringRes int resId) {
        return getStringInLocale(context, resId);
    }

    /**
     * Always uses AppMain's context, so an activity's theme is not applied to the colour.
     */
    public static int getColorById(int colorId) {
        return getContextOrApp(null).getColor(colorId);
    }

    public static int getColor(int colorId) {
        return getColorById(colorId);
    }

    /**
     * Returns the dimension in pixels from AppMain's resources, at the current display density.
     */
    public static float getDimensionById(int dimenId) {
        return getContextOrApp(null).getResources().getDimension(dimenId);
    }

    /**
     * Loads through the given context so its theme applies. Null falls back to AppMain's context.
     */
    public static Drawable getDrawableById(@Nullable Context context, int drawableId) {
        return getContextOrApp(context).getDrawable(drawableId);
    }

    public static Drawable getDrawable(@Nullable Context context, int drawableId) {
        return getDrawableById(context, drawableId);
    }

    public static int[] getDrawableSize(Context context, int resourceId) {
        return getImageSize(context, resourceId);
    }

    /**
     * True for a null context and for an activity that is finishing or destroyed: nothing may be
     * shown on it any more. Other contexts are never gone.
     */
    public static boolean isActivityGone(@Nullable Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * isInvalid, isActivityInvalid, isInvalidActivity and isFinishingOrDestroyed all share
     * isActivityGone's rule.
     */
    public static boolean isInvalid(@Nullable Activity activity) {
        return isActivityGone(activity);
    }

    public static boolean isActivityInvalid(@Nullable Activity activity) {
        return isActivityGone(activity);
    }

    public static boolean isInvalidActivity(@Nullable Activity activity) {
        return isActivityGone(activity);
    }

    public static boolean isFinishingOrDestroyed(@Nullable Activity activity) {
        return isActivityGone(activity);
    }

    /**
     * Checks null and isFinishing() only, through isActivityUnavailable. isActivityDestroyed and
     * isActivityGone are the checks that cover destroyed activities.
     */
    public static boolean isActivityFinishing(@Nullable Activity activity) {
        return isActivityUnavailable(activity);
    }

    public static boolean isActivityDestroyed(@Nullable Activity activity) {
        // Null or destroyed counts; a finishing activity that still exists gives false.
        return activity == null || activity.isDestroyed();
    }

    public static boolean isInMultiWindowMode(@NonNull Activity activity) {
        return activity.isInMultiWindowMode();
    }

    /**
     * A null view is skipped, so callers may pass views of a layout that lacks them.
     */
    public static void setViewVisibility(@Nullable View view, int visibility) {
        if (view != null) {
            // The changed-or-not result of setVisibilitySafe is dropped here.
            setVisibilitySafe(view, visibility);
        }
    }

    public static void setVisibility(@Nullable View view, int visibility) {
        setViewVisibility(view, visibility);
    }

    public static void startActivity(Context context, Class<?> clazz, String fromWhere) {
        startActivityWithSource(context, clazz, fromWhere);
    }

    /**
     * The launch, open and from-named variants all end in startActivityWithSource, with or without
     * a source name.
     */
    public static void launchActivity(Context context, Class<?> clazz) {
        startActivity(context, clazz);
    }

    public static void openActivity(Context context, Class<?> clazz) {
        startActivity(context, clazz);
    }

    public static void openActivity(Context context, Class<?> clazz, String fromWhere) {
        startActivityWithSource(context, clazz, fromWhere);
    }

    public static void launchActivityWithSourceName(Context context, Class<?> clazz, String fromWhere) {
        startActivityWithSource(context, clazz, fromWhere);
    }

    public static void startActivityFrom(Context context, Class<?> clazz, String fromWhere) {
        startActivityWithSource(context, clazz, fromWhere);
    }

    /**
     * The request id travels under the "from which" key as an int, where the started screen
     * reads it back.
     */
    public static void startActivityWithRequestId(Context context, Class<?> clazz, int requestId) {
        startActivityWithSourceCode(context, clazz, requestId);
    }

    /**
     * Returns false instead of throwing when no activity answers the intent.
     */
    public static boolean startActivitySafely(@NonNull Context context, @NonNull Intent intent) {
        // The flag is added to the caller's own intent object, so the caller sees the change.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e("UiUtils", "start activity fail, " + e.getMessage());
            return false;
        }
    }

    /**
     * No NEW_TASK is added here, so the result can come back to the activity.
     */
    public static boolean startActivityForResultSafely(@NonNull Activity activity, @NonNull Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e("UiUtils", "start activity fail, " + e.getMessage());
            return false;
        }
    }

    public static void openUrl(Context context, String url) {
        openUrlInBrowser(context, url);
    }

    public static void openExternalUrl(Context context, String url) {
        openUrlInBrowser(context, url);
    }

    /**
     * Valid means an http or https URL with a host, as isHttpUrl checks it.
     */
    public static boolean isValidUrl(@Nullable String url) {
        return isHttpUrl(url);
    }

    /**
     * Opens the customer-service page; "from" tells it which screen sent the user there. The
     * screen is named by its class name, so this helper does not depend on the screens.
     */
    public static void openCustomerService(Context context, String from) {
        startScreenWithSource(context, "cn.valnetia.gamemaster.ui.ActivityOnLineService", from);
    }

    /**
     * Opens the feedback work-order page; "from" tells it which screen sent the user there.
     */
    public static void openFeedback(Context context, String from) {
        startScreenWithSource(context, "cn.valnetia.gamemaster.ui.ActivitySobotCustomerWorkOrder", from);
    }

    /**
     * The class is resolved by name in the caller's package. Nothing is caught, so a missing
     * screen reaches the caller as ActivityNotFoundException. fromWhere is stored even when it is
     * null.
     */
    private static void startScreenWithSource(Context context, String className, String fromWhere) {
        Intent i = new Intent().setClassName(context, className);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("cn.valnetia.gamemaster.intent.from.which", fromWhere);
        context.startActivity(i);
    }

    /**
     * Every login alias that takes a message leads to showLoginMessageDialog, so a null message
     * shows nothing.
     */
    public static void showLoginDialog(final Activity activity, final String message, final ConfirmListener listener) {
        showLoginMessageDialog(activity, message, listener);
    }

    /**
     * Without a message it shows the login-unavailable text.
     */
    public static void showLoginDialogWithListener(final Activity activity, final ConfirmListener listener) {
        showLoginDialogWithCallback(activity, listener);
    }

    public static void showLoginDialogWithMessage(final Activity activity, final String message, final ConfirmListener listener) {
        showLoginMessageDialog(activity, message, listener);
    }

    public static void showLoginPrompt(final Activity activity, final String message, final ConfirmListener listener) {
        showLoginMessageDialog(activity, message, listener);
    }

    public static void openLogin(final Activity activity, final String message, final ConfirmListener listener) {
        showLoginMessageDialog(activity, message, listener);
    }

    /**
     * Shows the login dialog, with its title and login buttons, around the given message.
     */
    public static void showMessageDialog(final Activity activity, final String message, final ConfirmListener listener) {
        showLoginMessageDialog(activity, message, listener);
    }

    /**
     * Title and message come from resources, with a single OK button, through showOkDialog.
     */
    public static void showMessageDialog(@NonNull Activity activity, @StringRes int titleResId, @StringRes int messageResId) {
        showOkDialog(activity, titleResId, messageResId);
    }

    public static void showAlertDialog(@NonNull Activity activity, @StringRes int titleResId, @StringRes int messageResId) {
        showOkDialog(activity, titleResId, messageResId);
    }

    public static void showSimpleDialog(@NonNull Activity activity, @StringRes int titleResId, @StringRes int messageResId) {
        showOkDialog(activity, titleResId, messageResId);
    }

    /**
     * Each button dismisses the dialog and then runs its own action.
     */
    public static CommonDialog showTwoButtonDialog(@NonNull Activity activity,
                                                   @StringRes int titleResId,
                                                   @StringRes int messageResId,
                                                   @StringRes int positiveResId,
                                                   @StringRes int negativeResId,
                                                   @NonNull Runnable onPositive,
                                                   @NonNull Runnable onNegative) {
        // Returns the shown dialog so the caller can dismiss it later.
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle(titleResId);
        dialog.setMessage(messageResId);
        dialog.setPositiveButton(positiveResId, new RunnableClickListener(onPositive));
        dialog.setNegativeButton(negativeResId, new RunnableClickListener(onNegative));
        dialog.show();
        return dialog;
    }

    public static boolean isChineseLanguage(Context context) {
        return isChineseLocale(context);
    }

    public static boolean isZhLanguage(Context context) {
        return isChineseLocale(context);
    }

    /**
     * Whether the user lets this app post notifications.
     */
    public static boolean areNotificationsEnabled(@NonNull Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing notification service counts as enabled.
        return manager == null || manager.areNotificationsEnabled();
    }

    public static boolean isLargeFont(@NonNull Context context) {
        // Must be strictly above the default 1.0: a scale of 1.0 gives false and 1.15 gives true.
        return context.getResources().getConfiguration().fontScale > 1.0F;
    }

    /**
     * True when the activity's window reports a display cutout (notch). Other contexts have no
     * window and give false.
     */
    public static boolean hasDisplayCutout(Context context) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // getRootWindowInsets is null until the decor view is attached, so an early call gives
        // false. Releases before P also give false.
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /**
     * True while one of this app's processes is in the foreground.
     */
    public static boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState is static and fills info for the calling process, so no context is
        // needed.
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * The context is not used.
     */
    public static boolean isFeatureEnabled(Context context) {
        return isFeatureAllowed();
    }

    public static boolean isAlternateBuild() {
        return isLegacyUi();
    }

    public static boolean isHuaweiChannel() {
        // The channel string is compared exactly, case included.
        return "huawei".equals(ChannelProvider.getChannel(getContextOrApp(null)));
    }

    public static boolean isHuawei() {
        return isHuaweiChannel();
    }

    public static boolean isGugeChannel() {
        return "guge".equals(ChannelProvider.getChannel(getContextOrApp(null)));
    }

    public static boolean isHuaweiDevice() {
        // Matches either manufacturer string, ignoring case. It reads the device maker, not the
        // distribution channel.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * App stores of these channels install and update the app themselves, so the app's own
     * update and install prompts stay off there.
     */
    public static boolean isUpdateRestricted() {
        return isHuaweiChannel() || isGugeChannel();
    }

    /**
     * Covers the same channels as isUpdateRestricted.
     */
    public static boolean isInstallRestricted() {
        return isHuaweiChannel() || isGugeChannel();
    }

    /**
     * The Google Play channel does not report the list of installed apps.
     */
    public static boolean isReportDisabled() {
        return isGugeChannel();
    }

    /**
     * Both this and isGameCenterEnabled are on only outside the "guge" channel.
     */
    public static boolean isTuiaEnabled() {
        return !isGugeChannel();
    }

    public static boolean isGameCenterEnabled() {
        return !isGugeChannel();
    }

    public static boolean isSameList(@Nullable List<String> oldList, @Nullable List<String> newList) {
        return isSameStringList(oldList, newList);
    }

    /**
     * Applies the same four-star masking as maskMiddle, so "13812345678" becomes "138****5678".
     */
    public static String maskPhoneNumber(@Nullable String phoneNumber) {
        return maskMiddle(phoneNumber);
    }

    public static String formatPhoneNumber(@Nullable String phoneNumber) {
        return maskMiddle(phoneNumber);
    }

    /**
     * Handles files and directories alike; directories are emptied first.
     */
    public static boolean deleteFile(@NonNull File file) {
        return deleteRecursively(file);
    }

    public static boolean deleteDir(@NonNull File dir) {
        return deleteRecursively(dir);
    }

    /**
     * currentVersion widens to long for deleteOldVersions.
     */
    public static void cleanDownloadDirs(@NonNull File dir, String gameName, int currentVersion) {
        deleteOldVersions(dir, gameName, currentVersion);
    }

    /**
     * limit is a byte count. Null means even the quality-0 JPEG was too large.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int limit, boolean recycleSrcBitmap) {
        return compressBitmapToLimit(bitmap, limit, recycleSrcBitmap);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap, int limit, boolean recycleSrcBitmap) {
        return compressBitmapToLimit(bitmap, limit, recycleSrcBitmap);
    }

    public static void setRefreshColors(Context context, PtrDalvolinFrameLayout ptrLayout, int[] progressColors, int bgColor) {
        setupRefreshHeader(context, ptrLayout, progressColors, bgColor);
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(context, view);
    }

    @Nullable
    public static CharSequence getClipboardText(Context context) {
        // Only the first item is read. getText returns null for a clip with no text, such as a
        // bare URI.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb == null || !cmb.hasPrimaryClip() || cmb.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        return cmb.getPrimaryClip().getItemAt(0).getText();
    }

    /**
     * Draws the text outlined as well as filled, the outline strokeWidth pixels wide.
     */
    public static void setTextStrokeWidth(TextView textView, float strokeWidth) {
        // The view's own paint is changed, so the stroke stays for all later drawing until reset.
        // invalidate() makes the view redraw with it.
        TextPaint paint = textView.getPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(strokeWidth);
        textView.invalidate();
    }

    /**
     * Mixes the two colours channel by channel; progress 0 gives startColor and 1 gives endColor.
     * The result's alpha is then scaled by alpha.
     */
    public static int blendColors(int startColor, int endColor, float alpha, float progress) {
        // Example: black 0xFF000000 to white 0xFFFFFFFF at progress 0.5 with alpha 1 gives a = 255
        // and r = g = b = (int) 127.5 = 127. With alpha 0.5 the result's alpha becomes 127.
        int a = (int) ((Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * progress) * alpha);
        int r = (int) (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * progress);
        int g = (int) (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * progress);
        int b = (int) (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * progress);
        return Color.argb(a, r, g, b);
    }

    /**
     * Sizes a view against the screen width: the width is widthRatio of it, the height
     * heightRatio of that width (0 keeps the height), and each margin its ratio of the screen
     * width. The params are changed in place and returned.
     */
    public static ViewGroup.LayoutParams scaleLayoutParams(Context context,
                                                           ViewGroup.LayoutParams params,
                                                           double widthRatio,
                                                           double heightRatio,
                                                           double leftRatio,
                                                           double topRatio,
                                                           double rightRatio,
                                                           double bottomRatio) {
        // Example on a 1080-pixel-wide screen: widthRatio 0.5 gives width 540, heightRatio 0.75
        // gives height 405, and leftRatio 0.02 gives a 21-pixel margin. Top and bottom margins are
        // also taken from the width, and margins apply only to MarginLayoutParams.
        int screenWidth = getScreenWidth(context);
        params.width = (int) (screenWidth * widthRatio);
        if (heightRatio > 0) {
            params.height = (int) (params.width * heightRatio);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins((int) (screenWidth * leftRatio),
                    (int) (screenWidth * topRatio), (int) (screenWidth * rightRatio), (int) (screenWidth * bottomRatio));
        }
        return params;
    }

    /**
     * Shared by every caller, so the app keeps one click history for all views, not one per view.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static long lastClickTime;
    private static int lastClickViewHash;

    /**
     * True when the same view was clicked again within half a second, so the second click is
     * dropped.
     */
    public static boolean isDoubleClick(View view) {
        long now = SystemClock.elapsedRealtime();
        int viewHash = System.identityHashCode(view);
        // The time is recorded even for a dropped click. Example: taps on the same view at 0, 400
        // and 800 ms give false, true and true. A tap on another view in between resets the match.
        boolean result = viewHash == lastClickViewHash && now - lastClickTime < DOUBLE_CLICK_INTERVAL;
        lastClickTime = now;
        lastClickViewHash = viewHash;
        return result;
    }

    /**
     * Null gives false, and SINA reaches the default branch's weibo lookup. Unlike
     * ensureAppInstalled, this checks in every build and shows no toast.
     */
    public static boolean isPlatformInstalled(@NonNull Context context, @Nullable SocialPlatform platform) {
        if (platform == null) {
            return false;
        }
        switch (platform) {
            case WEIXIN:
                return isWeChatInstalled(context);
            case ALIPAY:
                return isAlipayInstalled(context);
            case QQ:
                return isQqInstalled(context);
            default:
                return isWeiboInstalled(context);
        }
    }
}
