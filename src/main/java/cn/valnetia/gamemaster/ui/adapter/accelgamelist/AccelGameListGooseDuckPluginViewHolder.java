/*
 * Adds a goose-duck plugin panel on top of the game-message panel it inherits. bind first runs the
 * parent's binding. For a non-null row, it then always shows this panel and sets the toggle from a
 * stored plugin switch rather than from the row's game. A shared click listener opens the tutorial
 * page, turns the plugin window on, or turns it off, and switches the buttons directly. Opening
 * needs the overlay permission and VipPlaceholder allowing the switch; otherwise the tutorial
 * opens instead.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.VipPlaceholder;
import cn.valnetia.gamemaster.gametools.plugin.gooseduck.GooseDuckWindowManager;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.dalvolin.common.AppCacheDir;

public class AccelGameListGooseDuckPluginViewHolder extends AccelGameListGameMessageViewHolder {

    /**
     * Made visible on each bind of a non-null row; nothing in this class hides it.
     */
    private ConstraintLayout gooseDuckLayout;

    private TextView gooseDuckOpenText;
    private TextView gooseDuckCloseText;

    public AccelGameListGooseDuckPluginViewHolder(@NonNull Activity activity, @NonNull View v,
                                                  @Nullable AccelGameListAdapter.GameActionListener gameActionListener,
                                                  @NonNull HolderCallback holderCallback) {
        super(activity, v, gameActionListener, holderCallback);
        initView(v);
    }

    /**
     * Handles the tutorial, open and close buttons by view id.
     */
    private class GooseDuckClickListener implements View.OnClickListener {

        private final Context context = activity;

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_goose_duck_plugin_close_btn: {
                    // 关闭
                    SensorsStatistic.trackSimpleEvent("app_goose_mark_entry_close");

                    // Turning off needs no checks and switches the buttons at once.
                    GooseDuckWindowManager.getInstance().setEnabled(context, false);
                    updateGooseDuckToggleView(false);
                } break;
                case R.id.tv_goose_duck_plugin_go_tutorial: {
                    // 查看教程
                    SensorsStatistic.trackSimpleEvent("app_goose_mark_entry_tutorial");
                    openTutorialWeb(context);
                } break;
                case R.id.tv_goose_duck_plugin_open_btn: {
                    // Either a missing overlay permission or a refused switch sends the user to
                    // the tutorial and records "to_tutorial".
                    if (!PermissionsManager.canDrawOverlays(context)
                            || !VipPlaceholder.getInstance().isSwitchAllowed()) {
                        SensorsStatistic.trackEventWithProperty("app_goose_mark_entry_open", "result", "to_tutorial");
                        AccelGameListGooseDuckPluginViewHolder.this.openTutorialWeb(context);
                        return;
                    }

                    // Logged before setEnabled is called, so it counts attempts rather than
                    // confirmed results.
                    SensorsStatistic.trackEventWithProperty("app_goose_mark_entry_open", "result", "try_open");

                    GooseDuckWindowManager.getInstance().setEnabled(context, true);
                    // The buttons switch to the open state as soon as setEnabled returns.
                    updateGooseDuckToggleView(true);
                } break;
            }
        }
    }

    @Override
    public String getHolderName() {
        return "GooseDuckHolder";
    }

    @Override
    public void bind(@Nullable GameIconInfo data, int position) {
        super.bind(data, position);
        bindPlugin(data);
    }

    @Override
    public void initView(@NonNull View itemView) {
        super.initView(itemView);
        gooseDuckLayout = itemView.findViewById(R.id.layout_goose_duck_plugin);

        // Kept as a local only, since nothing later hides or changes the tutorial button.
        TextView gooseDuckTutorialText = itemView.findViewById(R.id.tv_goose_duck_plugin_go_tutorial);
        gooseDuckOpenText = itemView.findViewById(R.id.tv_goose_duck_plugin_open_btn);
        gooseDuckCloseText = itemView.findViewById(R.id.tv_goose_duck_plugin_close_btn);

        GooseDuckClickListener listener = new GooseDuckClickListener();
        gooseDuckTutorialText.setOnClickListener(listener);
        gooseDuckOpenText.setOnClickListener(listener);
        gooseDuckCloseText.setOnClickListener(listener);
    }

    private void openTutorialWeb(Context context) {
        // The page address is the shared base URL followed by a fixed path.
        final String webUrl = String.format("%s/app_information/#/static/gooseduck", WebUrls.getBaseUrl());
        ActivityWeb.startWebPage(context, webUrl, R.string.goose_duck_tutorial_web_title, false);
    }

    private void bindPlugin(@Nullable GameIconInfo data) {
        if (data == null) {
            return;
        }

        gooseDuckLayout.setVisibility(View.VISIBLE);
        // The switch is one stored flag with no game argument, so every row shows the same open or
        // closed state.
        updateGooseDuckToggleView(AppCacheDir.isPluginSwitchOn());

        // Logged on every bind of a non-null row.
        SensorsStatistic.trackSimpleEvent("app_goose_mark_entry_show");
    }

    private void updateGooseDuckToggleView(boolean isOpen) {
        if (isOpen) {
            gooseDuckOpenText.setVisibility(View.GONE);
            gooseDuckCloseText.setVisibility(View.VISIBLE);
        } else {
            gooseDuckOpenText.setVisibility(View.VISIBLE);
            gooseDuckCloseText.setVisibility(View.GONE);
        }
    }
}
