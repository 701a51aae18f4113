/*
 * Step of the chain for games using space acceleration: when any space plugin is listed as
 * downloadable it shows a download reminder dialog instead of continuing, otherwise it moves on to
 * BlacklistPretreatment. Games without space acceleration skip the check and advance at once.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.dialog.MainContentDialog;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginDownloadTask;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpacePluginManager;

import java.util.List;

/*
说明：统一拦截的威力插件处理逻辑
 */
public class SpacePluginPretreatment extends PretreatmentMode {

    /**
     * Confirming marks the plugin manager ready and opens the main activity; neither dialog button
     * advances the chain or clears the start-prepare flag.
     */
    private static void onDownloadConfirmed(DialogInterface d, int which) {
        SpacePluginManager.getInstance().setReady(true);
        SpaceDialogHelper.openMainActivity();
        d.dismiss();
    }

    private static void onDownloadCancelled(DialogInterface d, int which) {
        d.dismiss();
    }

    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo info) {
        if (!info.isSpaceAccel()) {
            applyMode(activity, info);
            return;
        }
        List<SpacePluginDownloadTask> downloadableList = SpacePluginManager.getInstance().getDownloadablePlugins();
        // Logs only whether the list is non-empty, as "true" or "false".
        SpaceDialogHelper.logDebug(String.format("AccSpacePluginInstallPretreatmentMode needDownloadOrUpdateSpacePluginList = %s", downloadableList.size() > 0));
        // A non-empty list means at least one plugin still to download or update.
        if (downloadableList.size() > 0) {
            MainContentDialog spacePluginDownRemindDialog = new MainContentDialog(activity);
            Resources resources = activity.getResources();
            spacePluginDownRemindDialog.setMessage(resources.getString(R.string.space_game_accel_download_plugin_remind_dialog_content));
            spacePluginDownRemindDialog.setPositiveButton(resources.getString(R.string.space_game_accel_download_plugin_remind_dialog_position_btn), (d, which) -> onDownloadConfirmed(d, which));
            spacePluginDownRemindDialog.setNegativeButton(resources.getString(R.string.cancel), (d, which) -> onDownloadCancelled(d, which));
            spacePluginDownRemindDialog.show();
        } else {
            applyMode(activity, info);
        }
    }

    @Override
    protected PretreatmentMode createNextMode() {
        return new BlacklistPretreatment();
    }
}
