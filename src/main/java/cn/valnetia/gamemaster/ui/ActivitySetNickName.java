/*
 * Lets the user edit their nickname and submit it to the account service. A text watcher keeps the
 * typed value in nickname and turns the save action on only when the text is non-empty and differs
 * from the stored override nickname. Saving starts an AccountApi request with a NickNameCallback
 * that holds the activity weakly, shows a loading dialog, and posts a timeout task after the same
 * 5000 ms. A 200 or 201 response stores the nickname locally and closes the screen. Other
 * responses are parsed for a result code that shows either a time-limit reminder or a
 * sensitive-word toast and disables save. The callback's responded flag is what the timeout task
 * reads to decide whether to report a timeout.
 */
package cn.valnetia.gamemaster.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.dialog.LoadingDialog2;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySetNickName extends ActivityBase implements View.OnClickListener {

    /**
     * Serves both as the request timeout passed to AccountApi and as the delay before the timeout
     * task runs.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * Values of the "resultCode" field in a non-success response body; any other code only
     * dismisses the loading dialog.
     */
    private static final int RESULT_NAME_LIMITED = 134;
    private static final int RESULT_SENSITIVE_WORD = 135;

    private TextView remindText;
    private EditText nicknameInput;
    private TextView saveButton;
    private LinearLayout remindLayout;
    /**
     * Callback of the latest save click; the timeout task reads its responded flag, so each click
     * replaces it.
     */
    private NickNameCallback request;
    /**
     * Latest input text from the watcher; it stays null until the user edits, which is also when
     * save first becomes clickable.
     */
    private String nickname;

    TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            nickname = editable.toString();
            // With a stored nickname "Ann", typing "Ann" greys the button and detaches its
            // listener, while "Anna" colours it and attaches a fresh listener.
            if (!nickname.equals("")
                && !nickname.isEmpty()
                && !nickname.equals(LocalUserInfo.getOverrideNickName())) {
                saveButton.setTextColor(getResources().getColor(R.color.color_00D176));
                saveButton.setOnClickListener(new SaveNickNameClickListener());
            } else {
                saveButton.setTextColor(getResources().getColor(R.color.color_B2B4BC));
                saveButton.setOnClickListener(null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_set_nickname);
        setTitle(R.string.activity_label_set_nickname);
        initView();
    }

    @Override
    protected int getActionBarLayoutResId() {
        return R.layout.action_bar_for_activity_set_nickname;
    }

    @Override
    protected View initActionBar() {
        View actionBarView = super.initActionBar();
        // The save control lives in the action bar layout, so it is looked up here after super
        // inflates it rather than in initView.
        saveButton = findViewById(R.id.save_nickname);
        return actionBarView;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_text_button:
                nicknameInput.setText("");
                break;

            default:
                break;
        }
    }

    private void initView() {
        nicknameInput = findViewById(R.id.nickname_input);
        remindText = findViewById(R.id.before_time_remind);
        ImageView deleteButton = findViewById(R.id.delete_text_button);
        deleteButton.setOnClickListener(this);

        remindLayout = findViewById(R.id.before_time_remind_layout);
        remindLayout.setVisibility(View.GONE);

        // Prefills the current nickname and moves the cursor to the end of it.
        nicknameInput.setText(LocalUserInfo.getOverrideNickName());
        Editable editable = nicknameInput.getText();
        if (editable != null) {
            Selection.setSelection(editable, editable.length());
        }
        // Registered after the prefill so setText does not trigger it; save stays inert until the
        // first real edit.
        nicknameInput.addTextChangedListener(nicknameWatcher);

    }

    private class SaveNickNameClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new callback on each click starts with responded false, so an earlier request's
            // answer cannot count for this one.
            request = new NickNameCallback(ActivitySetNickName.this);
            AccountApi.updateAppNickName(nickname, TIMEOUT_MS, request);
            LoadingDialog2.showLoading(ActivitySetNickName.this);

            // The task runs TIMEOUT_MS after the click whether or not a response came; it always
            // dismisses loading and only toasts when nothing arrived.
            MainThreadHandler.getInstance().postDelayed(createTimeoutTask(), TIMEOUT_MS);
        }
    }

    // Reports a timeout if no response has arrived when the task runs
    private Runnable createTimeoutTask() {
        return new Runnable() {
            @Override
            public void run() {
                Resources res = getResources();
                MainThreadHandler.getInstance().postDelayed(this, TIMEOUT_MS);
                LoadingDialog2.dismissLoading();
                // Only onSuccess3 sets responded, so a request that never reaches it is reported
                // as timed out.
                if (!request.isResponded()) {
                    ToastUtil.showToast(res.getString(R.string.activity_set_nickname_timeout_remind));
                    UmengStatistic.sendEventByNameWithValue(getApplicationContext(), "change_nickname", "off");
                }
                MainThreadHandler.getInstance().removeCallbacks(this);
            }
        };
    }

    /**
     * The parameter is the full reminder text, not a nickname; save stays disabled until the next
     * edit re-enables it through the watcher.
     */
    public void showNicknameLimit(String nickname) {
        saveButton.setTextColor(getResources().getColor(R.color.color_B2B4BC));
        saveButton.setOnClickListener(null);
        remindText.setText(nickname);
        remindLayout.setVisibility(View.VISIBLE);
    }

    public void showSensitiveWordRemind() {
        ToastUtil.showStringResToast(R.string.activity_set_nickname_sensitive_word_remind);
        saveButton.setTextColor(getResources().getColor(R.color.color_B2B4BC));
        saveButton.setOnClickListener(null);
    }

    /**
     * Reached from the callback after a 200 or 201; the local value is stored before the screen
     * closes.
     */
    public void saveNickname() {
        LocalUserInfo.setOverrideNickName(nickname);
        finish();
    }

    private static class NickNameCallback extends SimpleHttpHandler {

        /**
         * A weak reference lets a pending request outlive the screen; every handler checks
         * isActivityGone and returns early.
         */
        private final WeakReference<ActivitySetNickName> activityRef;
        private boolean responded;

        NickNameCallback(ActivitySetNickName activity) {
            this.activityRef = new WeakReference<>(activity);
            this.responded = false;
        }

        private void submitNickname() {
            final ActivitySetNickName activity = activityRef.get();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }

            UmengStatistic.sendEventByNameWithValue(activity, "change_nickname", "on");
            LoadingDialog2.dismissLoading();
            activity.saveNickname();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 resp) {
            this.responded = true;
            int code = resp.code;
            // Only 200 and 201 count as success; any other status goes to body parsing.
            if (HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_CREATED == code) {
                // 昵称修改成功
                submitNickname();
            } else {
                handleResponseBody(resp.body);
            }
        }

        @Override
        public void onPrepare() {
            final ActivitySetNickName activity = activityRef.get();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }

            // The click handler also shows loading, so the dialog is requested again when the
            // request starts.
            LoadingDialog2.showLoading(activity);
        }

        protected void handleResponseBody(byte[] body) {
            final ActivitySetNickName activity = activityRef.get();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }

            UmengStatistic.sendEventByNameWithValue(activity, "change_nickname", "off");

            try {
                JSONObject obj = new JSONObject(new String(body));
                // getInt throws JSONException when the field is missing or not numeric, which the
                // catch turns into a failure toast.
                int resultCode = obj.getInt("resultCode");
                // Loading is dismissed once resultCode parses, or in the catch below when the body
                // is malformed.
                LoadingDialog2.dismissLoading();
                if (resultCode == RESULT_NAME_LIMITED) {
                    // limitDate arrives as a string holding a number; it is parsed twice, once to
                    // format as yyyy-MM-dd HH:mm:ss and once as the raw number for the third
                    // argument.
                    String limitTime = TimeUtils.formatTime(Long.parseLong(obj.getString("limitDate")),
                            "yyyy-MM-dd HH:mm:ss", String.format("%s", Long.parseLong(obj.getString("limitDate"))));
                    // The formatted time is inserted into the message shown in remindLayout.
                    activity.showNicknameLimit(String.format("您已在三十天内修改过昵称，%s后可再次修改", limitTime));
                } else if (resultCode == RESULT_SENSITIVE_WORD) {
                    activity.showSensitiveWordRemind();
                }
            } catch (JSONException e) {
                LoadingDialog2.dismissLoading();
                ToastUtil.showStringResToast(R.string.activity_set_nickname_fail_remind);
            }
        }

        public boolean isResponded() {
            return responded;
        }
    }
}
