/*
 * Central lookup table for the six user growth levels and for privilege types. One singleton,
 * built when the class loads, fills a set of sparse arrays in init: each level maps to a growth
 * range, drawables, color resource IDs and a display name, and each privilege type maps to an
 * icon. The per-level resource and name getters send levels above 6 to the level-6 entry, and
 * other unmapped levels such as 0 or negatives to the level-1 entry. Growth values are read from
 * AccountManager and privilege data from GrowthManager's upgrade info on each call, so results
 * follow whatever those managers hold at that moment. The inner LevelInfo and PrivilegeItem
 * classes capture these lookups when they are built, and PrivilegeFilter picks growth tasks from
 * UserTaskManager by group.
 */
package cn.valnetia.gamemaster.usergrowth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.data.UserLevelData;
import cn.valnetia.gamemaster.task.UserTaskManager;

import java.util.ArrayList;
import java.util.List;

public class GrowthConfig {
    @IntRange
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    /**
     * 特权类型定义
     */
    public final static int PRIVILEGE_TYPE_1 = 1;
    public final static int PRIVILEGE_TYPE_2 = 2;
    public final static int PRIVILEGE_TYPE_3 = 3;
    public final static int PRIVILEGE_TYPE_4 = 4;
    public final static int PRIVILEGE_TYPE_5 = 5;
    public final static int PRIVILEGE_TYPE_6 = 6;
    public final static int PRIVILEGE_TYPE_7 = 7;
    public final static int PRIVILEGE_TYPE_8 = 8;
    public final static int PRIVILEGE_TYPE_9 = 9;
    /**
     * One below Integer.MAX_VALUE, so LevelInfo's getLevelMaxGrowth(..) + 1 for level 6 or any
     * unmapped level lands on Integer.MAX_VALUE instead of wrapping to a negative number.
     */
    public static final int MAX_GROWTH = Integer.MAX_VALUE - 1;
    public static final int LEVEL1_MAX_GROWTH = 99; // LV1成长值上限
    public static final int LEVEL1_MIN_GROWTH = 0; // LV1成长值下限
    public static final int LEVEL2_MAX_GROWTH = 299; // LV2成长值上限
    public static final int LEVEL3_MAX_GROWTH = 799; // LV3成长值上限
    public static final int LEVEL4_MAX_GROWTH = 2099;// LV4成长值上限
    public static final int LEVEL5_MAX_GROWTH = 4799;// LV5成长值上限
    public static final int ZERO_GROWTH = 0;

    /**
     * Created during class initialization, so the tables are filled before getInstance can return
     * it; the constructor is still public, and each extra instance builds its own copy of every
     * table.
     */
    private static final GrowthConfig INSTANCE = new GrowthConfig(); // 单例
    // 等级-最小最大成长值范围映射
    private final SparseArray<LevelRange> levelRanges = new SparseArray<LevelRange>();
    // 等级-背景图映射
    private final SparseIntArray levelBgs = new SparseIntArray();
    // 等级-左上角背景图映射
    private final SparseIntArray levelLeftTopBgs = new SparseIntArray();
    // 等级-未解锁图标
    private final SparseIntArray lockIcons = new SparseIntArray();
    // 等级-文字颜色
    private final SparseIntArray levelTextColors = new SparseIntArray();
    // 等级-透明度99颜色
    private final SparseIntArray levelColorsAlpha99 = new SparseIntArray();
    //等级-透明度e6颜色
    private final SparseIntArray levelColorsAlphaE6 = new SparseIntArray();
    //等级-默认颜色
    private final SparseIntArray levelColors = new SparseIntArray();
    //进度条背景图
    private final SparseIntArray progressBarBgs = new SparseIntArray();
    // 等级-名称映射
    private final SparseArray<String> levelNames = new SparseArray<>();
    // 等级-达到图标映射
    private final SparseIntArray reachIcons = new SparseIntArray();
    // 等级-未达到图标映射
    private final SparseIntArray unreachIcons = new SparseIntArray();
    // 特权背景图配置
    private final SparseIntArray privilegeBgs = new SparseIntArray();
    /**
     * Keyed by the PRIVILEGE_TYPE_ values, not by level; read through getPrivilegeIconRes.
     */
    private final SparseIntArray privilegeIcons = new SparseIntArray();
    /**
     * 增长历史图标的映射关系
     */
    private final SparseIntArray historyIcons = new SparseIntArray();
    /**
     * 增长等级图标的映射关系
     */
    private final SparseIntArray levelIcons = new SparseIntArray();

