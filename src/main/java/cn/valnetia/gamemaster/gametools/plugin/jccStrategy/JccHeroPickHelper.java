/*
 * Holds shared hero-pick state: the pick flag, which the controller's recognition callbacks
 * toggle, and the screenshot interval for the pick page. It also checks a lineup against the
 * lineup currently in use.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccLineup;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.Result;

import com.dalvolin.common.utils.StringUtils2;

/**
 * 英雄选择阶段的状态管理类
 */
public class JccHeroPickHelper {
    public static boolean isInHeroPick = false;
    // 英雄pick页面的截图间隔
    public static volatile long pickScreenshotInterval = 2000L;

    /**
     * Returns false when either lineup is null. Otherwise it compares the two strategy ids.
     */
    public static boolean isLineupUsing(@Nullable JccLineup lineup) {
        boolean result = false;
        if (lineup != null && Result.lineupInUse != null) {
            result = StringUtils2.isEqual(lineup.getStrategyId(), Result.lineupInUse.getStrategyId());
        }
        return result;
    }

    public static void reset() {
        isInHeroPick = false;
    }
}
