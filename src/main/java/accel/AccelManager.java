/*
 * Singleton that the screens ask for feature switches and acceleration state. Each switch getter
 * returns one of the constant flags, all of them true, so a whole group of features changes
 * together when one flag changes. The state getters ask other components on every call and cache
 * nothing: the VPN client, VpnPermissionHelper, AccelController, GameIconInfoManager, RegionUtils,
 * ABTestManager and AccountManager. No call order is needed.
 */
package accel;

import androidx.annotation.Nullable;

import app.vpn.VpnPermissionHelper;
import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.accel.AccelController;

import com.dalvolin.common.utils.RegionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature switches of this build and the acceleration state the screens ask about. This build is
 * the mainland edition: acceleration, VIP pages, game tools, sharing, customer service, growth and
 * account features are on. The state answers come from the bound VPN service and the account.
 */
public class AccelManager {

    /**
     * The local VPN service serves the web proxy on the loopback address.
     */
    private static final String PROXY_HOST = "127.0.0.1";

    /**
     * Each getter from isEnabled through isCleanAvailable returns this flag, so turning it off
     * also turns off isVpnEnabled, the home tab and downloads.
     */
    private static final boolean ACCEL_ENABLED = true;
    private static final boolean VIP_ENABLED = true;
    private static final boolean TOOLS_ENABLED = true;
    private static final boolean SHARE_ENABLED = true;
    private static final boolean CUSTOMER_SERVICE_ENABLED = true;
    private static final boolean GROWTH_ENABLED = true;
    private static final boolean ACCOUNT_ENABLED = true;
    /**
     * Read only by isLogEnabled.
     */
    private static final boolean LOG_ENABLED = true;

    /**
     * Created eagerly when the class loads; the default constructor does nothing, so no setup step
     * is needed.
     */
    private static final AccelManager INSTANCE = new AccelManager();

    public static AccelManager getInstance() {
        return INSTANCE;
    }

    // Acceleration

    public boolean isEnabled() {
        // None of the ACCEL_ENABLED getters asks the VPN service, so they are true even before
        // isInitialized is.
        return ACCEL_ENABLED;
    }

    public boolean isAvailable() {
        return ACCEL_ENABLED;
    }

    public boolean isSupported() {
        return ACCEL_ENABLED;
    }

    public boolean isAccelEnabled() {
        return ACCEL_ENABLED;
    }

    public boolean isAccelAvailable() {
        return ACCEL_ENABLED;
    }

    public boolean isAccelChannelAvailable() {
        return ACCEL_ENABLED;
    }

    public boolean isDisplayChannelValid() {
        return ACCEL_ENABLED;
    }

    public boolean isVpnEnabled() {
        return ACCEL_ENABLED;
    }

    public boolean isFreeTagEnabled() {
        return ACCEL_ENABLED;
    }

    public boolean shouldShowDetails() {
        return ACCEL_ENABLED;
    }

    public boolean isHomeTabEnabled() {
        return ACCEL_ENABLED;
    }

    public boolean isAutoDownloadEnabled() {
        return ACCEL_ENABLED;
    }

    public boolean isResDownloadEnabled() {
        return ACCEL_ENABLED;
    }

    public boolean isNetworkDiagnosisAvailable() {
        return ACCEL_ENABLED;
    }

    public boolean isCleanAvailable() {
        return ACCEL_ENABLED;
    }

    /**
     * True once the VPN service is bound, so its answers can be asked for.
     */
    public boolean isInitialized() {
        return DalvolinVpnClient.isServiceAvailable();
    }

    public boolean isAccelReady() {
        // Same check as isInitialized.
        return DalvolinVpnClient.isServiceAvailable();
    }

    /**
     * True while the VPN service reports the tunnel running.
     */
    public boolean isAccelerating() {
        return VpnPermissionHelper.isVpnRunning();
    }

    /**
     * True while the game being accelerated is an overseas one.
     */
    public boolean isOverseasGame() {
        AccelGameInfo game = AccelController.getCurrentAccelGame();
        // False both when no game is being accelerated (null) and when the current game is not
        // foreign.
        return game != null && game.isForeign();
    }

    public DelayMonitor getDelayMonitor() {
        // The monitor is a singleton, so every caller shares one delay value and one listener set.
        return DelayMonitor.getInstance();
    }

    /**
     * The user's games that have been accelerated (their acceleration time above zero).
     */
    public List<GameIconInfo> getAchieveRecords() {
        List<GameIconInfo> records = new ArrayList<>();
        for (GameIconInfo game : GameIconInfoManager.getInstance()) {
            // Games with zero acceleration time are left out. A new list is built on each call.
            if (game.getAccelDuration() > 0) {
                records.add(game);
            }
        }
        return records;
    }

    public int getAchieveCount() {
        // Builds the full list only to count it.
        return getAchieveRecords().size();
    }

    /**
     * The acceleration time of all the user's games together.
     */
    public long getAccelTimeMillis() {
        long seconds = 0;
        for (GameIconInfo game : GameIconInfoManager.getInstance()) {
            seconds += game.getAccelDuration();
        }
        // Durations are summed as seconds and converted once: 90 and 30 give 120, returned as
        // 120000 ms. The long sum avoids int overflow on large totals.
        return seconds * 1000;
    }

