/*
 * Wraps the MdidSdkHelper SDK to get the device OAID and posts it to an OAIDListener on the main
 * thread. Callers run loadLibrary first, which sets isArchSupport and loads the native library on
 * non-x86 ABIs. initOAIDSDK then initialises the certificate once, sets a 5 s timeout and calls
 * InitSdk with this object as the callback; for failure codes it calls onSupport itself with a
 * default-constructed IdSupplierImpl. onSupport notifies with the OAID, which is null when the ABI
 * is unsupported, and stores the support, limit and permission flags. getOAIDWithRequestPermission
 * adds one permission request and a second init when those flags report a limited but requestable
 * OAID.
 */
package cn.valnetia.gamemaster.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemProperties;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

import cn.valnetia.gamemaster.MainThreadHandler;
import com.dalvolin.common.utils.StringUtils2;

import dalvolin.logging.SdkLog;

/**
 * OAID 帮助类
 */
public class OAIDHelper implements IIdentifierListener {

    public static final String TAG = "DalvolinOAIDHelper";
    /**
     * Asset read by loadPemFromAssetFile and passed to InitCert.
     */
    public static final String ASSET_FILE_NAME_CERT = "cn.valnetia.gamemaster.cert.pem";

    /**
     * Name passed to System.loadLibrary on supported ABIs.
     */
    private static final String LIB_NAME = "msaoaidsec";
    private static final String INVALID_OAID_HW = "00000000-0000-0000-0000-000000000000";
    private static final String INVALID_OAID_MEIZU = "00000000000000000000000000000000";
    private static final String INVALID_OAID_OTHER = "0000000000000000000000000000000000000000000000000000000000000000";

    /**
     * Volatile because onSupport may run on an SDK worker thread; replaced on each initOAIDSDK
     * call.
     */
    @Nullable
    private volatile OAIDListener listener;

    /**
     * Both hold System.nanoTime values despite their names; the difference divided by 1,000,000
     * gives milliseconds, e.g. 1,250,000,000 minus 1,000,000,000 is 250.0 ms.
     */
    public static long endTimeMillis = 0; // oaid 初始化时间
    public static long startTimeMillis = 0;
    /**
     * Once true, later initOAIDSDK calls skip certificate setup; if InitCert throws an Error it
     * stays false and the next call tries again.
     */
    private boolean isCertInit = false;
    /**
     * Written only by loadLibrary and false by default; while it is false, onSupport reports a
     * null OAID and false flags.
     */
    private boolean isArchSupport = false;
    private boolean isSupported = false;
    private boolean isLimited = false;
    private boolean isSupportRequestOAIDPermission = false;
    /**
     * Passed to InitSdk as its log switch.
     */
    public boolean isSDKLogOn = false; // OAID 底层日志开关

    /**
     * 静态内部类实现的单例模式
     */
    private static class InstanceHolder {
        /**
         * 单例对象
         */
        private static final OAIDHelper INSTANCE = new OAIDHelper();

        /**
         * 获取单例对象
         */
        static OAIDHelper getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取单例对象
     */
    public static OAIDHelper getInstance() {
        return OAIDHelper.InstanceHolder.getInstance();
    }

    /**
     * 读取证书
     */
    public static String loadPemFromAssetFile(Context ctx, String certificateFile) {
        // Each line gets a '\n' appended, and the default charset is used; an IOException is
        // logged and yields an empty string.
        try (InputStream is = ctx.getAssets().open(certificateFile);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            SdkLog.logException(e, "[%s] - loadPemFromAssetFile failed", TAG);
            return "";
        }
    }

    /**
     * 通知到主线程
     */
    private void notifyListener(String oaid) {
        // The volatile field is read once, so the null check and the posted callback use the same
        // listener even if a new one is set meanwhile.
        final OAIDListener listener = this.listener;
        if (listener == null) {
            return;
        }

        MainThreadHandler.getInstance().post(() -> listener.onOAIDResult(oaid));
    }

    /**
     * OAID是否有效
     * @param oaid string
     * @return 有效true，无效false
     */
    public static boolean validOAID(String oaid) {
        // Rejects empty input and exact matches of the three INVALID_OAID constants; any other
        // text is accepted.
        if (StringUtils2.isEmpty(oaid)) {
            return false;
        }
        return !(INVALID_OAID_HW.equals(oaid) || INVALID_OAID_MEIZU.equals(oaid) || INVALID_OAID_OTHER.equals(oaid));
    }

