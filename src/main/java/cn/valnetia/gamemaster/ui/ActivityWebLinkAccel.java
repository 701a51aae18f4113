/*
 * Runs a full-screen web page for link acceleration: it logs page start and close, and when a page
 * finishes it hands the page to XJYAccelController to load script. A VPN-close observer is
 * registered in onCreate and unregistered in onDestroy; when it fires, a dialog appears whose
 * confirm button finishes the activity. On destroy, the VPN is stopped only if no game download or
 * first basic resource download is running.
 */
package cn.valnetia.gamemaster.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.vpn.VpnCloseObserverManager;
import app.vpn.VpnPermissionHelper;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.CenteredDialog2;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;
import cn.valnetia.gamemaster.download.resource.ResourceDownloaderManager;
import cn.valnetia.gamemaster.gametools.xijiayi.XJYAccelController;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.ui.view.Web;

import com.dalvolin.common.data.LinkAccelManager;

public class ActivityWebLinkAccel extends ActivityWebFullScreen {
    private static final String TAG = "ActivityWebLinkAccel";

    private final VpnStateObserver vpnObserver = new VpnStateObserver();
    private final WebLogCallback logCallback = new WebLogCallback();

    /**
     * Static, so the callback holds no reference to the activity; the start and close events are
     * written through LinkAccelManager with the TAG and the URL.
     */
    private static final class WebLogCallback implements Web.WebCallback {

        @Override
        public void onPageStarted(String url) {
            LinkAccelManager.getInstance().logError(0, String.format("[%s] - load url call back:[onPageStarted] of [%s]", TAG, url));
        }


        @Override
        public void onPageClose(String url) {
            LinkAccelManager.getInstance().logError(0, String.format("[%s] - load url call back:[onPageClose] of [%s]", TAG, url));
        }

        @Override
        public void onPageFinished(@NonNull Web web, String url) {
            XJYAccelController.loadJsIfSupported(web, url);
        }

        @Override
        public boolean onRetry() {
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnCloseObserverManager.getInstance().registerObserver(vpnObserver);
    }

    /**
     * An inner class, so it can reach the activity and show the close dialog on it.
     */
    private class VpnStateObserver implements VpnCloseObserverManager.VpnCloseObserver {

        @Override
        public void onVpnClosed(int vpnType) {
            onVpnStateChanged(ActivityWebLinkAccel.this);
        }
    }

    /**
     * The base full-screen activity loads its page with this callback in place of its own.
     */
    @Override
    protected Web.WebCallback getWebCallback() {
        return logCallback;
    }

    static void onVpnStateChanged(ActivityWebLinkAccel instance) {
        instance.showVpnCloseDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeVpnIfNeeded();
        VpnCloseObserverManager.getInstance().unregisterObserver(vpnObserver);
        XJYAccelController.reset();
    }

    /**
     * Stops the VPN only when all three conditions hold. For example, with 1 primary download
     * running, shouldCloseVpn is false and the VPN stays on. The decision and its inputs are
     * logged either way.
     */
    private void closeVpnIfNeeded() {
        int downloadingGameSize = DownloaderManager.getPrimaryCount();
        boolean hasDoubleLinkResUpdateGame = ResourceDownloaderManager.isFirstDownloadBasic();
        boolean isVpnOpened = VpnPermissionHelper.isVpnRunning();
        boolean shouldCloseVpn = downloadingGameSize == 0 && !hasDoubleLinkResUpdateGame && isVpnOpened;
        LinkAccelManager.getInstance().logError(0, String.format("[%s] - shouldCloseVpn:%s, downloadingGameSize:%s, hasDoubleLinkResUpdateGame:%s, isVpnOpened:%s",
                TAG, shouldCloseVpn, downloadingGameSize, hasDoubleLinkResUpdateGame, isVpnOpened));
        if (shouldCloseVpn) {
            // Posted to the main thread, so the stop runs after onDestroy has returned.
            MainThreadHandler.getInstance().post(ActivityWebLinkAccel::stopAccelerate);
        }
    }


    private static void stopAccelerate() {
        VpnPermissionHelper.notifyState(ServiceProtocol.VpnState.Link_ACCEL);
    }

    /**
     * Dismisses the dialog before finishing, so the window does not outlive the activity.
     */
    private void onDialogConfirm(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        finish();
    }

    private void showVpnCloseDialog() {
        CenteredDialog2 dialog = new CenteredDialog2(this);
        Resources res = this.getResources();
        dialog.setTitle(this.getString(R.string.link_accel_vpn_close_title));
        dialog.setTitleSize(20);
        dialog.setTitleColor(res.getColor(R.color.white));
        dialog.setPositiveButton(R.string.i_known, ((dialogInterface, which) -> onDialogConfirm(dialogInterface, which)));
        dialog.setDismissLocked(false);
        // Touches outside do not dismiss the dialog; only the positive button calls finish.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }
}