    /**
     * 获取单例实例
     *
     * @return 单例实例，不可空
     */
    @NonNull
    public static GrowthConfig getInstance() {
        return INSTANCE;
    }

    /**
     * 构造函数
     */
    public GrowthConfig() {
        // Field initializers have already created every empty array when the constructor body
        // runs, so init only has to fill them, and all lookups work as soon as construction ends.
        init();
    }

    public int getLevelLeftTopBgRes(int level) {
        // Levels above 6 return the level-6 drawable before the lookup; 0 or negative levels miss
        // the array and take the level-1 default. The other per-level resource getters below
        // follow this same pattern.
        if (level > 6) {
            return R.drawable.growth_level_left_top_bg_6;
        }
        return levelLeftTopBgs.get(level, R.drawable.growth_level_left_top_bg_1);
    }

    /**
     * 获取对应等级的背景图
     *
     * @param level 等级
     * @return 背景图
     */
    public int getLevelBgRes(int level) {
        if (level > 6) {
            return R.drawable.growth_level_bg_6;
        }
        return levelBgs.get(level, R.drawable.growth_level_bg_1);
    }

    /**
     * 获取层级信息
     *
     * @return 层级信息
     */
    public List<LevelInfo> getLevelInfos() {
        // All six entries, for indexes 1 to 6, get the same two inputs: the AccountManager growth
        // value, which LevelInfo compares with its index to set the current, reached and locked
        // flags, and the permanent-plus-temporary total, which feeds remainingGrowth. The list is
        // rebuilt on every call, so it reflects the account data at that moment.
        int userLevel = getGrowthValue();
        int growth = getTotalGrowth();
        List<GrowthConfig.LevelInfo> levelInfos = new ArrayList<>();
        levelInfos.add(new LevelInfo(1, userLevel, growth));
        levelInfos.add(new LevelInfo(2, userLevel, growth));
        levelInfos.add(new LevelInfo(3, userLevel, growth));
        levelInfos.add(new LevelInfo(4, userLevel, growth));
        levelInfos.add(new LevelInfo(5, userLevel, growth));
        levelInfos.add(new LevelInfo(6, userLevel, growth));
        return levelInfos;
    }

    /**
     * 获取等级图标
     *
     * @param level 等级
     * @return 图标
     */
    @DrawableRes
    public int getLevelIconRes(int level) {
        if (level > 6) {
            return R.drawable.growth_level_icon_6;
        }
        return levelIcons.get(level, R.drawable.growth_level_icon_1);
    }

    /**
     * 获取等级颜色
     *
     * @param level 等级
     * @return 不透明颜色值
     */
    public int getLevelColor(int level) {
        // Returns a color resource ID rather than a resolved color, so callers still resolve it
        // through a Context; the same holds for the other color getters.
        if (level > 6) {
            return R.color.color_5F2C79;
        }
        return levelColors.get(level, R.color.color_2C796A);
    }

    public int getLockIconRes(int level) {
        if (level > 6) {
            return R.drawable.growth_level_lock_icon_6;
        }
        // Levels 1 and 2 share one lock icon in init, so the default for unmapped levels is that
        // same drawable.
        return lockIcons.get(level, R.drawable.growth_level_lock_icon_2);
    }

    public int getLevelColorAlpha99(int level) {
        if (level > 6) {
            return R.color.color_99792C2C;
        }
        return levelColorsAlpha99.get(level, R.color.color_992C796A);
    }

    /**
     * 获取进度条背景图、
     *
     * @param level 等级
     * @return 进度条背景图
     */
    public int getProgressBarBgRes(int level) {
        if (level > 6) {
            // Levels 5 and 6 share the fifth progress bar drawable in init, and levels above 6 get
            // it too.
            return R.drawable.progress_bar_growth_value_bg_5;
        }
        return progressBarBgs.get(level, R.drawable.progress_bar_growth_value_bg_1);
    }

    /**
     * 获取等级颜色，带透明度
     *
     * @param level 等级
     * @return 半透明颜色值
     */
    public int getLevelColorAlphaE6(int level) {
        if (level > 6) {
            return R.color.color_E65F2C79;
        }
        return levelColorsAlphaE6.get(level, R.color.color_E62C796A);
    }