    /* public method */
    public boolean getIsLimited() {
        return isLimited;
    }

    public boolean getIsSupportRequestOAIDPermission() {
        return isSupportRequestOAIDPermission;
    }

    public boolean getIsSupported() {
        return isSupported;
    }

    /**
     * 加载动态库 so 文件
     */
    public void loadLibrary() {
        try {
            // Reads the CPU ABI through the hidden SystemProperties.get(key, default) method by
            // reflection.
            @SuppressLint("PrivateApi") Method get = SystemProperties.class.getMethod("get", String.class, String.class);
            String arch = (String) get.invoke(SystemProperties.class, "ro.product.cpu.abi", "");
            // A null ABI, or any ABI containing "x86", counts as unsupported and loads no library.
            if (arch != null && !arch.contains("x86")) {
                isArchSupport = true;
                System.loadLibrary(LIB_NAME);
            } else {
                isArchSupport = false;
            }
        } catch (Throwable e) {
            // Any Throwable, including a failed library load, is only logged; isArchSupport keeps
            // the value it had when the failure happened.
            SdkLog.logException(e, "");
        }
        SdkLog.logDebug("[%s] - loadLibrary result:%s", TAG, isArchSupport);
    }

    @WorkerThread
    @Override
    public void onSupport(IdSupplier supplier) {
        // A null supplier yields a null result, and the flags and end time are left as they were.
        if (supplier == null) {
            SdkLog.logAssert("[%s] - onSupport: supplier is null", TAG);
            notifyListener(null);
            return;
        }
        endTimeMillis = System.nanoTime();
        String oaid = null;
        boolean supported = false, limit = false;
        // When the ABI is unsupported, the supplier is not read: the OAID stays null and both
        // flags stay false.
        if (isArchSupport) {
            supported = supplier.isSupported();
            limit = supplier.isLimited();
            oaid = supplier.getOAID();
        }
        // The result is posted before the flags below are updated.
        notifyListener(oaid);
        float timeConsume = (endTimeMillis - startTimeMillis) / (1000 * 1000f);
        SdkLog.logDebug("[%s] - onSupport: ids:%s\n", TAG,
                "support: " + (supported ? "true" : "false") + "\n" +
                        "limit: " + (limit ? "true" : "false") + "\n" +
                        "Is arch Support: " + (isArchSupport ? "true" : "false") + "\n" +
                        "OAID: " + oaid + "\n" +
                        "Time Consume: " + timeConsume + "ms\n");
        setIsSupported(supported);
        setIsLimited(limit);
        // Read from the supplier even when the ABI is unsupported.
        setSupportRequestOAIDPermission(supplier.isSupportRequestOAIDPermission());
    }

    /**
     * InitSdk return values:
     * 1008611 manufacturer not supported
     * 1008612 device not supported
     * 1008613 failed to load config file
     * 1008614 result delay (async)
     * 1008615 sdk call error
     * 1008616 cert not init or check not pass
     */
    public void initOAIDSDK(Context context, boolean oaidFlag, boolean vaidFlag, boolean aaidFlag, OAIDListener listener) {
        // Each call replaces the listener, so an earlier caller's pending asynchronous result goes
        // to this one.
        this.listener = listener;
        startTimeMillis = System.nanoTime();
        if (!isCertInit) {
            try {
                // Reset again so the timing logged below includes certificate setup.
                startTimeMillis = System.nanoTime();
                // The PEM text is read from assets; if reading fails, an empty string is passed.
                isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT));
            } catch (Error e) {
                SdkLog.logException(e, "");
            }
            if (!isCertInit) {
                SdkLog.logAssert("[%s] - getDeviceIds: cert init failed", TAG);
            }
        }

        try {
            // 5000 ms; only Error is caught here, so an Exception would propagate to the caller.
            MdidSdkHelper.setGlobalTimeout(5 * 1000);
        } catch (Error e) {
            SdkLog.logException(e, "");
        }

