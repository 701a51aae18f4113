/*
 * Base for the strategies chosen from the ability bit field: the constructor stores the field and
 * derives a score, and createView builds a detail or placeholder view and then lets the subclass
 * fill it with score, options and mode.
 */
package cn.valnetia.gamemaster.accelablility.strategy;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.accelablility.view.AbilityDetailView;
import cn.valnetia.gamemaster.accelablility.view.AbilityPlaceholderView;
import cn.valnetia.gamemaster.accelablility.view.AbilityView;

import java.util.LinkedHashMap;

public abstract class AbilityStrategy {

    public static final int TYPE_FULL = 0;
    public static final int TYPE_SIMPLE = 1;
    /**
     * Insertion-ordered, so the order of put calls in applyOptions is the order in which the
     * entries are iterated.
     */
    protected final LinkedHashMap<Integer, Integer> options = new LinkedHashMap<>(4);
    protected final int ability;
    protected int score;

    public AbilityStrategy(int ability) {
        this.ability = ability;
        // Called from the constructor, so subclass overrides run before their own field
        // initializers and should rely only on ability and score.
        computeScore();
    }

    public AbilityView createView(Context context, int type, View parent, @Nullable AbilityView.AbilityViewListener listener) {
        AbilityView view;
        switch (type) {
            case TYPE_FULL:
                view = new AbilityDetailView(context, parent, listener);
                break;
            case TYPE_SIMPLE:
            default:
                view = new AbilityPlaceholderView(context, parent);
                break;
        }
        applyOptions(context, view);
        return view;
    }

    public int getAbility() {
        return ability;
    }

    public int getScore() {
        return score;
    }

    protected abstract void computeScore();

    protected abstract void applyOptions(Context context, AbilityView view);
}
