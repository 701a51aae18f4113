/*
 * Shows the static report instructions layout, which ActivityReport opens when its header
 * instructions text is tapped.
 */
package cn.valnetia.gamemaster.ui;

import android.os.Bundle;

import cn.valnetia.gamemaster.R;

/**
 * 报告页说明
 */
public class ActivityReportInstructions extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_instructions);
    }
}
