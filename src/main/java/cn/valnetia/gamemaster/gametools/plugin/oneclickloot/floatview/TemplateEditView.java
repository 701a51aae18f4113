/*
 * Shows one full-size label that reads stop or start according to whether the bound loot bean is
 * active, and a tap starts or stops that bean. The label is set when a bean is bound and whenever
 * setRunningState is called; the click handler itself never relabels the button.
 */
package cn.valnetia.gamemaster.gametools.plugin.oneclickloot.floatview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.data.ClickLootBean;

/**
 * The operation panel's start/stop control for the current loot template.
 */
public class TemplateEditView extends LinearLayout {

    /**
     * Fills the whole view, so a tap anywhere on it reaches onActionClick.
     */
    private final TextView actionButton;
    @Nullable
    private ClickLootBean clickLootBean;

    public TemplateEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        actionButton = new TextView(context);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setOnClickListener(v -> onActionClick());
        addView(actionButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // No bean is bound yet, so the button starts out showing the start label.
        setRunningState(false);
    }

    public void setMyClickLootBean(@Nullable ClickLootBean bean) {
        this.clickLootBean = bean;
        // A null bean shows the start label, and taps then do nothing.
        setRunningState(bean != null && bean.isActive());
    }

    public void setRunningState(boolean running) {
        actionButton.setText(running ? R.string.loot_stop : R.string.loot_start);
    }

    private void onActionClick() {
        // Read once into a local so the null check and the start or stop call use the same bean.
        ClickLootBean bean = clickLootBean;
        if (bean == null) {
            return;
        }
        if (bean.isActive()) {
            bean.stop();
        } else {
            bean.start();
        }
    }
}
