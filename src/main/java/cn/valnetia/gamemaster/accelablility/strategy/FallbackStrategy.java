/*
 * Last-resort strategy built for any ability, scoring 60 without bit 6 and 100 with it, and
 * showing a single option entry with mode 1 or 0 respectively.
 */
package cn.valnetia.gamemaster.accelablility.strategy;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.accelablility.NetworkStateHelper;
import cn.valnetia.gamemaster.accelablility.view.AbilityView;

public class FallbackStrategy extends AbilityStrategy {

    protected FallbackStrategy(int ability) {
        super(ability);
    }

    @NonNull
    public static AbilityStrategy createFallback(int ability) {
        // Always returns a new object, which ResultState relies on as the end of its chain of
        // factories.
        return new FallbackStrategy(ability);
    }

    @Override
    protected void computeScore() {
        if (!NetworkStateHelper.hasBit6(ability)) {
            score = 60;
        } else {
            score = 100;
        }
    }

    @Override
    protected void applyOptions(Context context, AbilityView view) {
        int infoAbility;
        // Without bit 6 option 0 gets 0 and mode 1; with it option 0 gets 2 and mode 0.
        if (!NetworkStateHelper.hasBit6(ability)) {
            infoAbility = 0;
            view.setScore(score);
            options.put(infoAbility, 0);
            view.setOptions(context, options);
            view.setMode(1);
            return;
        }
        view.setScore(score);
        options.put(0, 2);
        view.setOptions(context, options);
        view.setMode(0);
    }
}
