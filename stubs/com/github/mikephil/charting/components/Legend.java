// Stand-in for the MPAndroidChart library: the chart's legend (drawn by nothing here; the app turns it off).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
