/*
 * Middle step of the pretreat chain. When the download-channel subscription config is on, it
 * filters the manager's game ids into the static `pendingGames` list and advances. The successor
 * depends on storage permission and network state, checked at that moment. The final actions read
 * the filtered ids back through `getPendingGames`, so this step must run before them. Games
 * already added are marked handled during filtering.
 */
package cn.valnetia.gamemaster.ui.wifidownloadpretreat;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.gametools.data.GameToolsDataSource;
import cn.valnetia.gamemaster.permission.PermissionsManager;

import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 根据权限和网络状态，选择下一个Action
 *
 * 分别有 2种 action :
 * 1.自动下载 AutoDownloadAction
 * 2.仅将游戏加入到首页显示 AddGameDownloadAction
 */
public class WifiPretreatAction extends PretreatAction {
    /**
     * Shared with `AutoDownloadAction` and `AddGameDownloadAction`; replaced on each `doAction`
     * that passes the config check.
     */
    private static List<String> pendingGames = new ArrayList<>();

    public static List<String> getPendingGames() {
        return pendingGames;
    }

    @NonNull
    private ArrayList<String> filterGames(@NonNull List<String> games) {
        // Filters a copy, so the manager's list is never modified.
        List<String> filterGames = new ArrayList<>(games);
        Iterator<String> iterator = filterGames.iterator();
        while (iterator.hasNext()) {
            String uniqueId = iterator.next();
            // Empty ids are dropped without being marked handled.
            if (StringUtils2.isEmpty(uniqueId)) {
                iterator.remove();
                continue;
            }

            // 过滤用户已经添加过的
            if (GameIconInfoManager.getInstance().findByGameUid(uniqueId, false) != null) {
                iterator.remove();
                GameToolsDataSource.markGameHandled(uniqueId);
                continue;
            }

            // 不是WiFi自动下载的游戏列表，直接过滤掉
            if (!DisplayGameListManager.getInstance().hasDownloadableGameByUniqueId(uniqueId)) {
                iterator.remove();
            }
        }
        return new ArrayList<>(filterGames);
    }

    @Override
    public void doAction(@NonNull Activity activity) {
        // With the config off, `pendingGames` keeps whatever an earlier run left there.
        if (!H5GameRemoteConfig.isSubscribeGameDownloadChannel()) {
            return;
        }
        List<String> feedbackGames = PretreatManager.getInstance().getGames();
        // Assigned before the null check, so a null game list leaves `pendingGames` null.
        pendingGames = feedbackGames;
        if (pendingGames == null) {
            return;
        }
        pendingGames = filterGames(pendingGames);
        // An empty result ends the chain without any download or home-list change.
        if (pendingGames.size() <= 0) {
            return;
        }

        runIfCurrent(activity, this, AccountManager.getInstance().getUserId());
    }

    @Override
    public int getType() {
        return PretreatType.TYPE_FILTERED;
    }

    @Nullable
    @Override
    public PretreatAction getNextAction() {
        // Evaluated each time this is called, and `runIfCurrent` calls it twice; the executed
        // action reflects the second check.
        boolean hasStoragePermission = PermissionsManager.hasStoragePermissions(AppMain.getContext());
        boolean networkOpened = NetworkMonitor.getInstance().isConnected();
        if (hasStoragePermission && networkOpened) {
            return new AutoDownloadAction();
        } else  {
            return new AddGameDownloadAction();
        }
    }
}
