/*
 * Drives a three-step on-screen editor for a guide line: first two vertical lines, then one
 * horizontal line, then the upper and lower axes of an oval, with a fourth panel that asks whether
 * to delete the line. The four panels are siblings in one inflated layout. setEditStep shows one
 * of them, loads that step's seek bars from the bean and redraws the floating preview through
 * FloatWindowManager in the step's mode. Seek bar moves and the +/- buttons write ratios straight
 * into a private copy of the bean and redraw the preview. Confirming the oval step hands that copy
 * to the listener, and confirming deletion hands it null; since setGuideLineBean does not refresh
 * the bars, resetStep after it brings the new ratios on screen.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data.GuideLineBean;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc ：绘制辅助线UI控制类
 */
@SuppressLint("ViewConstructor")
public class GuideLineLineEditView extends LinearLayout {

    /**
     * Empty marker annotation with no elements and no meta-annotations, applied to currentStep and
     * to the setEditStep parameter; it enforces nothing about the values passed.
     */
    private @interface EditStepType{}

    /**
     * Receives the result of an edit: the edited bean copy when the oval step is confirmed, or
     * null when deletion is confirmed.
     */
    public interface GuideLineEditListener{
        void onGuideLineEdit(GuideLineBean guideLineBean);
    }

    /**
     * Values stored in currentStep and passed to the tutorial window. They equal
     * STEP_VERTICAL_BEGIN and STEP_HORIZONTAL_BEGIN, which lets the delete panel's cancel button
     * pass currentStep straight back to setEditStep.
     */
    private static final int STEP_VERTICAL = 0;
    private static final int STEP_HORIZONTAL = 1;

    // 编辑框步骤
    private static final int STEP_VERTICAL_BEGIN = 0;       // 开始识别纵向辅助线
    private static final int STEP_HORIZONTAL_BEGIN = 1;     // 开始识别横向辅助线
    private static final int STEP_OVAL = 2;                 // 开始识别椭圆辅助线
    /**
     * STEP_CANCEL is never stored in currentStep, so while the delete panel is open currentStep
     * still names the panel to return to.
     */
    private static final int STEP_CANCEL = 3;                   // 确认删除辅助线

    /**
     * Last editing step entered, 0 to 2; opening the delete panel leaves it unchanged so that its
     * cancel button can restore the earlier panel.
     */
    @EditStepType
    private int currentStep = STEP_VERTICAL_BEGIN;

    /**
     * Looked up once by the init methods and kept for the sync methods and listeners, which check
     * them for null before use.
     */
    private SeekBar leftVerticalSeekBar;
    private SeekBar rightVerticalSeekBar;
    private SeekBar horizontalSeekBar;
    private SeekBar highMinorAxisSeekBar;
    private SeekBar lowMinorAxisSeekBar;
    /**
     * The four sibling panels; each step in setEditStep makes one of them visible and sets the
     * other three to GONE.
     */
    private View verticalLineView;
    private View horizontalLineView;
    private View ovalLineView;
    private View cancelLineView;

    /**
     * Inflating with this as the root and attaching makes LayoutInflater return the root itself,
     * so this refers to the same object as this view.
     */
    @NonNull
    private final View rootView;

    /**
     * Private copy made in setGuideLineBean, or null. Handlers mutate it in place; it reaches
     * outside code only through showFloatWindow and the edit listener.
     */
    private GuideLineBean lineBean;

    private GuideLineEditListener editListener;

