package cn.valnetia.gamemaster.ui;

import android.view.View;
import android.widget.TextView;

/**
 * One figure of the achievement page (games accelerated, seconds accelerated).
 */
class AchieveSection {

    private final TextView valueView;

    AchieveSection(View view) {
        this.valueView = (TextView) view;
    }

    void setValue(long value) {
        valueView.setText(String.valueOf(value));
    }
}
