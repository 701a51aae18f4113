/*
 * Static screen that sets its title and layout in onCreate and reports a cleanup-read statistic
 * event each time it is created.
 */
package cn.valnetia.gamemaster.ui;

import android.os.Bundle;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.Statistic;

public class ActivityPreventClean extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitleText(R.string.settings_clean_title);
        setContentView(R.layout.activity_clean);
        Statistic.reportEvent(this, Statistic.Event.MESSAGE_READ_CLEANUP);
    }
}
