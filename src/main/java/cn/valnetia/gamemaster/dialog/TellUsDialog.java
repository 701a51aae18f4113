/*
 * Shows a prompt with two titles and three buttons. Confirm opens ActivityChooseInstalledApp,
 * cancel opens GameSearchFeedbackDialog, and exit only closes. Each button reports a
 * GAME_LIST_SEARCH_TELLUSPROMPT_CLICK event with its own label. show() sets both titles from
 * string resources. When opened from ActivitySearchGame, it also reports the search text and
 * whether results existed.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.ActivityChooseInstalledApp;
import cn.valnetia.gamemaster.ui.ActivitySearchGame;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class TellUsDialog extends Dialog {

    private TextView title;
    private TextView secondTitle;
    private View exitButton;
    private View confirmButton;
    private View cancelButton;

    public static void show(Activity activity) {
        TellUsDialog tellUsDialog = new TellUsDialog(activity);

        tellUsDialog.setTitleText(R.string.dialog_no_game_content_title);
        tellUsDialog.setSecondTitleText(R.string.dialog_no_game_content_second_title);

        tellUsDialog.show();
        // The opening event is reported only for ActivitySearchGame callers, after show(). It
        // reads the current input text and the static hasResults() flag.
        if (activity instanceof ActivitySearchGame) {
            ActivitySearchGame act = (ActivitySearchGame) activity;
            Map<String, String> data = new HashMap<>();
            data.put("name", act.getInputText());
            // Stored as the strings "yes" or "no".
            data.put("result", ActivitySearchGame.hasResults() ? "yes" : "no");

            Statistic.reportEvent(activity, Statistic.Event.GAME_LIST_SEARCH_TELLUS_CLICK, data);
        }
    }

    public TellUsDialog(final Activity activity) {

        super(activity, R.style.AppDialogTheme);
        setContentView(R.layout.dialog_tell_us);

        {
            Window theWindow = this.getWindow();
            if (theWindow != null) {
                WindowManager.LayoutParams params = theWindow.getAttributes();
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                final double scale = 0.9; // 缩放因子
                // Width is 90% of the shorter screen side, so it stays the same in either
                // orientation; for 1080 by 1920 px that is 972 px. Height is left to the theme.
                int side = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
                params.width = (int) (side * scale);
                theWindow.setGravity(Gravity.CENTER);
                theWindow.setAttributes(params);
            }
        }
        setCancelable(true);
        // A back press still cancels, but touches outside the dialog do not.
        setCanceledOnTouchOutside(false);

        title = findViewById(R.id.title);
        secondTitle = findViewById(R.id.second_title);
        exitButton = findViewById(R.id.exit);
        cancelButton = findViewById(R.id.button_cancel);
        confirmButton = findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is dismissed before the next screen opens, so it is not left behind
                // it.
                dismiss();
                UiUtils.startActivity(activity, ActivityChooseInstalledApp.class);
                Statistic.reportEvent(activity, Statistic.Event.GAME_LIST_SEARCH_TELLUSPROMPT_CLICK, "select");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                GameSearchFeedbackDialog.showDialog(activity, null);
                Statistic.reportEvent(activity, Statistic.Event.GAME_LIST_SEARCH_TELLUSPROMPT_CLICK, "manualinput");
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two buttons, this one reports the event before dismissing.
                Statistic.reportEvent(activity, Statistic.Event.GAME_LIST_SEARCH_TELLUSPROMPT_CLICK, "close");
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
    }

    /**
     * Works only after the constructor has looked up the title view; the argument must be a string
     * resource id.
     */
    public void setTitleText(@StringRes int textId) {
        title.setText(textId);
    }

    public void setSecondTitleText(@StringRes int textId) {
        secondTitle.setText(textId);
    }
}