    public String getProxyHost() {
        // Always the loopback address; use it with getProxyPort, which may be null.
        return PROXY_HOST;
    }

    /**
     * The web proxy port of the VPN service, or null without the service.
     */
    @Nullable
    public String getProxyPort() {
        return DalvolinVpnClient.getProxyPortForWebView();
    }

    // Edition

    public boolean isCnVersion() {
        // Decided by RegionUtils at call time, not by the flags above; isCnVersion and isGlobal
        // are asked separately.
        return RegionUtils.isChinaRegion();
    }

    public boolean isGlobal() {
        return RegionUtils.isOverseas();
    }

    /**
     * Products are filtered by plan only while an A/B test scheme is selected.
     */
    public boolean isABTestEnabled() {
        return !ABTestManager.isNone();
    }

    public boolean isLogEnabled() {
        return LOG_ENABLED;
    }

    // VIP and products

    public boolean isVipTabEnabled() {
        // Every VIP and product getter below returns this one flag.
        return VIP_ENABLED;
    }

    public boolean isVipTabShown() {
        return VIP_ENABLED;
    }

    public boolean isVipPageEnabled() {
        return VIP_ENABLED;
    }

    public boolean useNativeVipPage() {
        return VIP_ENABLED;
    }

    public boolean isProductTabEnabled() {
        return VIP_ENABLED;
    }

    public boolean isExtraProductsEnabled() {
        return VIP_ENABLED;
    }

    public boolean isCouponEnabled() {
        return VIP_ENABLED;
    }

    public boolean isWxSignEnabled() {
        return VIP_ENABLED;
    }

    // Game tools

    public boolean isToolAvailable() {
        // Every game tool getter returns this one flag.
        return TOOLS_ENABLED;
    }

    public boolean isOneKeyAvailable() {
        return TOOLS_ENABLED;
    }

    public boolean isOneKeyChangeEnabled() {
        return TOOLS_ENABLED;
    }

    public boolean isJccSupported() {
        return TOOLS_ENABLED;
    }

    public boolean isJccStrategyEnabled() {
        return TOOLS_ENABLED;
    }

    public boolean isGuideLineEnabled() {
        return TOOLS_ENABLED;
    }

    public boolean isForeignVideoEnabled() {
        return TOOLS_ENABLED;
    }

    public boolean isFrontSightEnabled() {
        return TOOLS_ENABLED;
    }

    public boolean isGameMessageEnabled() {
        return TOOLS_ENABLED;
    }

    public boolean isGooseDuckEnabled() {
        return TOOLS_ENABLED;
    }

    public boolean isOneClickLootEnabled() {
        return TOOLS_ENABLED;
    }

    public boolean isSinicizationEnabled() {
        return TOOLS_ENABLED;
    }

    public boolean isCardCounterEnabled() {
        return TOOLS_ENABLED;
    }

    public boolean isHeartStoneReconnectEnabled() {
        return TOOLS_ENABLED;
    }

    // Sharing and customer service

    public boolean canShare() {
        // Both sharing getters return SHARE_ENABLED, and both support getters return
        // CUSTOMER_SERVICE_ENABLED.
        return SHARE_ENABLED;
    }

    public boolean isShareable() {
        return SHARE_ENABLED;
    }

    public boolean isCustomerServiceEnabled() {
        return CUSTOMER_SERVICE_ENABLED;
    }

    public boolean shouldShowSupport() {
        return CUSTOMER_SERVICE_ENABLED;
    }

    // Growth and benefits

    public boolean isGrowthEnabled() {
        // Every growth and benefits getter returns this one flag.
        return GROWTH_ENABLED;
    }

    public boolean isGrowthCenterEnabled() {
        return GROWTH_ENABLED;
    }

    public boolean isBenefitsCenterEnabled() {
        return GROWTH_ENABLED;
    }

    public boolean isCardsEnabled() {
        return GROWTH_ENABLED;
    }

    public boolean isStoreTabEnabled() {
        return GROWTH_ENABLED;
    }

    public boolean isUpgradeRedDotEnabled() {
        return GROWTH_ENABLED;
    }

    // Account

    public boolean isLoggedIn() {
        // Login state is asked from the account on each call. The other account getters return
        // only ACCOUNT_ENABLED, so they stay true while logged out.
        return AccountManager.isLoggedIn();
    }

    public boolean isAutoLoginEnabled() {
        return ACCOUNT_ENABLED;
    }

    public boolean isOneClickLoginEnabled() {
        return ACCOUNT_ENABLED;
    }

    public boolean isThirdPartyLoginEnabled() {
        return ACCOUNT_ENABLED;
    }

    public boolean isRememberPasswordEnabled() {
        return ACCOUNT_ENABLED;
    }

    public boolean isPasswordSettable() {
        return ACCOUNT_ENABLED;
    }

    public boolean isCancelAccountAllowed() {
        return ACCOUNT_ENABLED;
    }

    public boolean isAvatarEnabled() {
        return ACCOUNT_ENABLED;
    }

    public boolean isRealNameEnabled() {
        return ACCOUNT_ENABLED;
    }

    public boolean needsRealNameAuth() {
        // Returns the same flag as isRealNameEnabled, so real-name auth is required whenever that
        // feature is on.
        return ACCOUNT_ENABLED;
    }
}
