package cn.valnetia.gamemaster.ui;

import java.util.Comparator;

/**
 * The game accelerated longest first.
 */
class AchieveComparator implements Comparator<AchieveData.Item> {

    @Override
    public int compare(AchieveData.Item a, AchieveData.Item b) {
        return Long.compare(b.accelSeconds, a.accelSeconds);
    }
}