    public int getLevelTextColor(int level) {
        if (level > 6) {
            return R.color.color_CC792C2C;
        }
        return levelTextColors.get(level, R.color.color_CC2C796A);
    }

    public int getHistoryIconRes(int level) {
        if (level > 6) {
            return R.drawable.growth_history_icon_6;
        }
        return historyIcons.get(level, R.drawable.growth_history_icon_1);
    }

    public String getLevelName(int level) {
        // Names come from the table as well, so level 0 or a negative level reads LV1 and anything
        // above 6 reads LV6.
        if (level > 6) {
            return "LV6";
        }
        return levelNames.get(level, "LV1");
    }

    /**
     * 获取等级最大成长值
     *
     * @param level 等级
     * @return 该等级最大成长值
     */
    public int getLevelMaxGrowth(int level) {
        // Unlike the resource getters, an unmapped level (0, 7, negatives) gets MAX_GROWTH here;
        // level 3 gives 799, level 7 gives Integer.MAX_VALUE - 1.
        return levelRanges.get(level) != null ? levelRanges.get(level).maxGrowth : MAX_GROWTH;
    }

    /**
     * 获取等级最小成长值
     *
     * @param level 等级
     * @return 该等级最小成长值
     */
    public int getLevelMinGrowth(int level) {
        // Unmapped levels give 0; level 2 gives LEVEL1_MAX_GROWTH + 1 = 100.
        return levelRanges.get(level) != null ? levelRanges.get(level).minGrowth : 0;
    }

    /**
     * 获取特权背景图
     *
     * @param level 等级
     * @return 特权背景
     */
    public int getPrivilegeBgRes(int level) {
        if (level > 6) {
            return R.drawable.growth_privilege_bg_6;
        }
        return privilegeBgs.get(level, R.drawable.growth_privilege_bg_1);
    }

    /**
     * 获取特权数量
     *
     * @param level 等级
     * @return 特权数量
     */
    public int getPrivilegeCount(int level) {
        // Returns -1 when GrowthManager has no upgrade info or no privilege list, so callers can
        // tell missing data apart from a real 0. Only privileges whose unlock level equals the
        // argument exactly are counted: unlock levels [2, 2, 3] give 2 for level 2, 1 for level 3
        // and 0 for level 4.
        GrowthUpgradeInfo growthUpgradeInfo = GrowthManager.getInstance().getUpgradeInfo();
        if (growthUpgradeInfo == null) {
            return -1;
        }
        List<PrivilegeInfo> infos = growthUpgradeInfo.getPrivileges();
        if (infos == null) {
            return -1;
        }
        int count = 0;
        for (PrivilegeInfo info : infos) {
            if (level == info.getUnlockLevel()) {
                count++;
            }
        }

        return count;
    }

    /**
     * 获取特权列表
     *
     * @param level 等级
     * @return 特权列表
     */
    public List<PrivilegeItem> getPrivilegeItems(int level) {
        // Returns an empty list, never null, when data is missing. Every privilege gets an item,
        // whatever its unlock level, in the list's own order; the level argument only sets each
        // item's background, subtitle and locked state.
        List<PrivilegeItem> privilegeItems = new ArrayList<>();
        GrowthUpgradeInfo growthUpgradeInfo = GrowthManager.getInstance().getUpgradeInfo();
        if (growthUpgradeInfo == null) {
            return privilegeItems;
        }
        List<PrivilegeInfo> infos = growthUpgradeInfo.getPrivileges();
        if (infos == null || infos.size() == 0) {
            return privilegeItems;
        }
        for (PrivilegeInfo info : infos) {
            int privilegeType  = info.getPrivilegeType();
            PrivilegeItem privilegeItem = new PrivilegeItem(privilegeType, level, info);
            privilegeItems.add(privilegeItem);
        }
        return privilegeItems;
    }

    /**
     * 获取特权描述
     *
     * @param level 等级
     * @return 特权描述
     */
    @SuppressLint("StringFormatInvalid")
    public String getPrivilegeDesc(int level) {
        // Returns an empty string for levels above 6 and for counts of 0 or -1. Otherwise the
        // count is passed as the single format argument to the resource string, read through
        // AppMain's Context.
        if (level > 6) {
            return "";
        }
        int count = getPrivilegeCount(level);
        if (count <= 0) {
            return "";
        }
        Context context = AppMain.getContext();
        Resources resources = context.getResources();
        String desc = resources.getString(R.string.growth_center_privilege_desc);
        return String.format(desc, count);
    }

