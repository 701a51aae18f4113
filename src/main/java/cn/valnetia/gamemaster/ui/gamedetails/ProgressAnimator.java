package cn.valnetia.gamemaster.ui.gamedetails;

public interface ProgressAnimator {

    /**
     * 开始执行动画
     *
     * @param from     起始值
     * @param to       终点值
     * @param duration 动画持续时间
     */
    void animate(float from, float to, long duration);
    void setOnEndListener(OnEndListener endListener);
    /**
     * Callback with no arguments, registered through setOnEndListener.
     */
    interface OnEndListener {
        void onEnd();
    }
}
