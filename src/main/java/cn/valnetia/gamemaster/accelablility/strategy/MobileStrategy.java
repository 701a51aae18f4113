/*
 * Strategy chosen by ResultState when mobile bits (mask 0x03) are set but the combined mobile and
 * dual Wi-Fi strategy did not apply. It scores 60 without bit 6, 100 when Wi-Fi and cellular are
 * both good, and 80 otherwise.
 */
package cn.valnetia.gamemaster.accelablility.strategy;

import android.content.Context;

import cn.valnetia.gamemaster.accelablility.NetworkStateHelper;
import cn.valnetia.gamemaster.accelablility.view.AbilityView;

public class MobileStrategy extends AbilityStrategy {

    protected MobileStrategy(int ability) {
        super(ability);
    }

    public static MobileStrategy create(int ability) {
        // Only the low two bits are tested, so Wi-Fi or dual Wi-Fi bits alone never select this
        // strategy.
        boolean mobile = (ability & 0x03) > 0;
        if (mobile) {
            return new MobileStrategy(ability);
        }
        return null;
    }

    @Override
    protected void computeScore() {
        if (!NetworkStateHelper.hasBit6(ability)) {
            score = 60;
            return;
        }
        boolean wifi = NetworkStateHelper.isWifiGood(ability);
        boolean mobile = NetworkStateHelper.isCellularGood(ability);
        if (wifi && mobile) {
            score = 100;
        } else {
            score = 80;
        }
    }

    @Override
    protected void applyOptions(Context context, AbilityView view) {
        int infoAbility;
        if (!NetworkStateHelper.hasBit6(ability)) {
            infoAbility = 3;
            view.setScore(score);
            options.put(infoAbility, 0);
            options.put(2, 0);
            options.put(0, 0);
            view.setOptions(context, options);
            view.setMode(3);
            return;
        }
        boolean wifi = NetworkStateHelper.isWifiGood(ability);
        boolean mobile = NetworkStateHelper.isCellularGood(ability);
        // isWrong is the complement of the score-100 condition, so option 3 is 2 with mode 0 at
        // score 100, and 1 with mode 1 at score 80.
        boolean isWrong = !wifi || !mobile;
        view.setScore(score);
        options.put(3, score == 100 ? 2 : 1);
        options.put(2, 2);
        options.put(0, 2);
        view.setOptions(context, options);
        view.setMode(isWrong ? 1 : 0);
    }
}