    @DrawableRes
    public int getPrivilegeIconRes(int privilegeType) {
        // Unknown privilege types fall back to the default icon, which is the same drawable init
        // stores for type 9.
        return privilegeIcons.get(privilegeType, R.drawable.growth_privilege_default_icon);
    }

    /**
     * 获取达到图标
     *
     * @param level 等级
     * @return 达到图标
     */
    public int getReachIconRes(int level) {
        if (level > 6) {
            return R.drawable.growth_level_reach_icon_6;
        }
        return reachIcons.get(level, R.drawable.growth_level_reach_icon_1);
    }

    @NonNull
    public List<UserTaskManager.TaskRecord> getPrivilegeList(int type) {
        return PrivilegeFilter.getPrivilegesByType(type);
    }

    /**
     * 获取未达到图标
     *
     * @param level 等级
     * @return 未达到图标
     */
    public int getUnreachIconRes(int level) {
        if (level > 6) {
            return R.drawable.growth_level_unreach_icon_6;
        }
        return unreachIcons.get(level, R.drawable.growth_level_unreach_icon_2);
    }

    /**
     * 获取用户当前成长值
     *
     * @return 当前成长值
     */
    public int getGrowthValue() {
        // Read from AccountManager on every call; nothing is cached in this class.
        return AccountManager.getInstance().getGrowthValue();
    }

    /**
     * 获取用户成长值总量
     *
     * @return 成长值总量
     */
    public int getTotalGrowth() {
        // Returns 0 when the account has no level data; otherwise the permanent and temporary
        // parts are added, e.g. 300 + 45 = 345.
        UserLevelData userLevelData = AccountManager.getInstance().getUserLevel();
        if (userLevelData == null) {
            return 0;
        }
        return userLevelData.getPermanentGrowthValue() + userLevelData.getTemporaryGrowthValue();
    }

