/*
 * Runs the app's VPN as an Android service and keeps one live instance in a static field that the
 * static helpers act on. Callers start the service and then call connect(), which builds a tunnel
 * routing all IPv4 traffic and passes its file descriptor to the VPNManager proxy; setMode() tears
 * the tunnel down again. Opening and closing the tunnel are reported through EventDispatcher, and
 * closing is also reported to AccelerateManager. The optional foreground notification is tracked
 * by a flag so it is shown or removed at most once. When the service is destroyed it clears the
 * instance and immediately asks to be started again.
 */
package cn.valnetia.gamemaster;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import cn.valnetia.gamemaster.app.AccelerateManager;
import cn.valnetia.gamemaster.app.NotificationHelper;
import cn.valnetia.gamemaster.app.NotificationId;
import cn.valnetia.gamemaster.event.EventDispatcher;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.accel.AccelMode;

import com.dalvolin.net.WifiApManager;
import com.dalvolin.vpn.VPNManager;

public class GameVpnService extends VpnService {

    private ParcelFileDescriptor vpnInterface;
    /**
     * Set in onCreate and cleared in onDestroy; every static helper treats null as the service not
     * running.
     */
    private static GameVpnService instance;
    /**
     * Kept in step with startForeground/stopForeground so repeated calls neither stack nor remove
     * a notification twice.
     */
    private boolean foregroundActive;
    private AccelMode mode = AccelMode.Manual;

    public static GameVpnService getInstance() {
        return instance;
    }

    public static void start(Context context) {
        // Skipping the request while an instance exists avoids re-delivering a start to a running
        // service; onDestroy relies on the field being null to restart.
        if (instance == null) {
            context.startService(new Intent(context, GameVpnService.class));
        }
    }

    public static void setMode(AccelMode newMode) {
        if (instance != null) {
            // The new mode is recorded only when a tunnel is open; with no tunnel this call
            // changes nothing.
            instance.stopVpn(newMode);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, GameVpnService.class));
    }

    public static VpnResult connect() {
        VpnResult ret;
        if (instance != null)
            ret = instance.establishVpn();
        else
            ret = VpnResult.SERVICE_NOT_EXISTS;

        // Only failures are broadcast here; success is announced by establishVpn through
        // notifyVpnOpened, and only when a new tunnel was built.
        if (ret != VpnResult.OK)
            EventDispatcher.getInstance().notifyVpnEstablishResult(false);

        return ret;
    }

    private void stopVpn(AccelMode newMode) {
        // A no-op when no tunnel exists, so calling it twice sends the close events once.
        if (vpnInterface != null) {
            this.mode = newMode;
            try {
                // The proxy is stopped only if it was started over the VPN, so a proxy in another
                // mode keeps running.
                if (VPNManager.getInstance().getAccelStatus() == VPNManager.AccelStatus.STARTED_WITH_VPN)
                    VPNManager.getInstance().stopProxy();
                vpnInterface.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if closing threw, so isRunning() reports false and a later connect()
            // builds a fresh tunnel.
            vpnInterface = null;
            EventDispatcher.getInstance().notifyVpnClosed();
            AccelerateManager.getInstance().onVpnClosed();
        }
    }

    public static boolean isRunning() {
        return (instance != null) && (instance.vpnInterface != null);
    }

    public static void startForegroundNotification() {
        // 如果这个服务的前台通知尚未激活，就激活它
        if (instance != null && !instance.foregroundActive) {
            Context theApp = AppMain.getContext();
            int notificationId = NotificationId.FOREGROUND_SERVICE.ordinal();
            // 点击本通知，能唤起加速主界面
            Notification.Builder builder = NotificationHelper.createBuilder("极速手游正在为您加速游戏", "", null);
            // The notification ID doubles as the request code, and FLAG_CANCEL_CURRENT replaces
            // any earlier pending intent with that code.
            builder.setContentIntent(
                    PendingIntent.getActivities(
                            instance,
                            notificationId,
                            new Intent[]{Intent.makeMainActivity(new ComponentName(theApp, ActivityMain.class))},
                            PendingIntent.FLAG_CANCEL_CURRENT));
            try {
                // 选用NotificationId中的一个值作为通知ID
                instance.startForeground(notificationId, builder.getNotification());
                // Set only after startForeground succeeds, so a failed attempt is retried on the
                // next call.
                instance.foregroundActive = true;
            } catch (Exception ignored) {
                // 出现异常时忽略，通知不显示
            }
        }
    }

    public static void stopForegroundNotification() {
        if (instance != null && instance.foregroundActive) {
            instance.stopForeground(true);
            instance.foregroundActive = false;
        }
    }

    private VpnResult establishVpn() {
        VpnResult ret;
        // Returns OK for an existing tunnel without rebuilding it or sending another opened event.
        if (vpnInterface != null) {
            ret = VpnResult.OK;
        } else if (WifiApManager.getInstance().isWifiApEnabled(this)) {
            ret = VpnResult.WIFI_AP_OPENED;
        } else {
            Builder builder = new Builder();
            builder.addAddress("", 32);
            // A zero-length prefix sends all IPv4 traffic into the tunnel.
            builder.addRoute("0.0.0.0", 0);
            try {
                // VpnService.establish() returns null when the app is not prepared for VPN use,
                // which the null check below reports as ESTABLISH_FAIL.
                vpnInterface = builder.setSession("极速手游加速服务").setConfigureIntent(null).establish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (vpnInterface == null)
                ret = VpnResult.ESTABLISH_FAIL;
            else {
                int vpn_fd = vpnInterface.getFd();
                if (!VPNManager.getInstance().setVPNMode()) {
                    ret = VpnResult.Start_FAIL;
                } else {
                    if (!VPNManager.getInstance().startProxy(vpn_fd)) {
                        ret = VpnResult.ESTABLISH_FAIL;
                    } else {
                        EventDispatcher.getInstance().notifyVpnOpened();
                        ret = VpnResult.OK;
                    }
                }
                // On any failure after the interface exists, it is closed and cleared so the
                // service is not left holding a tunnel with no proxy behind it.
                if (ret != VpnResult.OK) {
                    try {
                        vpnInterface.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    vpnInterface = null;
                }
            }
        }
        return ret;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        foregroundActive = false;
        // Assigned before the guard check, so the static helpers see the instance even when the
        // guard refuses.
        instance = this;

        if (ServiceGuard.instance.canStart(FeatureKey.SERVICE, null)) {
            // 按加速设置决定是否显示前台通知
            if (AccelController.isAccelEnabled())
                startForegroundNotification();
            EventDispatcher.getInstance().notifyServiceCreated();
        }
    }

    @Override
    public void onDestroy() {
        stopForegroundNotification();
        AccelController.setMode(AccelMode.Manual);
        super.onDestroy();
        // Cleared after super.onDestroy() and before start(), whose null check would otherwise
        // skip the restart below.
        instance = null;

        // 服务被销毁之后，马上再开启
        GameVpnService.start(AppMain.getContext());
    }
}
