/*
 * Callback that receives a newly selected accel state along with the previous one.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

public interface ValueSelectListener {
    void onSelected(@ActivityGameDetails.AccelState int newValue, @ActivityGameDetails.AccelState int old);
}
