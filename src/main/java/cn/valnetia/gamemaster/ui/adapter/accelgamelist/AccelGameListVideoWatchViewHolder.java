/*
 * Extends AccelGameHanhuaViewHolder's row with a countdown label. The label shows only for games
 * whose isForeignGameAccelVideo is true, when the user is logged in and the app status is not
 * restricted. Each bind hides the label, records the bound game and, for such games, creates one
 * LoginCountdown listener per holder that writes the remaining time into the label. The listener
 * reads the bound game at callback time, so one listener serves every game the recycled row shows.
 * The constructor's attach listener registers and unregisters it as the row enters and leaves the
 * window.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.LoginCountdown;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.utils.TimeUtils;

/**
 * 加速主页，视频卡观看ViewHolder
 */
public class AccelGameListVideoWatchViewHolder extends AccelGameHanhuaViewHolder {

    private TextView countDownView;
    private GameIconInfo boundGameInfo;
    private LoginCountdown.CountdownListener countDownListener;

    public AccelGameListVideoWatchViewHolder(@NonNull Activity activity, @NonNull View itemView, @Nullable AccelGameListAdapter.GameActionListener gameActionListener, @NonNull HolderCallback holderCallback) {
        super(activity, itemView, gameActionListener, holderCallback);
        initView(itemView);
        // The listener is held by the singleton only while the row is on screen.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LoginCountdown.getInstance().registerObserver(countDownListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LoginCountdown.getInstance().unregisterObserver(countDownListener);
            }
        });
    }

    @NonNull
    @Override
    public String getHolderName() {
        return "VideoWatchHolder";
    }

    @Override
    public void bind(@Nullable GameIconInfo gameInfo, int position) {
        super.bind(gameInfo, position);
        if (gameInfo == null) {
            return;
        }
        updateCountDown(gameInfo);
    }

    /**
     * Registers one listener per holder that reads the currently bound gameInfo and writes into
     * countDownView.
     */
    private void registerCountDownObserver(@NonNull GameIconInfo gameInfo) {
        // Returns if the listener exists, so it is created and registered here only on the first
        // bind of a qualifying game; later binds rely on the attach callbacks.
        if (countDownListener != null) {
            return;
        }
        countDownListener = new LoginCountdown.CountdownListener() {
            SpannableString spannableText;
            final String prefixText = UiUtils.getStringById(activity, R.string.partial_time_count_down_text);
            final int prefixLength = prefixText.length();
            // Times below this many milliseconds use the urgent color: 1,800,000 ms left is
            // urgent, while 1,801,000 ms is normal.
            final long thresholdMillis = 1801000L;  // 倒计时变色阈值（毫秒）
            final int normalColor = activity.getResources().getColor(R.color.white);
            final int urgentColor = activity.getResources().getColor(R.color.color_FF5454);

            @Override
            public void onRunningChanged(boolean running) {
                // Recomputed from boundGameInfo at callback time, so it reflects the game bound
                // most recently.
                boolean visible = boundGameInfo.isForeignGameAccelVideo() && AccountManager.isLoggedIn()
                        && !UserAuthManager.isAppStatusRestricted();
                countDownView.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (!running) {
                    countDownView.setText(R.string.partial_time_count_down_hint);
                } else {
                    // While running, the text stays cleared until the next onTick writes it.
                    countDownView.setText("");
                }
            }

            @Override
            public void onTick(long msUntilFinished) {
                String timeText = TimeUtils.formatDuration(msUntilFinished);
                String text = prefixText + timeText;
                spannableText = new SpannableString(text);
                // Only the time part after the prefix is colored: with a 5-character prefix and a
                // time text of length 5, the span covers indices 5 to 10.
                spannableText.setSpan(new ForegroundColorSpan(msUntilFinished < thresholdMillis ? urgentColor : normalColor),
                        prefixLength, prefixLength + timeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                countDownView.setText(spannableText);
            }

            @Override
            public void onFinished() {
                countDownView.setText(R.string.partial_time_count_down_hint);
            }
        };
        LoginCountdown.getInstance().registerObserver(countDownListener);
    }

    private void updateCountDown(@NonNull GameIconInfo gameInfo) {
        // Hidden first so a recycled row from a video game does not keep showing the label for a
        // different game.
        countDownView.setVisibility(View.GONE);
        // Set before the early return, so an already registered listener hides the label for a
        // non-video game on its next onRunningChanged.
        boundGameInfo = gameInfo;
        if (!gameInfo.isForeignGameAccelVideo()) {
            return;
        }
        registerCountDownObserver(gameInfo);
        if (AccountManager.isLoggedIn()) {
            if (!UserAuthManager.isAppStatusRestricted()) {
                countDownView.setVisibility(View.VISIBLE);
                // With time left, the text is left for onTick to fill. Otherwise the hint shows
                // right away.
                if (LoginCountdown.getInstance().getRemainingMillis() <= 0) {
                    countDownView.setText(R.string.partial_time_count_down_hint);
                }
            }
        }
    }

    @Override
    public void initView(@NonNull View itemView) {
        super.initView(itemView);
        countDownView = itemView.findViewById(R.id.tv_partial_time);
    }

}
