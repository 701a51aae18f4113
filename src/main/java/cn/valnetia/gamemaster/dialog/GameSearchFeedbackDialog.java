/*
 * Shows a bottom-anchored form for reporting a game the search did not find. It takes a typed game
 * name and a server region picked from a pop-up list, and offers a link to choose an installed app
 * instead. Two flags, nameEmpty and serverUnselected, gate submission. The text watcher and
 * GameServerPickListener update them and switch the submit background between the enabled and
 * disabled drawables. A complete submit sends Umeng and Sensors events, dismisses the form and
 * opens a success dialog; an incomplete one shows a reminder toast. The server arrows swap by a
 * rotate animation when the picker opens and again when it closes.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityChooseInstalledApp;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.popWindows.FeedBackPopWindow;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameSearchFeedbackDialog extends BaseDialog implements View.OnClickListener {

    private final Activity activity;
    /**
     * These fields are package-private because GameServerPickListener reads and writes them
     * directly.
     */
    TextView chooseAppView;
    EditText gameNameInput;
    TextView serverTempText;
    TextView serverText;
    ImageView serverDownIcon;
    ImageView serverUpIcon;
    ImageView cleanIcon;
    Button submitButton;
    Drawable enabledBackground;
    Drawable disabledBackground;
    /**
     * Submit goes through only when both flags are false. serverUnselected starts true and only
     * the picker listener sets it to false, never back.
     */
    boolean nameEmpty;
    boolean serverUnselected = true;

    public GameSearchFeedbackDialog(@NonNull Activity activity, @Nullable String typedGameName) {
        super(activity, R.style.AppDialogTheme);
        this.activity = activity;
        View root = LayoutInflater.from(activity).inflate(R.layout.bottom_custom_feedback_dialog, null);

        chooseAppView = root.findViewById(R.id.choose_installed_app);
        enabledBackground = UiUtils.getDrawableById(getContext(), R.drawable.selector_00d176_void_16);
        disabledBackground = UiUtils.getDrawableById(getContext(), R.drawable.shape_0a6249_void_16);

        gameNameInput = root.findViewById(R.id.et_game_name);
        serverUpIcon = root.findViewById(R.id.iv_game_server_up);
        serverUpIcon.setVisibility(View.VISIBLE);
        serverDownIcon = root.findViewById(R.id.iv_game_server_down);
        serverDownIcon.setVisibility(View.GONE);
        // These setText calls run before the watcher is added, so they leave the flags and the
        // button alone. With no typed name, the layout's own text is kept and nameEmpty is still
        // true, even if that text is not empty.
        String originHint = gameNameInput.getText().toString();
        if (TextUtils.isEmpty(typedGameName)) {
            gameNameInput.setText(originHint);
            nameEmpty = true;
        } else {
            gameNameInput.setText(typedGameName);
            nameEmpty = false;
        }

        gameNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    nameEmpty = true;
                    submitButton.setBackground(disabledBackground);
                } else {
                    nameEmpty = false;
                    if (!serverUnselected) {
                        submitButton.setBackground(enabledBackground);
                    }
                }
            }
        });
        serverTempText = root.findViewById(R.id.tv_game_server_temp);
        serverText = root.findViewById(R.id.tv_game_server);
        // One listener is shared by the server text and both arrows, so tapping any of them opens
        // the picker.
        View.OnClickListener serverClickListener = createServerClickListener(activity);
        serverText.setOnClickListener(serverClickListener);
        serverUpIcon.setOnClickListener(serverClickListener);
        serverDownIcon.setOnClickListener(serverClickListener);

        cleanIcon = root.findViewById(R.id.iv_game_name_clean);
        submitButton = root.findViewById(R.id.bt_submit);

        chooseAppView.setOnClickListener(this);
        cleanIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        this.setContentView(root);
        configureWindow(this.getWindow());
        // This runs after configureWindow set the flag to false, so outside taps do cancel this
        // dialog.
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * A static hook through which GameServerPickListener reaches the private flipViews.
     */
    static void toggleArrows(GameSearchFeedbackDialog dialog, View up, View down) {
        dialog.flipViews(up, down);
    }

    private View.OnClickListener createServerClickListener(@NonNull Activity activity) {
        return view -> showServerPicker(activity, view);
    }

    /**
     * Rotates the up arrow, then opens the pop-up with a copy of the configured server list. The
     * picker's listener writes the choice back and flips the arrows again when the pop-up closes.
     */
    private void showServerPicker(Activity activity, View view) {
        flipViews(serverUpIcon, serverDownIcon);
        FeedBackPopWindow popWindow = new FeedBackPopWindow(activity, serverTempText);
        List<String> serverList = SundryConfigLoader.getSundryConfig().getGameServiceLocationList();
        popWindow.setItems(new ArrayList<>(serverList));
        popWindow.setListener(new GameServerPickListener(this));
        popWindow.showAtAnchor();
    }

    /**
     * Target of the success dialog's OK button, which only closes that dialog.
     */
    private static void dismissConfirm(FeedbackSuccessDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void reportUnsupportedSubmit(String gameName, String downloadArea) {
        Map<String, String> properties = new HashMap<>(2);
        properties.put("game_name", gameName);
        properties.put("download_area", downloadArea);
        SensorsStatistic.trackEventWithMap("app_search_unsupported_game_submit", properties);
    }

    /**
     * The window takes the full screen width and its content height. With BOTTOM gravity, y is a
     * pixel offset up from the bottom edge.
     */
    private void configureWindow(Window window) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();

        // set dialog's width to window's
        params.width = metrics.widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // lift the dialog slightly off the bottom edge
        params.y = 10;
        window.setGravity(Gravity.BOTTOM);

        window.setAttributes(params);
        setCancelable(true);
        // The constructor later overrides this to true.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Clears the flags that keep the keyboard from the window and asks for it to be shown, so the
     * name field can be typed in at once.
     */
    public static void showDialog(@NonNull Activity activity, @Nullable String typedGameName) {
        GameSearchFeedbackDialog dialog = new GameSearchFeedbackDialog(activity, typedGameName);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Rotates `up` 180° about its center over 400 ms, then hides `up` and shows `down`. It is
     * called with (up, down) when the picker opens and with (down, up) when it closes, so the
     * arrows swap back.
     */
    private void flipViews(View up, View down) {
        Animation rotateAni = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAni.setDuration(400);
        rotateAni.setInterpolator(new AccelerateInterpolator());
        rotateAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                up.setVisibility(View.GONE);
                down.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        up.startAnimation(rotateAni);
    }

    public void focusGameName() {
        gameNameInput.requestFocus();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_installed_app:
                // Opens the installed-app chooser and closes this form.
                UiUtils.launchActivity(activity, ActivityChooseInstalledApp.class);
                this.dismiss();
                break;
            case R.id.iv_game_name_clean:
                // Clearing the field fires the watcher, which sets nameEmpty and disables the
                // button.
                gameNameInput.setText("");
                break;
            case R.id.bt_submit:
                // A blocked submit keeps the form open, shows the reminder and logs a "disable"
                // state.
                if (nameEmpty || serverUnselected) {
                    ToastUtil.showToast(getContext().getString(R.string.custom_bottom_feedback_dialog_remind));
                    Map<String, String> umengParams = new HashMap<>(1);
                    umengParams.put("state", "disable");
                    UmengStatistic.sendEvent(getContext(), UmengStatistic.StatisticEvent.GAME_LIST_SEARCH_TELLUS_MANUALINPUT_SUBMIT_CLICK, umengParams);
                } else {
                    String acceleratorName = gameNameInput.getText().toString();
                    String streamServiceLocation = serverText.getText().toString();
                    Map<String, String> umengParams = new HashMap<>(2);
                    umengParams.put("state", "usable");
                    // The result joins the name and the server with two spaces, for example "Game
                    // A  Asia".
                    umengParams.put("result", acceleratorName + "  " + streamServiceLocation);
                    UmengStatistic.sendEvent(getContext(), UmengStatistic.StatisticEvent.GAME_LIST_SEARCH_TELLUS_MANUALINPUT_SUBMIT_CLICK, umengParams);
                    reportUnsupportedSubmit(acceleratorName, streamServiceLocation);
                    // Closes the form before the success dialog opens on the same activity.
                    this.dismiss();
                    FeedbackSuccessDialog successDialog = new FeedbackSuccessDialog(activity);
                    successDialog.setCustomButton(R.string.ok, v1 -> dismissConfirm(successDialog, v1));
                    successDialog.setTitleRes(R.string.dialog_feedback_success_title);
                    successDialog.setSecondTitleRes(R.string.dialog_feedback_success_seccond_title);
                    successDialog.show();
                }
                break;
        }
    }
}
