/*
 * Holds the H5 game settings as plain fields with defaults, and updates them one key at a time
 * through applyConfigEntry, which turns each raw string into a list, a flag, a URL or a task
 * count. Channel and package lists are parsed from comma-separated text. Most of them replace the
 * stored list, but invisible channels are appended. Task counts go to the nested
 * OfficialTaskConfig, which keeps its own defaults, and keys with no case go on to the nested
 * ShareData. The getters return the stored lists themselves, so a later entry can swap in a new
 * list object that an earlier caller does not see.
 */
package cn.valnetia.gamemaster.download.h5Game;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.ad.ShareData;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.dalvolin.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class H5GameSettings {

    static final String invisibleChannelKey = "invisible_channel";               // 这些渠道下H5游戏不可见
    @Deprecated
    static final String urlKey = "url";
    static final String h5GameUrlKey = "h5_game_url";
    static final String officialDownloadEnabledChannelKey = "official_download_enabled_channel";
    static final String startCountKey = "start_count";
    static final String accelCountKey = "accel_count";
    static final String h5StartCountKey = "h5_start_count";
    static final String overseasGamelistHideChannelKey = "overseas_gamelist_hide_channel";           // 海外游戏列表显隐的渠道
    static final String subscribeGameDownloadChannelKey = "subscribe_game_download_channel";      // 订阅游戏下载的渠道
    static final String androidDownloadControlKey = "android_download_control"; // android apk 底包内部控制下载
    static final String androidDownloadUnsupportedGameKey = "android_download_unsupported_game";
    private static final String supportChannelForUnsupportedGameKey = "support_channel_for_download_unsupported_game";
    @NonNull
    private ArrayList<String> invisibleChannels = new ArrayList<>();
    private String h5GameUrl;
    private ArrayList<String> unsupportedGameChannels = new ArrayList<>(8);
    private ArrayList<String> supportUnsupportedGameChannels = new ArrayList<>(4);
    @NonNull
    private final ShareData shareData;
    private final OfficialTaskConfig officialTaskConfig;
    private List<String> overseasHideChannels;
    private List<String> subscribeGameDownloadChannels;
    private boolean downloadControlEnabled;

    /**
     * Seeds one invisible channel, six unsupported package names and one exempt channel. An entry
     * for the package or exempt key replaces these lists, while invisible-channel entries only add
     * to the seeded one.
     */
    public H5GameSettings() {
        this.invisibleChannels.add("g_lwcpa");
        this.unsupportedGameChannels.add("com.tencent.ig");
        this.unsupportedGameChannels.add("com.rekoo.pubgm");
        this.unsupportedGameChannels.add("com.tencent.igce");
        this.unsupportedGameChannels.add("com.tencent.iglite");
        this.unsupportedGameChannels.add("com.pubg.imobile");
        this.unsupportedGameChannels.add("com.pubg.krmobile");
        this.supportUnsupportedGameChannels.add("g_kuaishouxx");

        this.shareData = new ShareData();
        this.officialTaskConfig = new OfficialTaskConfig();
        overseasHideChannels = new ArrayList<>();
        subscribeGameDownloadChannels = new ArrayList<>();
        downloadControlEnabled = false;
    }

    /**
     * Only "1", or "true" in any letter case, counts as enabled; null, "0", "yes" and anything
     * else give false.
     */
    private static boolean parseFlag(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * 从形如 xxx,yyy,zzz 的字符串中，将每个数据项分离出来，转换成 ArrayList 并返回
     */
    static ArrayList<String> parseChannelList(String value) {
        // Null and "" both give a new empty list, which clears whatever list the caller replaces
        // with it.
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        // Items are not trimmed, and String.split drops trailing empty items: "a, b," gives ["a",
        // " b"], and ",a" gives ["", "a"].
        String[] parts = value.split(",");
        return new ArrayList<>(Arrays.asList(parts));
    }

    String getH5GameUrl() {
        // Falls back to WebUrls when no URL, or an empty one, was configured, and stores that
        // value in the field. Later calls then skip the lookup until an h5_game_url entry
        // overwrites it.
        if (TextUtils.isEmpty(h5GameUrl)) {
            h5GameUrl = WebUrls.getH5GameUrl();
        }
        return h5GameUrl;
    }

    @NonNull
    public OfficialTaskConfig getOfficialTaskConfig() {
        return officialTaskConfig;
    }

    public List<String> getOverseasHideChannels() {
        return overseasHideChannels;
    }

    @NonNull
    ShareData getShareData() {
        return shareData;
    }

    @NonNull
    public ArrayList<String> getSupportUnsupportedGameChannels() {
        return supportUnsupportedGameChannels;
    }

    @NonNull
    public ArrayList<String> getUnsupportedGameChannels() {
        return unsupportedGameChannels;
    }

    /**
     * H5GameRemoteConfig passes the device channel here; it is matched against the parsed
     * subscribe channel list, which is empty by default.
     */
    boolean isSubscribeGameDownloadChannel(@NonNull String deviceId) {
        return subscribeGameDownloadChannels.contains(deviceId);
    }

    public boolean isDownloadControlEnabled() {
        return downloadControlEnabled;
    }

    /**
     * A channel is visible unless it is listed; with the defaults, only the seeded channel is
     * hidden.
     */
    boolean isChannelVisible(@NonNull String channel) {
        return !invisibleChannels.contains(channel);
    }

    void applyConfigEntry(String key, String value) {
        switch (key) {
            case h5GameUrlKey:
                h5GameUrl = value;
                break;
            case invisibleChannelKey:
                // Appends instead of replacing, so channels from each applied entry join the
                // seeded one and any earlier ones, and a repeated name can appear more than once.
                this.invisibleChannels.addAll(parseChannelList(value));
                break;
            case startCountKey:                 // 对应 officialTaskConfig
                officialTaskConfig.setStartCount(value);
                break;
            case accelCountKey:                 // 对应 officialTaskConfig
                officialTaskConfig.setAccelCount(value);
                break;
            case h5StartCountKey:                 // 对应 officialTaskConfig
                officialTaskConfig.setH5StartCount(value);
                break;
            case officialDownloadEnabledChannelKey: // 对应 officialTaskConfig
                officialTaskConfig.setTaskEnableChannels(parseChannelList(value));
                break;
            case androidDownloadUnsupportedGameKey:
                // Replaces the seeded package list, so an empty value leaves no package
                // restricted.
                unsupportedGameChannels = parseChannelList(value);
                break;
            case supportChannelForUnsupportedGameKey:
                supportUnsupportedGameChannels = parseChannelList(value);
                break;
            case overseasGamelistHideChannelKey:
                overseasHideChannels = parseChannelList(value);
                break;
            case subscribeGameDownloadChannelKey:
                subscribeGameDownloadChannels = parseChannelList(value);
                break;
            case androidDownloadControlKey:
                downloadControlEnabled = parseFlag(value);
                break;
            // Every key without a case, unknown ones included, is offered to ShareData.
            default:
                shareData.applyConfigEntry(key, value);
                break;
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "H5GameConfig{" +
                "h5GameUrl='" + h5GameUrl + '\'' +
                ", invisibleChannel=" + invisibleChannels +
                ", shareData=" + shareData +
                ", officialTaskConfig=" + officialTaskConfig +
                ", overseasHideChannel=" + overseasHideChannels +
                ", subscribeGameDownloadChannel=" + subscribeGameDownloadChannels +
                '}';
    }

    /**
     * Task settings filled from the start, accel and h5 start count entries and from the enabled
     * channel list. Each count keeps its default until a value that parses as a number arrives.
     */
    public static class OfficialTaskConfig {

        private List<String> taskEnableChannels;
        private int startCount = 2;
        private int accelCount = 3;
        private int h5StartCount = 3;

        public int getAccelCount() {
            return accelCount;
        }

        public int getH5StartCount() {
            return h5StartCount;
        }

        public int getStartCount() {
            return startCount;
        }

        public boolean isTaskEnabledForChannel() {
            // False until a channel list is set, and false for an empty list; otherwise the
            // current device channel has to be in the list.
            return taskEnableChannels != null
                    && taskEnableChannels.contains(DeviceUtils.getChannel(AppMain.getContext()));
        }

        public void setAccelCount(String value) {
            try {
                // Null or non-numeric input throws NumberFormatException, which is caught, so the
                // count stays as it was. For example, "5" sets 5, while "five" keeps the default 3
                // if nothing was set before.
                accelCount = Integer.parseInt(value);
            } catch (NumberFormatException ignore) {
                // 不处理
            }
        }

        public void setH5StartCount(String value) {
            try {
                h5StartCount = Integer.parseInt(value);
            } catch (NumberFormatException ignore) {
                // 不处理
            }
        }

        public void setTaskEnableChannels(List<String> taskEnableChannels) {
            this.taskEnableChannels = taskEnableChannels;
        }

        public void setStartCount(String value) {
            try {
                startCount = Integer.parseInt(value);
            } catch (NumberFormatException ignore) {
                // 不处理
            }
        }

        @NonNull
        @Override
        public String toString() {
            return "OfficialTaskConfig{" +
                    "taskEnableChannel=" + taskEnableChannels +
                    ", startCount=" + startCount +
                    ", accelCount=" + accelCount +
                    ", h5StartCount=" + h5StartCount +
                    '}';
        }
    }
}
