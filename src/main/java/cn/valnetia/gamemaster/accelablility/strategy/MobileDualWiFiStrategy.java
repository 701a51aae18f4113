/*
 * Strategy for abilities with both mobile (mask 0x03) and dual Wi-Fi (mask 0x30) bits, scored from
 * bit 6 and the mid-tier, Wi-Fi and cellular checks. computeScore and applyOptions follow the same
 * branches, and applyOptions assigns score again before passing it and three options (4, 2, 0) to
 * the view.
 */
package cn.valnetia.gamemaster.accelablility.strategy;

import android.content.Context;

import cn.valnetia.gamemaster.accelablility.NetworkStateHelper;
import cn.valnetia.gamemaster.accelablility.view.AbilityView;

public class MobileDualWiFiStrategy extends AbilityStrategy {

    protected MobileDualWiFiStrategy(int ability) {
        super(ability);
    }

    public static MobileDualWiFiStrategy create(int ability) {
        boolean dualWiFi = (ability & 0x30) > 0;
        boolean mobile = (ability & 0x03) > 0;
        // Both groups are required: ability 17 (bits 0 and 4) qualifies, while 1 or 16 alone falls
        // through to MobileStrategy or DualWiFiStrategy.
        if (dualWiFi && mobile) {
            return new MobileDualWiFiStrategy(ability);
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
        boolean wifi = NetworkStateHelper.isWifiGood(ability);
        boolean mobile = NetworkStateHelper.isCellularGood(ability);
        // Dual and Wi-Fi good give 100 whatever cellular is; not dual with Wi-Fi or cellular bad
        // gives 80; the rest, dual without good Wi-Fi or not dual with both good, gives 90.
        if (dual && wifi) {
            score = 100;
        } else if (!dual && (!wifi || !mobile)) {
            score = 80;
        } else {
            score = 90;
        }
    }

    @Override
    protected void applyOptions(Context context, AbilityView view) {
        int infoAbility;
        if (!NetworkStateHelper.hasBit6(ability)) {
            infoAbility = 4;
            score = 60;
            view.setScore(score);
            options.put(infoAbility, 0);
            options.put(2, 0);
            options.put(0, 0);
            view.setOptions(context, options);
            view.setMode(3);
            return;
        }
        boolean dual = NetworkStateHelper.isMidTierFlag(ability);
        boolean wifi = NetworkStateHelper.isWifiGood(ability);
        boolean mobile = NetworkStateHelper.isCellularGood(ability);
        boolean isWrong;
        if (dual && wifi) {
            score = 100;
            isWrong = false;
        } else if (!dual && (!wifi || !mobile)) {
            score = 80;
            isWrong = true;
        } else {
            score = 90;
            isWrong = true;
        }
        view.setScore(score);
        options.put(4, score == 100 ? 2 : 1);
        options.put(2, 2);
        options.put(0, 2);
        view.setOptions(context, options);
        view.setMode(isWrong ? 1 : 0);
    }
}
