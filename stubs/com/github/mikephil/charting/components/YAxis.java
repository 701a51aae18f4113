// Stand-in for the MPAndroidChart library: a vertical axis (left or right).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    /** Values grow upwards; this chart does not turn an axis over. */
    public boolean isInverted() {
        return false;
    }
}
