/*
 * Injects a bundled JavaScript asset into a Web page's WebView, but only in database mode. setType
 * picks the mode. handleDataBaseJS posts loadJs to the main thread only for TYPE_DATABASE. loadJs
 * stores the Web in a static field, reads the asset text and evaluates it. clear() drops that
 * reference and returns to TYPE_DEFAULT, so later injections need another setType call.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ui.view.Web;

import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.AppContextProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 将js注入web页并运行的管理类
 */
public class JccJSHelper {

    @IntDef(value = {
            TYPE_DEFAULT,
            TYPE_DATABASE
    })
    @interface TYPE {
    }

    public static final int TYPE_DEFAULT = 0;
    // 数据库
    public static final int TYPE_DATABASE = 1;

    /**
     * Shared mode read by needLoadJs. It starts as TYPE_DEFAULT, so nothing is injected until
     * setType(TYPE_DATABASE) is called.
     */
    private static @TYPE
    int type = TYPE_DEFAULT;
    /**
     * Set only by loadJs and cleared by clear(). runJSFunction reads it when its delayed task
     * runs.
     */
    @SuppressLint("StaticFieldLeak")
    private static @Nullable
    Web web;

    public static void clear() {
        JccUtils.log("accel stop:clear");
        web = null;
        type = TYPE_DEFAULT;
    }

    public static void handleDataBaseJS(@NonNull Web web, String pageTitle) {
        // The mode is checked on the caller's thread before posting. A later setType or clear does
        // not stop a task that is already posted, because loadJs does not check the mode again.
        if (needLoadJs()) {
            MainThread2.getInstance().post(() -> loadJs(web, pageTitle));
        }
    }

    private static boolean isDataBase() {
        return TYPE_DATABASE == type;
    }

    /**
     * 运行 web 页的 js 代码
     */
    private static void loadJs(@NonNull Web web, @Nullable String pageTitle) {
        // Without a WebView it returns before storing the Web, so any earlier reference is kept.
        if (web.webView == null) {
            return;
        }
        JccJSHelper.web = web;
        // selectJsFile returns one fixed asset path whatever the type is.
        String jsName = selectJsFile();
        JccUtils.log(String.format("load jcc js name:[%s] of url:[%s]", jsName, pageTitle));

        String js = loadJsFromAssets(jsName);
        web.webView.evaluateJavascript(js, value -> JccUtils.log("load xjy js evaluate javascript value:" + value));
    }

    @NonNull
    private static String loadJsFromAssets(String jsName) {
        try {
            InputStream is = AppContextProvider.getContext().getAssets().open(jsName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // Each line gets a trailing "\n", so the script keeps its line breaks, including after
            // the last line.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            bufferedReader.close();
            return stringBuilder.toString();
        } catch (Throwable t) {
            JccUtils.loge("load js err", t);
        }
        return "";
    }

    private static boolean needLoadJs() {
        return isDataBase();
    }

    public static void notifyJSState(String msg) {
        JccUtils.log("notify js state:" + msg);
    }

    private static void runJSFunction(@NonNull String function, long delay) {
        MainThread2.getInstance().postDelayed(() -> {
            // Reads the static field when the task runs, so a clear() during the delay turns the
            // call into a no-op.
            Web current = web;
            if (current == null) {
                return;
            }
            WebView webView = current.webView;
            if (webView == null) {
                return;
            }
            webView.evaluateJavascript(function, null);
        }, delay);
    }

    public static void setType(@TYPE int type) {
        JccJSHelper.type = type;
    }

    private static String selectJsFile() {
        return "jcc/jccdatabase.js";
    }
}
