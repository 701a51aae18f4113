/*
 * Bottom rating dialog in which the user taps one of five stars, must pick a reason for fewer than
 * five, and then submits. Submitting sends analytics events that carry the source, score, a
 * usage-duration bucket, the accel mode and a VIP tag. showQuestionnaire builds the dialog, stores
 * the activity in a static weak reference, and shows it as non-cancelable. Star taps go through
 * ButtonClickListener to showScore, which updates the stars, the description, the reason section
 * and the submit state. A reason choice sets reasonIndex and enables submit. submit then splits
 * two ways: five stars gets a thanks toast, while one to four stars sends the reason event, marks
 * the score as submitted in settings and opens GiftCouponDialog.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityAccelMode;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.data.Constants;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class QuestionnaireDialog extends BaseDialog {

    private static final int STAR_1 = 1;
    private static final int STAR_2 = 2;
    private static final int STAR_3 = 3;
    private static final int STAR_4 = 4;
    private static final int STAR_5 = 5;
    /**
     * Indexed by score minus one, so entry 0 holds the one-star text.
     */
    private final String[] starDescriptions = new String[5];
    private final ButtonClickListener clickListener = new ButtonClickListener();
    /**
     * Static, so it holds the activity of the most recently shown questionnaire. When its activity
     * is gone, submit does nothing at all and close only dismisses.
     */
    private static WeakReference<Activity> activityRef;
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;
    private ImageView starFive;
    private TextView starDescView;
    private View questionView;
    private RadioGroup questionGroup;
    private Button submitButton;
    /**
     * Stays -1 until a reason radio button is checked; after that it is 1 to 6, matching buttons
     * Q1 to Q6.
     */
    private int reasonIndex = -1;
    // 分数
    private int score = -1;
    // 统计来源
    private final String source;
    // 时长
    private final long usageDuration;

    // 判断时长
    private String getDurationBucket() {
        // Boundaries are inclusive: 120 gives "0~2min", 121 gives "2~5min", 1200 gives "5~20min"
        // and 1201 gives ">20min". Zero or negative values fall into the first bucket.
        long usage = this.usageDuration;

        // 2分钟以内
        if (usage <= 60 * 2) {
            return "0~2min";
        }

        // 2~5分钟
        if (usage <= 60 * 5) {
            return "2~5min";
        }

        // 5~20分钟
        if (usage <= 60 * 20) {
            return "5~20min";
        }

        // 20分钟以上
        return ">20min";
    }

    @NonNull
    private HashMap<String, String> buildScoreDetails() {
        // Used only for reason 1. detail_2 is the score as text, so it would be "-1" if no star
        // was chosen.
        HashMap<String, String> value = new HashMap<>(3);
        value.put("detail_1", source);
        value.put("detail_2", "" + score);
        value.put("detail_3", getDurationBucket());
        return value;
    }

    @NonNull
    private HashMap<String, String> buildReasonDetails() {
        // Used for reasons 2 to 6. The score appears here only inside the detail_3 tag.
        HashMap<String, String> value = new HashMap<>(4);
        value.put("detail_1", source);
        value.put("detail_2", getAccelModeName());
        value.put("detail_3", getVipStatus());
        value.put("detail_4", getDurationBucket());
        return value;
    }

    private String getAccelModeName() {
        // Any mode other than ordinary or stable is reported as "extreme".
        int accelMode = ActivityAccelMode.getAccelMode();
        if (accelMode == Constants.AccelMode.ACCEL_MODE_ORDINARY.ordinal()) {
            return "basic";
        } else if (accelMode == Constants.AccelMode.ACCEL_MODE_STABLE.ordinal()) {
            return "stable";
        }
        return "extreme";
    }

    private String getVipStatus() {
        // For score 3 this gives "vip_3" or "not vip_3", depending on isAppStatusBlocked.
        return UserAuthManager.isAppStatusBlocked() ? "vip_" + score : "not vip_" + score;
    }

    /**
     * Private; instances come only from showQuestionnaire. The content view is set before
     * bindViews because findViewById needs it.
     */
    private QuestionnaireDialog(@NonNull Activity activity, @NonNull String source, long usageDuration) {
        super(activity);
        this.source = source;
        this.usageDuration = usageDuration;
        initStarTexts(activity);
        setContentView(R.layout.layout_questionnaire);
        bindViews();
        final Window window = getWindow();
        if (window != null) {
            applyWindowStyle(activity, window);
        }
    }


    private void initStarTexts(@NonNull Activity activity) {
        starDescriptions[0] = UiUtils.getStringById(activity, R.string.text_one_star);
        starDescriptions[1] = UiUtils.getStringById(activity, R.string.text_two_star);
        starDescriptions[2] = UiUtils.getStringById(activity, R.string.text_three_star);
        starDescriptions[3] = UiUtils.getStringById(activity, R.string.text_four_star);
        starDescriptions[4] = UiUtils.getStringById(activity, R.string.text_five_star);
    }

    @SuppressLint("NonConstantResourceId")
    private void bindViews() {
        starOne = findViewById(R.id.img_star_one);
        starOne.setOnClickListener(clickListener);
        starTwo = findViewById(R.id.img_star_two);
        starTwo.setOnClickListener(clickListener);
        starThree = findViewById(R.id.img_star_three);
        starThree.setOnClickListener(clickListener);
        starFour = findViewById(R.id.img_star_four);
        starFour.setOnClickListener(clickListener);
        starFive = findViewById(R.id.img_star_five);
        starFive.setOnClickListener(clickListener);
        findViewById(R.id.img_close).setOnClickListener(clickListener);
        starDescView = findViewById(R.id.text_star_desc);
        questionView = findViewById(R.id.view_question_select);
        questionGroup = findViewById(R.id.radio_group_question);
        questionGroup.setOnCheckedChangeListener(this::onReasonChecked);
        submitButton = findViewById(R.id.button_questionnaire_submit);
        submitButton.setOnClickListener(clickListener);
        // Submit starts unclickable, but its look comes from the layout until setSubmitEnabled
        // first runs.
        submitButton.setClickable(false);
    }

    private void onReasonChecked(RadioGroup group, int checkedId) {
        // Any change of checked button enables submit. An id not listed below leaves reasonIndex
        // unchanged.
        setSubmitEnabled(true);
        switch (checkedId) {
            case R.id.radio_button_Q1:
                reasonIndex = 1; // 原因-游戏
                break;
            case R.id.radio_button_Q2:
                reasonIndex = 2; // 原因-没有作用
                break;
            case R.id.radio_button_Q3:
                reasonIndex = 3; // 原因-感觉加速更差了
                break;
            case R.id.radio_button_Q4:
                reasonIndex = 4; // 原因-感觉加速后更不稳定更卡
                break;
            case R.id.radio_button_Q5:
                reasonIndex = 5; // 原因-感觉其他加速器效果更好
                break;
            case R.id.radio_button_Q6:
                reasonIndex = 6; // 原因-其他原因
                break;
        }
    }

    private void submit() {
        Activity activity = activityRef.get();
        if (activity != null) {
            // Every submit first reports "yes" on the show event; close reports "no" on the same
            // event.
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_SHOW, "yes");
            // Five stars sends no reason event and does not set the submitted flag in settings.
            if (score == STAR_5) {
                UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_5);
                // 5星提交 - 感谢评分
                ToastUtil.showStringResToast(R.string.toast_thanks_for_submit);
            } else {
                // 上报评分和原因
                reportReason();
                UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_1234);
                // 1-4星 已参与评分
                AppSettings.getInstance().setScoreSubmitted(true);
                GiftCouponDialog.show(activity);
            }
            dismiss();
        }
    }

    /**
     * If no reason was chosen, reasonIndex is -1 and no reason event is sent.
     */
    private void reportReason() {
        Activity activity = activityRef.get();
        if (activity == null) return;
        if (reasonIndex == 1) { // 游戏
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_REASON_GAME_LOGIN, buildScoreDetails());
        } else if (reasonIndex == 2) { // 加速无效果
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_REASON_BOOST_USELESS, buildReasonDetails());
        } else if (reasonIndex == 3) { // 加速更差了
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_REASON_BOOST_WORSE, buildReasonDetails());
        } else if (reasonIndex == 4) { // 加速更不稳定和卡顿
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_REASON_BOOST_UNSTABLE, buildReasonDetails());
        } else if (reasonIndex == 5) { // 其他加速器效果更好
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_REASON_BOOST_OTHERBOOST, buildReasonDetails());
        } else if (reasonIndex == 6) { // 其他原因
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_REASON_OTHERS, buildReasonDetails());
        }
    }

    private void showScore(int num) {
        // Tapping the already selected star does nothing, which also keeps the current submit
        // state.
        if (score == num) {
            return;
        }
        starDescView.setVisibility(View.VISIBLE);
        // num comes only from the listener's STAR_1 to STAR_5, so num - 1 stays within the array
        // of five.
        starDescView.setText(starDescriptions[num - 1]);
        boolean showQuestion = (num < STAR_5);
        questionView.setVisibility(showQuestion ? View.VISIBLE : View.GONE);
        // Below five stars, submit is disabled only if no reason is checked yet. Going from 5 to 3
        // with a reason already checked leaves it enabled.
        if (num == STAR_5) {
            // 5星，则提交按钮可用
            setSubmitEnabled(true);
        } else if (questionGroup.getCheckedRadioButtonId() == -1) {
            // 非5星、且未选择原因，则提交按钮不可用
            setSubmitEnabled(false);
        }

        // 设置小星星
        starOne.setImageResource(R.drawable.appraisal_star_icon);
        // For num 3, stars one to three are lit and four and five turn grey; star one is always
        // lit.
        starTwo.setImageResource(num >= STAR_2 ? R.drawable.appraisal_star_icon : R.drawable.appraisal_star_icon_grey);
        starThree.setImageResource(num >= STAR_3 ? R.drawable.appraisal_star_icon : R.drawable.appraisal_star_icon_grey);
        starFour.setImageResource(num >= STAR_4 ? R.drawable.appraisal_star_icon : R.drawable.appraisal_star_icon_grey);
        starFive.setImageResource(num >= STAR_5 ? R.drawable.appraisal_star_icon : R.drawable.appraisal_star_icon_grey);
        // score is updated last, after the early-return comparison above.
        score = num;
    }

    private void applyWindowStyle(Context context, Window window) {
        // 设置 Window 背景透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width comes from the measured screen width instead of MATCH_PARENT, while height wraps
        // the content.
        layoutParams.width = DisplayUtil.getScreenWidth(context, false);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置重力方向
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
    }

    public static void showQuestionnaire(Activity activity, @NonNull String source, long usageDuration) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        QuestionnaireDialog dialog = new QuestionnaireDialog(activity, source, usageDuration);
        // Assigned after construction but before show; it is read only in click handlers, which
        // run after the dialog is shown.
        activityRef = new WeakReference<>(activity);
        // The back key cannot close it; only the close icon or a submit dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Inner, not static, so it can call showScore, submit and dismiss on the enclosing dialog. One
     * instance serves all stars, close and submit.
     */
    public class ButtonClickListener implements View.OnClickListener {

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_close:
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_SHOW, "no");
                    }
                    dismiss();
                    break;
                case R.id.img_star_one:
                    showScore(STAR_1);
                    break;
                case R.id.img_star_two:
                    showScore(STAR_2);
                    break;
                case R.id.img_star_three:
                    showScore(STAR_3);
                    break;
                case R.id.img_star_four:
                    showScore(STAR_4);
                    break;
                case R.id.img_star_five:
                    showScore(STAR_5);
                    break;
                case R.id.button_questionnaire_submit:
                    submit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Toggles clickability together with the background and text colour, so the look always
     * matches whether taps are accepted.
     */
    private void setSubmitEnabled(boolean enabled) {
        submitButton.setClickable(enabled);
        Drawable shape = enabled
                ? UiUtils.getDrawableById(getContext(), R.drawable.shape_00d176_void_25)
                : UiUtils.getDrawableById(getContext(), R.drawable.shape_0a6249_void_25);
        submitButton.setBackground(shape);
        submitButton.setTextColor(enabled
                ? UiUtils.getColorById(R.color.white)
                : UiUtils.getColorById(R.color.color_B2FFFFFF));
    }
}
