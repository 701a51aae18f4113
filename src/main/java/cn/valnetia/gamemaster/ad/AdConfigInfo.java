package cn.valnetia.gamemaster.ad;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告页（包括开屏和OS中广告页）配置信息
 */
public class AdConfigInfo {

    /**
     * 指明该配置的类型
     */
    public enum AdType {
        /**
         * OS中
         */
        AD_TYPE_OS,
        /**
         * 开屏
         */
        AD_TYPE_SPLASH,
        /**
         * Base AdConfigInfo reports this type, and image loading skips it.
         */
        AD_TYPE_TUIA,
        /**
         * 浮层广告
         */
        AD_TYPE_SUSPEND,
        /**
         * 空间公告
         */
        AD_TYPE_SPACE,
        /**
         * 用户中心广告图标
         */
        AD_TYPE_USER_CENTER_ICON,
        /**
         * 首页轮播图
         */
        AD_TYPE_BANNER,
    }

    @SerializedName("adName")
    protected String adName;
    /**
     * Display order among ads of one slot, lower first.
     */
    protected int sequence;
    /**
     * What a click opens (see AdManager2.handleAction) and its address. Not read from JSON:
     * beans that carry it declare their own.
     */
    private transient int turnType;
    private String targetUrl;
    /**
     * 指明该广告页广告内容的链接地址
     */
    private String title;
    /**
     * The ad's address: its picture for banners, its page for entries such as the bookstore.
     */
    @SerializedName("url")
    private String url;
    /**
     * Empty means no user status may see the ad, unlike visibleVersions where empty means every
     * version.
     */
    private final List<Integer> visibleStatuses = new ArrayList<>(3);
    private long startTime;
    private long endTime;

    /**
     * Holds every clientParams entry as a string, including keys that are not interpreted.
     */
    @NonNull
    private final HashMap<String, String> rawValues = new HashMap<>(1);

    /**
     * 可以展示的版本（白名单），为空时所有版本都展示
     */
    @NonNull
    private final List<String> visibleVersions = new ArrayList<>();

    private String extraParams;
    private boolean shareSwitch;

    /**
     * Flag of Open H5 in Full Screen
     */
    protected boolean openH5FullScreen;

    public void setName(String name) {
        this.adName = name;
    }

    public String getAdName() {
        return adName;
    }

    public String getName() {
        return adName;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getTurnType() {
        return turnType;
    }

    public void setTurnType(int turnType) {
        this.turnType = turnType;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    /** The main picture's address: the title for most ads (see OsAdConfigLoader). */
    public String getImageAddress() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Null or empty input keeps the current list. Otherwise the list is replaced, and entries that
     * are not integers, such as " 2", are dropped.
     */
    public void setVisibleStatuses(String[] statuses) {
        if (statuses == null || statuses.length == 0) {
            return;
        }
        synchronized (visibleStatuses) {
            if (!visibleStatuses.isEmpty()) {
                visibleStatuses.clear();
            }
            for (String s : statuses) {
                try {
                    int status = Integer.parseInt(s);
                    visibleStatuses.add(status);
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    public AdType getAdType() {
        return AdType.AD_TYPE_TUIA;
    }

    /**
     * Locks the same list as setVisibleStatuses, so a check never sees a half-filled list.
     */
    public boolean isVisibleStatus(int status) {
        synchronized (visibleStatuses) {
            if (visibleStatuses.isEmpty()) {
                return false;
            }
            for (int i = 0, size = visibleStatuses.size(); i < size; i++) {
                if (visibleStatuses.get(i) == status) {
                    return true;
                }
            }
            return false;
        }
    }

    public String getExtraParams() {
        return this.extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public boolean getShareSwitch() {
        return this.shareSwitch;
    }

    public void setShareSwitch(boolean shareSwitch) {
        this.shareSwitch = shareSwitch;
    }

    /**
     * Each value is read as a string. A JSON error stops at that key and keeps the entries already
     * read. openH5FullScreen is false unless the value is exactly "true", and versions are added
     * to the current whitelist.
     */
    public void parseJsonConfig(@NonNull String value) {
        try {
            openH5FullScreen = false; // Reset
            JSONObject jsonObject = new JSONObject(value);
            final Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String finalValue = jsonObject.getString(key);
                rawValues.put(key, finalValue);
                if ("visibleVersion".equals(key)) {
                    parseVersions(finalValue, visibleVersions);
                } else if ("openH5FullScreen".equals(key)) {
                    this.openH5FullScreen = "true".equals(finalValue);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each array item must be a string; other items fail the cast.
     */
    private void parseVersions(@NonNull String versionString, @NonNull List<String> result) throws JSONException {
        JSONArray array = new JSONArray(versionString);
        for (int i = 0, len = array.length(); i < len; i++) {
            result.add((String) array.get(i));
        }
    }

    public boolean isVisibleVersion(String versionName) {
        if (visibleVersions.isEmpty()) {
            return true;
        }
        return visibleVersions.contains(versionName);
    }

    /**
     * Visible to a user of this status (the version whitelist is checked by
     * AdManager2.isAdVisibleFor).
     */
    public boolean isAdVisible(int userStatus) {
        return isVisibleStatus(userStatus);
    }

    /**
     * Ads of this kind carry no channel list; beans that do (GameDetails.AdDetails) check it.
     */
    public boolean isFitSubChannel() {
        return true;
    }

    /**
     * An ad aimed at an A/B test group ("abTest" in clientParams) is not shown: the app cannot
     * tell its group here.
     */
    public boolean isFitAbTest() {
        return !rawValues.containsKey("abTest");
    }

    /**
     * An ad aimed at a user portrait ("portrait" in clientParams) is not shown: the app has no
     * portrait to match.
     */
    public boolean isFitPortrait() {
        return !rawValues.containsKey("portrait");
    }

    /**
     * 是否在全屏中打开h5广告页？
     */
    public boolean isOpenH5FullScreen() {
        return this.openH5FullScreen;
    }
}
