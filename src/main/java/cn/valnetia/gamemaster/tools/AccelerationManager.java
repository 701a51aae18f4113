package cn.valnetia.gamemaster.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import cn.valnetia.gamemaster.AppMain;

import com.dalvolin.common.accel.AccelController;
import com.dalvolin.common.net.MobileDataChecker;

/**
 * Dual-path acceleration with a paired PC: the phone's mobile data carries a second path for the
 * PC's game. Keeps the pair code the scan screen set and the mobile data used since then. The link
 * itself is run by the native acceleration engine, which reports its state.
 */
public class AccelerationManager {

    /** {@link #getConnectState()} while no link to the PC is up. */
    public static final int STATE_DISCONNECTED = 1;

    private static String pairCode;

    /** Mobile bytes received and sent when the pair code was set; -1 when not accelerating. */
    private static long mobileBytesAtStart = -1;

    private AccelerationManager() {
    }

    /** The scan screen can open: the phone has a camera. */
    public static boolean canStartScan() {
        Context context = AppMain.getContext();
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** A PC was paired: dual-path acceleration starts counting the mobile data it uses. */
    public static synchronized void setPairCode(String code) {
        pairCode = code;
        mobileBytesAtStart = mobileBytes();
    }

    public static synchronized void stopAcceleration() {
        pairCode = null;
        mobileBytesAtStart = -1;
    }

    public static boolean isMobileDataOpen() {
        return MobileDataChecker.isMobileDataActive(AppMain.getContext());
    }

    /** Mobile data used since the pairing, in bytes; 0 when not accelerating. */
    public static synchronized long getDataUsed() {
        long now = mobileBytes();
        if (pairCode == null || mobileBytesAtStart < 0 || now < 0) {
            return 0;
        }
        return Math.max(0, now - mobileBytesAtStart);
    }

    /** State of the link to the paired PC, as the engine reports it. */
    public static int getConnectState() {
        return AccelController.getInstance().getDualPathState();
    }

    /** Bytes received and sent over mobile data since boot; -1 where the phone does not count them. */
    private static long mobileBytes() {
        long rx = TrafficStats.getMobileRxBytes();
        long tx = TrafficStats.getMobileTxBytes();
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return -1;
        }
        return rx + tx;
    }
}