    /**
     * 判断用户是否已解锁指定类型的特权
     *
     * @param level 特权类型
     * @return 用户是否已解锁该特权
     */
    public boolean isLevelReached(int level) {
        // With no upgrade info or no privilege list, only arguments 2 and 3 can return true, and
        // only while the VIP check passes and the growth value is at least 2. With a list, any
        // privilege whose type equals the argument and whose unlock level is at most the growth
        // value returns true: type 4 unlocking at 3 gives true with a growth value of 5 and false
        // with 2.
        int growth = getGrowthValue();
        GrowthUpgradeInfo info = GrowthManager.getInstance().getUpgradeInfo();
        if (info == null || info.getPrivileges() == null) {
            if (level == LEVEL_2 || level == LEVEL_3) {
                return UserAuthManager.isVipValid() && growth >= LEVEL_2;
            }
        } else {
            for (PrivilegeInfo privilege : info.getPrivileges()) {
                if (level == privilege.getPrivilegeType() && growth >= privilege.getUnlockLevel()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void init() {
        // Locals alias the final fields. The tables are filled only here, and nothing in this
        // class writes to them afterwards.
        SparseIntArray historyIcons = this.historyIcons;
        SparseArray<LevelRange> levelRanges = this.levelRanges;
        SparseIntArray levelBgs = this.levelBgs;
        SparseIntArray levelIcons = this.levelIcons;
        SparseIntArray levelTextColor = this.levelTextColors;
        SparseIntArray levelColor99 = this.levelColorsAlpha99;
        SparseIntArray levelColorE6 = this.levelColorsAlphaE6;
        SparseIntArray levelColors = this.levelColors;
        SparseIntArray progressBarBgs = this.progressBarBgs;
        SparseArray<String> levelNames = this.levelNames;
        SparseIntArray reachIcons = this.reachIcons;
        SparseIntArray unreachIcons = this.unreachIcons;
        SparseIntArray privilegeBgs = this.privilegeBgs;
        SparseIntArray privilegeIcons = this.privilegeIcons;
        SparseIntArray lockIcons = this.lockIcons;
        SparseIntArray levelLeftTopBgs = this.levelLeftTopBgs;
        // Each range starts one above the previous level's cap, giving 0–99, 100–299, 300–799,
        // 800–2099, 2100–4799 and 4800 up to MAX_GROWTH with no gaps or overlaps; a value of 350,
        // for example, falls in the LV3 range.
        levelRanges.put(LEVEL_1, new LevelRange(ZERO_GROWTH, LEVEL1_MAX_GROWTH));
        levelRanges.put(LEVEL_2, new LevelRange(LEVEL1_MAX_GROWTH + 1, LEVEL2_MAX_GROWTH));
        levelRanges.put(LEVEL_3, new LevelRange(LEVEL2_MAX_GROWTH + 1, LEVEL3_MAX_GROWTH));
        levelRanges.put(LEVEL_4, new LevelRange(LEVEL3_MAX_GROWTH + 1, LEVEL4_MAX_GROWTH));
        levelRanges.put(LEVEL_5, new LevelRange(LEVEL4_MAX_GROWTH + 1, LEVEL5_MAX_GROWTH));
        levelRanges.put(LEVEL_6, new LevelRange(LEVEL5_MAX_GROWTH + 1, MAX_GROWTH));
        levelBgs.put(LEVEL_1, R.drawable.growth_level_bg_1);
        levelBgs.put(LEVEL_2, R.drawable.growth_level_bg_2);
        levelBgs.put(LEVEL_3, R.drawable.growth_level_bg_3);
        levelBgs.put(LEVEL_4, R.drawable.growth_level_bg_4);
        levelBgs.put(LEVEL_5, R.drawable.growth_level_bg_5);
        levelBgs.put(LEVEL_6, R.drawable.growth_level_bg_6);

        levelLeftTopBgs.put(LEVEL_1, R.drawable.growth_level_left_top_bg_1);
        levelLeftTopBgs.put(LEVEL_2, R.drawable.growth_level_left_top_bg_2);
        levelLeftTopBgs.put(LEVEL_3, R.drawable.growth_level_left_top_bg_3);
        levelLeftTopBgs.put(LEVEL_4, R.drawable.growth_level_left_top_bg_4);
        levelLeftTopBgs.put(LEVEL_5, R.drawable.growth_level_left_top_bg_5);
        levelLeftTopBgs.put(LEVEL_6, R.drawable.growth_level_left_top_bg_6);

        lockIcons.put(LEVEL_1, R.drawable.growth_level_lock_icon_2);
        lockIcons.put(LEVEL_2, R.drawable.growth_level_lock_icon_2);
        lockIcons.put(LEVEL_3, R.drawable.growth_level_lock_icon_3);
        lockIcons.put(LEVEL_4, R.drawable.growth_level_lock_icon_4);
        lockIcons.put(LEVEL_5, R.drawable.growth_level_lock_icon_5);
        lockIcons.put(LEVEL_6, R.drawable.growth_level_lock_icon_6);

        levelTextColor.put(LEVEL_1, R.color.color_CC2C796A);
        levelTextColor.put(LEVEL_2, R.color.color_CC2C6D79);
        levelTextColor.put(LEVEL_3, R.color.color_CC796F2C);
        levelTextColor.put(LEVEL_4, R.color.color_CC79572C);
        levelTextColor.put(LEVEL_5, R.color.color_CC792C2C);
        levelTextColor.put(LEVEL_6, R.color.color_CC792C2C);

        levelColor99.put(LEVEL_1, R.color.color_992C796A);
        levelColor99.put(LEVEL_2, R.color.color_992C6D79);
        levelColor99.put(LEVEL_3, R.color.color_99796F2C);
        levelColor99.put(LEVEL_4, R.color.color_9979572C);
        levelColor99.put(LEVEL_5, R.color.color_99792C2C);
        levelColor99.put(LEVEL_6, R.color.color_99792C2C);

        levelColorE6.put(LEVEL_1, R.color.color_E62C796A);
        levelColorE6.put(LEVEL_2, R.color.color_E62C6D79);
        levelColorE6.put(LEVEL_3, R.color.color_E6796F2C);
        levelColorE6.put(LEVEL_4, R.color.color_E679572C);
        levelColorE6.put(LEVEL_5, R.color.color_E6792C2C);
        levelColorE6.put(LEVEL_6, R.color.color_E65F2C79);

        levelColors.put(LEVEL_1, R.color.color_2C796A);
        levelColors.put(LEVEL_2, R.color.color_2C6D79);
        levelColors.put(LEVEL_3, R.color.color_796F2C);
        levelColors.put(LEVEL_4, R.color.color_79572C);
        levelColors.put(LEVEL_5, R.color.color_792C2C);
        levelColors.put(LEVEL_6, R.color.color_5F2C79);

        progressBarBgs.put(LEVEL_1, R.drawable.progress_bar_growth_value_bg_1);
        progressBarBgs.put(LEVEL_2, R.drawable.progress_bar_growth_value_bg_2);
        progressBarBgs.put(LEVEL_3, R.drawable.progress_bar_growth_value_bg_3);
        progressBarBgs.put(LEVEL_4, R.drawable.progress_bar_growth_value_bg_4);
        progressBarBgs.put(LEVEL_5, R.drawable.progress_bar_growth_value_bg_5);
        progressBarBgs.put(LEVEL_6, R.drawable.progress_bar_growth_value_bg_5);

        reachIcons.put(LEVEL_1, R.drawable.growth_level_reach_icon_1);
        reachIcons.put(LEVEL_2, R.drawable.growth_level_reach_icon_2);
        reachIcons.put(LEVEL_3, R.drawable.growth_level_reach_icon_3);
        reachIcons.put(LEVEL_4, R.drawable.growth_level_reach_icon_4);
        reachIcons.put(LEVEL_5, R.drawable.growth_level_reach_icon_5);
        reachIcons.put(LEVEL_6, R.drawable.growth_level_reach_icon_6);

        unreachIcons.put(LEVEL_1, R.drawable.growth_level_unreach_icon_2);
        unreachIcons.put(LEVEL_2, R.drawable.growth_level_unreach_icon_2);
        unreachIcons.put(LEVEL_3, R.drawable.growth_level_unreach_icon_3);
        unreachIcons.put(LEVEL_4, R.drawable.growth_level_unreach_icon_4);
        unreachIcons.put(LEVEL_5, R.drawable.growth_level_unreach_icon_5);
        unreachIcons.put(LEVEL_6, R.drawable.growth_level_unreach_icon_6);

        levelNames.put(LEVEL_1, "LV1");
        levelNames.put(LEVEL_2, "LV2");
        levelNames.put(LEVEL_3, "LV3");
        levelNames.put(LEVEL_4, "LV4");
        levelNames.put(LEVEL_5, "LV5");
        levelNames.put(LEVEL_6, "LV6");

        privilegeBgs.put(LEVEL_1, R.drawable.growth_privilege_bg_1);
        privilegeBgs.put(LEVEL_2, R.drawable.growth_privilege_bg_2);
        privilegeBgs.put(LEVEL_3, R.drawable.growth_privilege_bg_3);
        privilegeBgs.put(LEVEL_4, R.drawable.growth_privilege_bg_4);
        privilegeBgs.put(LEVEL_5, R.drawable.growth_privilege_bg_5);
        privilegeBgs.put(LEVEL_6, R.drawable.growth_privilege_bg_6);

        // This table is keyed by privilege type rather than level; types outside 1 to 9 take the
        // default in getPrivilegeIconRes.
        privilegeIcons.put(PRIVILEGE_TYPE_1, R.drawable.growth_privilege_free_vip_icon); //免费加速

        privilegeIcons.put(PRIVILEGE_TYPE_2, R.drawable.growth_privilege_net_diagnose_icon); // 网络诊断

        privilegeIcons.put(PRIVILEGE_TYPE_3, R.drawable.growth_privilege_one_key_icon); // 一键加速

        privilegeIcons.put(PRIVILEGE_TYPE_4, R.drawable.growth_privilege_vip_time_icon); // 时长奖励

        privilegeIcons.put(PRIVILEGE_TYPE_5, R.drawable.growth_privilege_service_icon); // 贴心服务

        privilegeIcons.put(PRIVILEGE_TYPE_6, R.drawable.growth_privilege_coupon_icon); // 优惠券奖励

        privilegeIcons.put(PRIVILEGE_TYPE_7, R.drawable.growth_privilege_vip_buy_icon); // 会员折扣

        privilegeIcons.put(PRIVILEGE_TYPE_8, R.drawable.growth_privilege_qulification_icon); // 参与资格

        privilegeIcons.put(PRIVILEGE_TYPE_9, R.drawable.growth_privilege_default_icon); // 默认特权

        historyIcons.put(LEVEL_1, R.drawable.growth_history_icon_1);
        historyIcons.put(LEVEL_2, R.drawable.growth_history_icon_2);
        historyIcons.put(LEVEL_3, R.drawable.growth_history_icon_3);
        historyIcons.put(LEVEL_4, R.drawable.growth_history_icon_4);
        historyIcons.put(LEVEL_5, R.drawable.growth_history_icon_5);
        historyIcons.put(LEVEL_6, R.drawable.growth_history_icon_6);

        levelIcons.put(LEVEL_1, R.drawable.growth_level_icon_1);
        levelIcons.put(LEVEL_2, R.drawable.growth_level_icon_2);
        levelIcons.put(LEVEL_3, R.drawable.growth_level_icon_3);
        levelIcons.put(LEVEL_4, R.drawable.growth_level_icon_4);
        levelIcons.put(LEVEL_5, R.drawable.growth_level_icon_5);
        levelIcons.put(LEVEL_6, R.drawable.growth_level_icon_6);
    }

    /**
     * 等级成长值范围
     */
    static class LevelRange {
        /**
         * Inclusive bounds, set once by the constructor; getLevelMinGrowth and getLevelMaxGrowth
         * read them directly.
         */
        int minGrowth;
        int maxGrowth;

        LevelRange(int minGrowth, int maxGrowth) {
            this.minGrowth = minGrowth;
            this.maxGrowth = maxGrowth;
        }
    }

    /**
     * A non-static inner class, so initialize and setLevel call the enclosing GrowthConfig's
     * lookups; getPrivilegeItems creates one per privilege.
     */
    public class PrivilegeItem {

        @DrawableRes
        private int bgRes;

        @DrawableRes
        private int iconRes;
        private int level;
        private int unlockLevel;
        private String levelName;
        private String title;
        private String subTitle;
        private boolean isLocked;
        private final PrivilegeInfo privilege;
        private final int privilegeType;


        PrivilegeItem(int privilegeType, @NonNull int level, PrivilegeInfo privilegeInfo) {
            this.level = level;
            this.privilegeType = privilegeType;
            this.privilege = privilegeInfo;
            initialize();
        }

        /**
         * The privilege must not be null, since its unlock level and title are read without a
         * check. The level name comes from the unlock level, while the background and subtitle
         * come from the level being viewed. subTitle stays null when levelPrivileges is absent or
         * has no entry for that level.
         */
        private void initialize() {
            iconRes = getPrivilegeIconRes(privilegeType);
            bgRes = getPrivilegeBgRes(level);
            unlockLevel = privilege.getUnlockLevel();
            levelName = GrowthConfig.this.getLevelName(unlockLevel);
            title = privilege.getTitle();
            if (null != privilege.levelPrivileges) {
                // The map has Integer keys, so the int level is boxed before the lookup.
                PrivilegeInfo.LevelPrivilege levelPrivilege = privilege.levelPrivileges.get(level);
                if (null != levelPrivilege) {
                    this.subTitle = levelPrivilege.getSubTitle();
                }
            }
            // Locked while the viewed level is below the unlock level: viewing level 2 with unlock
            // level 3 is locked, viewing level 3 is not.
            isLocked = level < unlockLevel;
        }


        public int getLevel() {
            return level;
        }

        public int getBgRes() {
            return bgRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getPrivilegeType() {
            return privilegeType;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public String getLevelName() {
            return levelName;
        }

        public int getUnlockLevel() {
            return unlockLevel;
        }

        public boolean isLocked() {
            return isLocked;
        }

        public void setLevel(int level) {
            // Only the lock flag and background follow the new level; iconRes, title, levelName
            // and subTitle keep their constructor values.
            this.level = level;
            this.isLocked = this.level < this.unlockLevel;
            this.bgRes = getPrivilegeBgRes(level);
        }

    }

    /**
     * Returns the growth tasks of the tab's group (1 daily, 2 one-off, 3 multi-day). It never
     * returns null, and the list is empty when there are no tasks.
     */
    public static class PrivilegeFilter {
        @NonNull
        public static List<UserTaskManager.TaskRecord> getPrivilegesByType(int type) {
            // Reads the task list from UserTaskManager on each call. Matching records keep their
            // source order and are added as the same objects, not copies.
            List<UserTaskManager.TaskRecord> records = UserTaskManager.getInstance().getGrowthTasks();
            List<UserTaskManager.TaskRecord> result = new ArrayList<>();
            if (records == null || records.size() == 0) {
                return result;
            }
            for (UserTaskManager.TaskRecord record : records) {
                if (type == record.group) {
                    result.add(record);
                }
            }
            return result;
        }
    }

    /**
     * Holds one level's display data, built by getLevelInfos. It is non-static so initialize can
     * read the enclosing tables, and it has no setters, so its values do not change after
     * construction.
     */
    public class LevelInfo {
        private final int index;
        private final int userLevel;
        private final int growthValue;
        @DrawableRes
        private int levelBgRes;
        @DrawableRes
        private int levelLeftTopBgRes;
        private int minGrowth;
        private int maxGrowth;
        private int level;
        private int remainingGrowth;
        @DrawableRes
        private int lockIconRes;
        @DrawableRes
        private int reachIconRes;
        @DrawableRes
        private int unreachIconRes;
        @DrawableRes
        private int textColor;
        @DrawableRes
        private int colorAlpha99;
        @DrawableRes
        private int colorAlphaE6;
        @DrawableRes
        private int color;
        @DrawableRes
        private int progressBarBgRes;
        private boolean isCurrent;
        private boolean isReached;
        private boolean isLocked;
        private String levelName;

        public LevelInfo(int index, int userLevel, int growthValue) {
            this.index = index;
            this.userLevel = userLevel;
            this.growthValue = growthValue;
            initialize();
        }

        private void initialize() {
            // level, stored as index + 1, is used only for levelName and getLevel; every lookup
            // after it is keyed by index.
            level = index + 1;
            // The index's range cap plus 1, minus the total growth: index 3 with a total of 250
            // gives 799 + 1 - 250 = 550. A total past the cap gives a negative number, e.g. index
            // 1 with 250 gives -150.
            this.remainingGrowth = getLevelMaxGrowth(this.index) + 1 - this.growthValue;
            levelName = GrowthConfig.this.getLevelName(this.level);
            minGrowth = getLevelMinGrowth(index);
            maxGrowth = getLevelMaxGrowth(index);
            this.levelBgRes = GrowthConfig.this.getLevelBgRes(index);
            levelLeftTopBgRes = GrowthConfig.this.getLevelLeftTopBgRes(index);
            lockIconRes = GrowthConfig.this.getLockIconRes(index);
            textColor = getLevelTextColor(index);
            colorAlpha99 = getLevelColorAlpha99(index);
            colorAlphaE6 = getLevelColorAlphaE6(index);
            color = getLevelColor(index);
            reachIconRes = GrowthConfig.this.getReachIconRes(index);
            unreachIconRes = GrowthConfig.this.getUnreachIconRes(index);
            progressBarBgRes = GrowthConfig.this.getProgressBarBgRes(index);
            // The three flags compare userLevel with index: for userLevel 3, indexes 1 and 2 are
            // reached, 3 is current and 4 to 6 are locked. At LEVEL_6 every index counts as
            // reached and none as current.
            isCurrent = this.userLevel == this.index && this.userLevel != LEVEL_6;
            isReached = this.userLevel > this.index || this.userLevel == LEVEL_6;
            isLocked = this.userLevel < this.index;
        }

        public int getRemainingGrowth() {
            return remainingGrowth;
        }

        public int getLevelBgRes() {
            return levelBgRes;
        }

        public int getLevelLeftTopBgRes() {
            return levelLeftTopBgRes;
        }

        public int getIndex() {
            return index;
        }

        public int getMaxGrowth() {
            return maxGrowth;
        }

        public int getMinGrowth() {
            return minGrowth;
        }

        public int getColor() {
            return color;
        }

        public int getLockIconRes() {
            return lockIconRes;
        }

        public int getColorAlpha99() {
            return colorAlpha99;
        }

        public String getLevelName() {
            return levelName;
        }

        public int getLevel() {
            return level;
        }

        public int getProgressBarBgRes() {
            return progressBarBgRes;
        }

        public int getReachIconRes() {
            return reachIconRes;
        }

        public int getUnreachIconRes() {
            return unreachIconRes;
        }

        public int getColorAlphaE6() {
            return colorAlphaE6;
        }

        public int getUserLevel() {
            return userLevel;
        }

        public int getGrowthValue() {
            return growthValue;
        }

        public int getTextColor() {
            return textColor;
        }

        public boolean isLocked() {
            return isLocked;
        }

        public boolean isReached() {
            return isReached;
        }

        public boolean isCurrent() {
            return isCurrent;
        }

    }
}
