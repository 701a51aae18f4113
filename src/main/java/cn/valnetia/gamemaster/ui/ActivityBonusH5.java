/*
 * Hosts a full-screen web page titled with the bonus string, with no extra views and no custom
 * back handling.
 */
package cn.valnetia.gamemaster.ui;

import cn.valnetia.gamemaster.R;

public class ActivityBonusH5 extends ActivityWebNoActionBar {
    @Override
    protected void initViews() {

    }

    @Override
    protected int getTitleRes() {
        return R.string.bonus_title;
    }

    @Override
    protected boolean handleBackPress() {
        return false;
    }
}
