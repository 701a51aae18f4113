/*
 * Strategy for abilities with any dual Wi-Fi bit (mask 0x30) set, scoring 60, 80 or 100 from the
 * bit-6 and mid-tier checks and filling the view's options and mode to match that score.
 */
package cn.valnetia.gamemaster.accelablility.strategy;

import android.content.Context;

import cn.valnetia.gamemaster.accelablility.NetworkStateHelper;
import cn.valnetia.gamemaster.accelablility.view.AbilityView;

public class DualWiFiStrategy extends AbilityStrategy {

    protected DualWiFiStrategy(int ability) {
        super(ability);
    }

    public static DualWiFiStrategy create(int ability) {
        // Any bit in 0x30, written by DualWiFiCheckState's shift by 4, selects this strategy;
        // ability 16 qualifies, 64 alone does not.
        boolean dualWiFi = (ability & 0x30) > 0;
        if (dualWiFi) {
            return new DualWiFiStrategy(ability);
        }
        return null;
    }

    @Override
    protected void computeScore() {
        if (!NetworkStateHelper.hasBit6(ability)) {
            score = 60;
            return;
        }
        boolean dual = NetworkStateHelper.isMidTierFlag(ability);
        if (dual) {
            score = 100;
        } else {
            score = 80;
        }
    }

    @Override
    protected void applyOptions(Context context, AbilityView view) {
        int infoAbility;
        if (!NetworkStateHelper.hasBit6(ability)) {
            infoAbility = 1;
            view.setScore(score);
            options.put(infoAbility, 0);
            options.put(0, 0);
            view.setOptions(context, options);
            view.setMode(2);
            return;
        }
        boolean dual = NetworkStateHelper.isMidTierFlag(ability);
        boolean isWrong = !dual;
        view.setScore(score);
        // Option 1 gets 2 only at score 100, which holds exactly when isMidTierFlag is true, and 1
        // otherwise; mode 1 marks the case where it is false.
        options.put(1, score == 100 ? 2 : 1);
        options.put(0, 2);
        view.setOptions(context, options);
        view.setMode(isWrong ? 1 : 0);
    }
}
