// Stand-in for the MPAndroidChart library: the horizontal axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