        // Set to 1008615 if InitSdk throws an Error, so the listener is answered as for an sdk
        // call error.
        int errCode = 0;
        try {
            // Asynchronous results arrive through onSupport, since this object is the
            // IIdentifierListener.
            errCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, oaidFlag, vaidFlag, aaidFlag, this);
        } catch (Error e) {
            SdkLog.logException(e, "");
            errCode = 1008615;
        } finally {
            SdkLog.logDebug("[%s] - Time Consume:%s", TAG, (System.nanoTime() - startTimeMillis) / (1000 * 1000f));
        }
        // Lets failure codes still reach the listener through onSupport, which then reports the
        // supplier's defaults.
        IdSupplierImpl _oaid = new IdSupplierImpl();
        // 1008611, 1008612, 1008613, 1008615 and 1008616 call onSupport at once; 1008614 waits for
        // the SDK callback; 1008610 and unknown codes only log here.
        if (errCode == 1008616) {
            SdkLog.logDebug("[%s] - cert not init or check not pass", TAG);
            onSupport(_oaid);
        } else if (errCode == 1008612) {
            SdkLog.logDebug("[%s] - device not supported", TAG);
            onSupport(_oaid);
        } else if (errCode == 1008613) {
            SdkLog.logDebug("[%s] - failed to load config file", TAG);
            onSupport(_oaid);
        } else if (errCode == 1008611) {
            SdkLog.logDebug("[%s] - manufacturer not supported", TAG);
            onSupport(_oaid);
        } else if (errCode == 1008614) {
            SdkLog.logDebug("[%s] - result delay (async)", TAG);
            //Waiting for the callback
        } else if (errCode == 1008610) {
            SdkLog.logDebug("[%s] - result ok (sync)", TAG);
            //Get the oaid synchronously
        } else if (errCode == 1008615) {
            SdkLog.logDebug("[%s] - sdk call error", TAG);
            onSupport(_oaid);
        } else {
            SdkLog.logDebug("[%s] - getDeviceIds: unknown code:%s", TAG, errCode);
        }
    }

    /**
     * 开启动态授权, 在 {@link #getIsLimited()} 为 true 时可调用此方法重新开启功能。
     */
    public void requestOAIDPermission(Context context, IPermissionCallbackListener callback) {
        // Delegates straight to the SDK; the callback reports granted, denied or never-ask-again
        // permissions.
        MdidSdkHelper.requestOAIDPermission(context, callback);
    }

    /**
     * Returns the value just stored.
     */
    public boolean setIsLimited(boolean isLimited) {
        this.isLimited = isLimited;
        return this.isLimited;
    }

    public boolean setIsSupported(boolean isSupported) {
        this.isSupported = isSupported;
        return this.isSupported;
    }

    public void setSupportRequestOAIDPermission(boolean supported) {
        isSupportRequestOAIDPermission = supported;
    }

    /**
     * 获取 OAID, 附带 {@link MdidSdkHelper#requestOAIDPermission(Context, IPermissionCallbackListener)} 内置取权操作
     */
    public void getOAIDWithRequestPermission(Context context, OAIDListener listener) {
        // The flags are checked right after init returns, so they reflect a result already
        // delivered through onSupport; when the result is still pending (1008614) they hold the
        // previous call's values or the defaults.
        initOAIDSDK(context, true, false, false, listener);
        if (getIsSupported() && getIsLimited() && getIsSupportRequestOAIDPermission()) {
            SdkLog.logDebug("[%s] - initSdkWithPermissionCheck: requestOAIDPermission", TAG);
            requestOAIDPermission(context, new IPermissionCallbackListener() {
                @Override
                public void onGranted(String[] grantedPermission) {
                    SdkLog.logDebug("[%s] - requestOAIDPermission 允许授权", TAG);
                    // Runs init again with the same listener, which can then receive a second
                    // result.
                    initOAIDSDK(context, true, false, false, listener);
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    // Denial is only logged, and the listener gets no further call from this path.
                    SdkLog.logDebug("[%s] - requestOAIDPermission 拒绝授权", TAG);
                }

                @Override
                public void onAskAgain(List<String> askAgainList) {
                    SdkLog.logDebug("[%s] - requestOAIDPermission 拒绝且不再询问", TAG);
                }
            });
        }
    }

    /**
     * 获取 OAID 监听接口
     */
    public interface OAIDListener {
        /**
         * oaid may be null; validOAID tells whether it is usable.
         */
        void onOAIDResult(String oaid);

    }
}