    /**
     * Inflates the panel layout into this view and wires every control. initViews ends with
     * resetStep, which runs while lineBean is still null, so the bar sync is skipped but the
     * preview call is still made.
     */
    public GuideLineLineEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.guide_line_line_edit_view, this);
        initViews();
    }

    /**
     * 设置步骤：1，2，3，4
     */
    private void setEditStep(@EditStepType int step) {
        // Each editing case records a step event, stores the step, loads the bar positions from
        // the bean, swaps the visible panel and redraws the preview. setProgress inside the sync
        // can already fire the seek bar listener and redraw; the showFloatWindow call at the end
        // redraws even when no listener fired, for example when the bar already held that value.
        switch (step) {
            case STEP_VERTICAL_BEGIN:
                trackStep("1");
                currentStep = STEP_VERTICAL;
                syncVerticalProgress();
                verticalLineView.setVisibility(VISIBLE);
                horizontalLineView.setVisibility(GONE);
                ovalLineView.setVisibility(GONE);
                cancelLineView.setVisibility(GONE);
                showFloatWindow(lineBean, GuideLineShowView.MODE_VERTICAL);
                break;
            case STEP_HORIZONTAL_BEGIN:
                trackStep("2");
                currentStep = STEP_HORIZONTAL;
                syncHorizontalProgress();
                verticalLineView.setVisibility(GONE);
                horizontalLineView.setVisibility(VISIBLE);
                ovalLineView.setVisibility(GONE);
                cancelLineView.setVisibility(GONE);
                showFloatWindow(lineBean, GuideLineShowView.MODE_VERTICAL_HORIZONTAL);
                break;
            case STEP_OVAL:              // 第三步
                trackStep("3");
                currentStep = STEP_OVAL;
                syncOvalProgress();
                verticalLineView.setVisibility(GONE);
                horizontalLineView.setVisibility(GONE);
                ovalLineView.setVisibility(VISIBLE);
                cancelLineView.setVisibility(GONE);
                showFloatWindow(lineBean, GuideLineShowView.MODE_ARC_CENTER);
                break;
            // Shows only the confirmation panel: currentStep, the bean and the preview stay as
            // they were, and no step event is recorded.
            case STEP_CANCEL:                    // 确认删除弹框
                verticalLineView.setVisibility(GONE);
                horizontalLineView.setVisibility(GONE);
                ovalLineView.setVisibility(GONE);
                cancelLineView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化纵向辅助线
     */
    private void initVerticalLineViews() {
        // One listener instance serves both bars and every button of the vertical panel; the
        // handlers read both bars each time rather than only the one that changed.
        VerticalSeekBarListener seekBarListener = new VerticalSeekBarListener();
        VerticalLineClickListener lineClickListener = new VerticalLineClickListener();
        leftVerticalSeekBar = verticalLineView.findViewById(R.id.left_vertical_line_seekbar);
        rightVerticalSeekBar = verticalLineView.findViewById(R.id.right_vertical_line_seekbar);
        leftVerticalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        rightVerticalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        TextView tutorialTv = verticalLineView.findViewById(R.id.vertical_line_tutorial);
        // Sets the underline flag as the whole flag set, replacing any paint flags the text view
        // already had.
        tutorialTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        ImageView leftReduceBtn = verticalLineView.findViewById(R.id.left_vertical_line_reduce_btn);
        ImageView leftAddBtn = verticalLineView.findViewById(R.id.left_vertical_line_add_btn);
        ImageView rightReduceBtn = verticalLineView.findViewById(R.id.right_vertical_line_reduce_btn);
        ImageView rightAddBtn = verticalLineView.findViewById(R.id.right_vertical_line_add_btn);
        TextView nextBtn = verticalLineView.findViewById(R.id.vertical_line_edit_next_btn);
        ImageView closeBtn = verticalLineView.findViewById(R.id.vertical_line_edit_close_btn);
        tutorialTv.setOnClickListener(lineClickListener);
        leftAddBtn.setOnClickListener(lineClickListener);
        leftReduceBtn.setOnClickListener(lineClickListener);
        rightAddBtn.setOnClickListener(lineClickListener);
        rightReduceBtn.setOnClickListener(lineClickListener);
        nextBtn.setOnClickListener(lineClickListener);
        closeBtn.setOnClickListener(lineClickListener);
    }

    /**
     * 初始化水平辅助线
     */
    private void initHorizontalLineViews() {
        // Same wiring for the horizontal panel; its cancel button goes back to the vertical step
        // and its close button opens the delete panel.
        HorizontalSeekBarListener seekBarListener = new HorizontalSeekBarListener();
        HorizontalLineClickListener lineClickListener = new HorizontalLineClickListener();
        TextView tutorialTv = horizontalLineView.findViewById(R.id.horizontal_line_tutorial);
        tutorialTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        horizontalSeekBar = horizontalLineView.findViewById(R.id.horizontal_line_seekbar);
        horizontalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ImageView horizontalAddBtn = horizontalLineView.findViewById(R.id.horizontal_line_add_btn);
        ImageView horizontalReduceBtn = horizontalLineView.findViewById(R.id.horizontal_line_reduce_btn);
        TextView horizontalCancelBtn = horizontalLineView.findViewById(R.id.horizontal_line_edit_cancel_btn);
        TextView horizontalEditConfirmBtn = horizontalLineView.findViewById(R.id.horizontal_line_edit_confirm_btn);
        ImageView horizontalCloseBtn = horizontalLineView.findViewById(R.id.horizontal_line_edit_close_btn);
        tutorialTv.setOnClickListener(lineClickListener);
        horizontalAddBtn.setOnClickListener(lineClickListener);
        horizontalReduceBtn.setOnClickListener(lineClickListener);
        horizontalCancelBtn.setOnClickListener(lineClickListener);
        horizontalEditConfirmBtn.setOnClickListener(lineClickListener);
        horizontalCloseBtn.setOnClickListener(lineClickListener);
    }

    /**
     * 初始化椭圆辅助线
     */
    private void initOvalLineViews() {
        // The reduce and add buttons step each oval bar by one, and confirm on this panel ends the
        // edit by calling the listener.
        OvalSeekBarListener seekBarListener = new OvalSeekBarListener();
        OvalLineClickListener lineClickListener = new OvalLineClickListener();
        TextView tutorialTv = ovalLineView.findViewById(R.id.oval_line_tutorial);
        tutorialTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        highMinorAxisSeekBar = ovalLineView.findViewById(R.id.high_minor_axis_seekbar);
        lowMinorAxisSeekBar = ovalLineView.findViewById(R.id.low_minor_axis_seekbar);
        highMinorAxisSeekBar.setOnSeekBarChangeListener(seekBarListener);
        lowMinorAxisSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ImageView highMinorAxisAddBtn = ovalLineView.findViewById(R.id.high_minor_axis_add_btn);
        ImageView highMinorAxisReduceBtn = ovalLineView.findViewById(R.id.high_minor_axis_reduce_btn);
        ImageView lowMinorAxisAddBtn = ovalLineView.findViewById(R.id.low_minor_axis_add_btn);
        ImageView lowMinorAxisReduceBtn = ovalLineView.findViewById(R.id.low_minor_axis_reduce_btn);
        TextView ovalCancelBtn = ovalLineView.findViewById(R.id.oval_line_edit_cancel_btn);
        TextView ovalConfirmBtn = ovalLineView.findViewById(R.id.oval_line_edit_confirm_btn);
        ImageView ovalCloseBtn = ovalLineView.findViewById(R.id.oval_line_edit_close_btn);
        tutorialTv.setOnClickListener(lineClickListener);
        highMinorAxisAddBtn.setOnClickListener(lineClickListener);
        highMinorAxisReduceBtn.setOnClickListener(lineClickListener);
        lowMinorAxisReduceBtn.setOnClickListener(lineClickListener);
        lowMinorAxisAddBtn.setOnClickListener(lineClickListener);
        ovalCancelBtn.setOnClickListener(lineClickListener);
        ovalConfirmBtn.setOnClickListener(lineClickListener);
        ovalCloseBtn.setOnClickListener(lineClickListener);
    }

    /**
     * 初始化是否删除辅助线按钮
     */
    private void initDeleteViews() {
        // Both delete-panel buttons share one listener that switches on the view id.
        DeleteDialogClickListener deleteDialogClickListener = new DeleteDialogClickListener();
        TextView deleteCancelBtn = cancelLineView.findViewById(R.id.line_edit_delete_cancel_btn);
        TextView deleteConfirmBtn = cancelLineView.findViewById(R.id.line_edit_delete_confirm_btn);
        deleteConfirmBtn.setOnClickListener(deleteDialogClickListener);
        deleteCancelBtn.setOnClickListener(deleteDialogClickListener);
    }

    /**
     * The panels must be found before the init methods run, because those methods search inside
     * them; resetStep comes last because it uses the seek bars those methods assign.
     */
    private void initViews() {
        verticalLineView = rootView.findViewById(R.id.layout_vertical_line_edit);
        horizontalLineView = rootView.findViewById(R.id.layout_horizontal_line_edit);
        ovalLineView = rootView.findViewById(R.id.layout_oval_line_edit);
        cancelLineView = rootView.findViewById(R.id.layout_line_edit_cancel);

        initVerticalLineViews();
        initHorizontalLineViews();
        initOvalLineViews();
        initDeleteViews();

        resetStep();
    }

    private void showFloatWindow(GuideLineBean bean, @GuideLineShowView.GuideLineMode int step) {
        // Wraps the one bean in a new list on every call. When the manager reports that the line
        // view needs showing, it is created with the application context; otherwise the existing
        // view is updated with the list and the new mode.
        final List<GuideLineBean> data = new ArrayList<>();
        data.add(bean);
        if (FloatWindowManager.getInstance().needShowMobaLineView()) {
            FloatWindowManager.getInstance().showMobaLineView(AppMain.getContext(), data, step);
        } else {
            FloatWindowManager.getInstance().updateMobaLine(data, step);
        }
    }

    private void syncHorizontalProgress() {
        if (lineBean == null) {
            return;
        }
        // Scales the stored ratio by 100 and rounds half up: a ratio of 0.426 gives 42.6 and
        // progress 43.
        float 水平线高度 = 100.0f * lineBean.getCenterYPointRatio();
        // The float widens to a double before BigDecimal sees it, so the rounding acts on that
        // exact binary value.
        int progress = new BigDecimal(水平线高度).setScale(0, RoundingMode.HALF_UP).intValue();
        horizontalSeekBar.setProgress(progress);
    }

    private void syncOvalProgress() {
        if (lineBean == null) {
            return;
        }
        // Both axis ratios scale by 100 with half-up rounding, so a ratio of 0.3 gives progress
        // 30.
        float 上层外灌注线高度 = 100.0f * lineBean.getHighMinorAxisScreenRatio();
        int highMinorAxisProgress = new BigDecimal(上层外灌注线高度).setScale(0, RoundingMode.HALF_UP).intValue();
        float 底层外灌注线高度 = 100.0f * lineBean.getLowMinorAxisScreenRatio();
        int lowMinorAxisProgress = new BigDecimal(底层外灌注线高度).setScale(0, RoundingMode.HALF_UP).intValue();
        // Both progresses are computed before either bar is set, because setting the high bar
        // fires OvalSeekBarListener, which rewrites both ratios from the bars, including the low
        // bar's old position.
        highMinorAxisSeekBar.setProgress(highMinorAxisProgress);
        lowMinorAxisSeekBar.setProgress(lowMinorAxisProgress);
    }

    private void syncVerticalProgress() {
        if (lineBean == null) {
            return;
        }
        // The left line scales by 200: a ratio of 0.25 gives progress 50.
        float 纵向左辅助线 = 200.0f * lineBean.getLongAxisLeftRatio();
        int 左辅助线 = new BigDecimal(纵向左辅助线).setScale(0, RoundingMode.HALF_UP).intValue();
        // The right line subtracts 100 after scaling: a ratio of 0.75 gives 150 minus 100,
        // progress 50.
        float 纵向右辅助线 = 200.0f * lineBean.getLongAxisRightRatio() - 100.0f;
        int 右辅助线 = new BigDecimal(纵向右辅助线).setScale(0, RoundingMode.HALF_UP).intValue();
        // Both values are computed first because setting the left bar fires
        // VerticalSeekBarListener, which rewrites the right ratio from the right bar's old
        // position; setting the right bar afterwards writes it back.
        leftVerticalSeekBar.setProgress(左辅助线);
        rightVerticalSeekBar.setProgress(右辅助线);
    }

    private class DeleteDialogClickListener implements View.OnClickListener{

        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View v) {
            // Cancel reopens the panel named by currentStep and reloads its bars from the bean.
            // Confirm reports null to the listener and leaves the panel as it is.
            switch (v.getId()){
                case R.id.line_edit_delete_cancel_btn:
                    // 显示原来的窗口
                    setEditStep(currentStep);
                    break;
                case R.id.line_edit_delete_confirm_btn:
                    // 删除辅助线
                    if (editListener != null){
                        editListener.onGuideLineEdit(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class VerticalLineClickListener implements View.OnClickListener {

        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View v) {
            // Each +/- button moves its bar by one and ignores presses that would leave 0 to
            // getMax. setProgress then fires VerticalSeekBarListener, which writes the bean and
            // redraws the preview.
            switch (v.getId()) {
                case R.id.left_vertical_line_reduce_btn:
                    if (leftVerticalSeekBar == null) {
                        return;
                    }
                    int leftReduceProgress = leftVerticalSeekBar.getProgress() - 1;
                    if (leftReduceProgress < 0) {
                        return;
                    }
                    leftVerticalSeekBar.setProgress(leftReduceProgress);
                    break;
                case R.id.left_vertical_line_add_btn:
                    if (leftVerticalSeekBar == null) {
                        return;
                    }
                    int leftAddProgress = leftVerticalSeekBar.getProgress() + 1;
                    if (leftAddProgress > leftVerticalSeekBar.getMax()) {
                        return;
                    }
                    leftVerticalSeekBar.setProgress(leftAddProgress);
                    break;
                case R.id.right_vertical_line_reduce_btn:
                    if (rightVerticalSeekBar == null) {
                        return;
                    }
                    int rightReduceProgress = rightVerticalSeekBar.getProgress() - 1;
                    if (rightReduceProgress < 0) {
                        return;
                    }
                    rightVerticalSeekBar.setProgress(rightReduceProgress);
                    break;
                case R.id.right_vertical_line_add_btn:
                    if (rightVerticalSeekBar == null) {
                        return;
                    }
                    int rightAddProgress = rightVerticalSeekBar.getProgress() + 1;
                    if (rightAddProgress > rightVerticalSeekBar.getMax()) {
                        return;
                    }
                    rightVerticalSeekBar.setProgress(rightAddProgress);
                    break;
                case R.id.vertical_line_edit_next_btn:
                    // Without both bars and a bean the press does nothing and the editor stays on
                    // the vertical step.
                    if (rightVerticalSeekBar == null || leftVerticalSeekBar == null || lineBean == null) {
                        return;
                    }
                    // Writes both ratios once more with the same MobaGuideLineUtils conversions
                    // the seek bar listener uses, then moves to the horizontal step.
                    lineBean.setLongAxisLeftRatio(MobaGuideLineUtils.toRatioOf200(leftVerticalSeekBar.getProgress()));
                    lineBean.setLongAxisRightRatio(MobaGuideLineUtils.toOffsetRatio(rightVerticalSeekBar.getProgress()));
                    setEditStep(STEP_HORIZONTAL_BEGIN);
                    break;
                case R.id.vertical_line_edit_close_btn:
                    setEditStep(STEP_CANCEL);
                    break;
                case R.id.vertical_line_tutorial:
                    // The tutorial window receives STEP_VERTICAL, which is 0, while the recorded
                    // operation event carries the string "1".
                    FloatWindowManager.getInstance().showMobaTutorialView(AppMain.getContext(), STEP_VERTICAL);
                    reportOperation("1");
                    break;
                default:
                    break;

            }
        }
    }

    private class VerticalSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (leftVerticalSeekBar == null || rightVerticalSeekBar == null || lineBean == null){
                return;
            }
            // Every bar change rewrites both ratios and redraws the floating line in mode 1. That
            // includes changes from the +/- buttons and from syncVerticalProgress. Without a
            // bean nothing is written or redrawn.
            lineBean.setLongAxisLeftRatio(MobaGuideLineUtils.toRatioOf200(leftVerticalSeekBar.getProgress()));
            lineBean.setLongAxisRightRatio(MobaGuideLineUtils.toOffsetRatio(rightVerticalSeekBar.getProgress()));
            showFloatWindow(lineBean, GuideLineShowView.MODE_VERTICAL);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private class HorizontalLineClickListener implements View.OnClickListener {

        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View v) {
            // The +/- buttons follow the vertical panel's pattern: a step of one, kept within 0 to
            // getMax, and the seek bar listener then writes the bean and redraws.
            switch (v.getId()) {
                case R.id.horizontal_line_reduce_btn:
                    if (horizontalSeekBar == null) {
                        return;
                    }
                    int reduceProgress = horizontalSeekBar.getProgress() - 1;
                    if (reduceProgress < 0) {
                        return;
                    }
                    horizontalSeekBar.setProgress(reduceProgress);
                    break;
                case R.id.horizontal_line_add_btn:
                    if (horizontalSeekBar == null) {
                        return;
                    }
                    int addProgress = horizontalSeekBar.getProgress() + 1;
                    if (addProgress > horizontalSeekBar.getMax()) {
                        return;
                    }
                    horizontalSeekBar.setProgress(addProgress);
                    break;
                case R.id.horizontal_line_edit_confirm_btn:
                    if (horizontalSeekBar == null || lineBean == null) {
                        return;
                    }
                    // Confirm divides the progress by 100 directly, so progress 42 stores 0.42,
                    // while live bar moves go through toRatioOf100.
                    lineBean.setCenterYPointRatio(horizontalSeekBar.getProgress() / 100.0f);
                    setEditStep(STEP_OVAL);
                    break;
                case R.id.horizontal_line_edit_cancel_btn:
                    // 显示上一步
                    setEditStep(STEP_VERTICAL_BEGIN);
                    break;
                case R.id.horizontal_line_edit_close_btn:
                    // Close opens the delete panel; currentStep stays 1, so cancelling there
                    // returns to this panel.
                    setEditStep(STEP_CANCEL);
                    break;
                case R.id.horizontal_line_tutorial:
                    // The tutorial gets STEP_HORIZONTAL, which is 1, and the operation event
                    // carries "2".
                    FloatWindowManager.getInstance().showMobaTutorialView(AppMain.getContext(), STEP_HORIZONTAL);
                    reportOperation("2");
                    break;
                default:
                    break;
            }
        }
    }

    private class HorizontalSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (horizontalSeekBar == null || lineBean == null){
                return;
            }
            // Redraws in mode 2. Without a bean nothing is written or redrawn.
            lineBean.setCenterYPointRatio(MobaGuideLineUtils.toRatioOf100(horizontalSeekBar.getProgress()));
            showFloatWindow(lineBean, GuideLineShowView.MODE_VERTICAL_HORIZONTAL);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
    
    private class OvalLineClickListener implements View.OnClickListener{
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.high_minor_axis_reduce_btn:
                    // A missing bar here falls through to break instead of returning, with the
                    // same effect as the other panels.
                    if (highMinorAxisSeekBar != null){
                        int reduceProgress = highMinorAxisSeekBar.getProgress() - 1;
                        if (reduceProgress < 0){
                            return;
                        }
                        highMinorAxisSeekBar.setProgress(reduceProgress);
                    }
                    break;
                case R.id.high_minor_axis_add_btn:
                    if (highMinorAxisSeekBar != null){
                        int addProgress  = highMinorAxisSeekBar.getProgress() + 1;
                        if (addProgress > highMinorAxisSeekBar.getMax()){
                            return;
                        }
                        highMinorAxisSeekBar.setProgress(addProgress);
                    }
                    break;
                case R.id.low_minor_axis_reduce_btn:
                    if (lowMinorAxisSeekBar != null){
                        int reduceProgress = lowMinorAxisSeekBar.getProgress() - 1;
                        if (reduceProgress < 0){
                            return;
                        }
                        lowMinorAxisSeekBar.setProgress(reduceProgress);
                    }
                    break;
                case R.id.low_minor_axis_add_btn:
                    if (lowMinorAxisSeekBar != null){
                        int addProgress  = lowMinorAxisSeekBar.getProgress() + 1;
                        if (addProgress > lowMinorAxisSeekBar.getMax()){
                            return;
                        }
                        lowMinorAxisSeekBar.setProgress(addProgress);
                    }
                    break;
                case R.id.oval_line_edit_confirm_btn:
                    if (highMinorAxisSeekBar == null || lowMinorAxisSeekBar == null || lineBean == null){
                        return;
                    }
                    // Progress 30 stores 0.3 on each axis. The bean then goes to the listener, but
                    // this view stays on the oval panel, so any next step is up to the listener.
                    lineBean.setHighMinorAxisScreenRatio(highMinorAxisSeekBar.getProgress() / 100.0f);
                    lineBean.setLowMinorAxisScreenRatio(lowMinorAxisSeekBar.getProgress() / 100.0f);
                    if (editListener != null){
                        editListener.onGuideLineEdit(lineBean);
                    }
                    break;
                case R.id.oval_line_edit_cancel_btn:
                    // Back returns to the horizontal step, reloading its bar from the bean, which
                    // already holds the oval ratios from live moves.
                    setEditStep(STEP_HORIZONTAL_BEGIN);
                    break;
                case R.id.oval_line_edit_close_btn:
                    setEditStep(STEP_CANCEL);
                    break;
                case R.id.oval_line_tutorial:
                    // The event is recorded before the tutorial is shown here, the reverse of the
                    // other two panels.
                    reportOperation("3");
                    FloatWindowManager.getInstance().showMobaTutorialView(AppMain.getContext(), STEP_OVAL);
                    break;
                default:
                    break;
            }
        }
    }

    private class OvalSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Rewrites both axis ratios from both bars whichever one moved, then redraws in
            // arc-center mode; without a bean nothing is written or redrawn.
            if (highMinorAxisSeekBar == null || lowMinorAxisSeekBar == null || lineBean == null){
                return;
            }
            lineBean.setHighMinorAxisScreenRatio(MobaGuideLineUtils.toRatioOf100(highMinorAxisSeekBar.getProgress()));
            lineBean.setLowMinorAxisScreenRatio(MobaGuideLineUtils.toRatioOf100(lowMinorAxisSeekBar.getProgress()));
            showFloatWindow(lineBean, GuideLineShowView.MODE_ARC_CENTER);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Records an analytics event for a tutorial link press, with the panel number as a string from
     * "1" to "3".
     */
    private void reportOperation(String step) {
        SensorsStatistic.trackEventWithProperty("app_auxiliary_line_operation", "step", step);
    }
    
    /**
     * Records an analytics event each time an editing panel is entered, including re-entry through
     * the back buttons and the delete panel's cancel.
     */
    private void trackStep(String step){
        SensorsStatistic.trackEventWithProperty("app_auxiliary_line_step", "step", step);
    }

    /**
     * Restarts at the vertical panel and reloads its bars from the current bean; calling it after
     * setGuideLineBean brings the new ratios onto the bars.
     */
    public void resetStep(){
        setEditStep(STEP_VERTICAL_BEGIN);
    }

    /**
     * Null clears the bean, after which bar moves and confirm buttons leave no bean to change.
     * Otherwise a new bean is built from the five ratios, so edits act on this copy and not on the
     * caller's object.
     */
    public void setGuideLineBean(@Nullable GuideLineBean guideLineBean){
        if (guideLineBean == null){
            lineBean = null;
            return;
        }
        this.lineBean = new GuideLineBean(guideLineBean.getLongAxisLeftRatio(),
                guideLineBean.getLongAxisRightRatio(),
                guideLineBean.getCenterYPointRatio(),
                guideLineBean.getHighMinorAxisScreenRatio(),
                guideLineBean.getLowMinorAxisScreenRatio());
    }

    /**
     * Null leaves both callbacks unreported, since the confirm handlers check for it before
     * calling.
     */
    public void setGuideLineEditListener(@Nullable GuideLineEditListener editListener){
        this.editListener = editListener;
    }
}
