package cn.valnetia.gamemaster.ui.adapter;

import cn.valnetia.gamemaster.ui.AchieveData;

/**
 * The row that stands for games counted but not listed.
 */
public class AchieveItemFactory {

    public static AchieveData.Item create(int gameCount) {
        return new AchieveData.Item(null, 0, gameCount);
    }
}
