/*
 * Hosts one tool page, picked by a type string in the launch intent. start and startWithExtra put
 * the type and an optional general-tool id into the intent. onCreate reads them, and initFragment
 * maps the type to a fragment, adds it to the container and keeps it in currentFragment. The
 * activity closes itself when the type is missing or unknown, or when it names the mini-game page
 * and no account is logged in. currentFragment also sends the first back press to the mini-game
 * page and tab choices to the game-moment page. Screen-capture results go to the two singleton
 * operators by request code.
 */
package cn.valnetia.gamemaster.gametools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.gametools.fragment.FragmentDreamGuide;
import cn.valnetia.gamemaster.gametools.fragment.FragmentFunnyGame;
import cn.valnetia.gamemaster.gametools.fragment.FragmentGameCharging;
import cn.valnetia.gamemaster.gametools.fragment.FragmentGameMoment;
import cn.valnetia.gamemaster.gametools.fragment.FragmentGameReserve;
import cn.valnetia.gamemaster.gametools.fragment.FragmentGeneralTool;
import cn.valnetia.gamemaster.gametools.fragment.FragmentRegisterOversea;
import cn.valnetia.gamemaster.gametools.fragment.FragmentSwitchAccel;
import cn.valnetia.gamemaster.gametools.fragment.FragmentTranslate;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.GameMomentRecorder;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.translate.screenrecord.TranslateScreenOperator;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * start by {@link #start(Context, String, String)}
 */
public class ActivityToolSecondary extends ActivityBase {

    /**
     * Intent keys written by start and read back in onCreate, so both sides must use these
     * constants.
     */
    public static final String EXTRA_GENERAL_ID = "generalId";
    public static final String EXTRA_TOOL_TYPE = "type_tool";

    private String toolType;                    // 类型
    /**
     * Read only when the type is "general", where it is passed to FragmentGeneralTool.newInstance;
     * it may be null for every other type.
     */
    @Nullable
    private String generalId;                   // 通用工具id
    /**
     * Stays null until initFragment matches a type. The key and tab methods test it with
     * instanceof, so they do nothing for other pages.
     */
    @Nullable
    private Fragment currentFragment;           // 当前展示的fragment

    /** The page draws its own title bar (back button and title), so it takes no default bar. */
    @Override
    protected int getActionBarLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated into a window that already draws
        // under the status bar.
        setTransparentStatusBar();
        setContentView(R.layout.activity_tool_secondary);
        Intent intent = getIntent();
        toolType = intent.getStringExtra(EXTRA_TOOL_TYPE);
        generalId = intent.getStringExtra(EXTRA_GENERAL_ID);
        // Without a type there is no page to show.
        if (toolType == null) {
            finish();
            return;
        }
        // Runs only when a type is present; initFragment may still finish the activity when the
        // type matches no page.
        initFragment();
    }

    /**
     * Results with any other request code reach only super, which can deliver them to fragments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen-capture consent that the translate and game-moment pages ask for, under their operators' codes.
        if (requestCode == TranslateScreenOperator.getInstance().getRequestCode()) {
            TranslateScreenOperator.getInstance().onCaptureResult(resultCode, data);
        } else if (requestCode == GameMomentRecorder.getInstance().getRequestCode()) {
            GameMomentRecorder.getInstance().onCaptureResult(resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the mini-game page gets special back handling; every other page takes the default
        // path through super.
        if (currentFragment instanceof FragmentFunnyGame) {
            // A held key sends repeat events with a count above zero, and those fall through to
            // super. Only the first press goes to the fragment.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                ((FragmentFunnyGame) currentFragment).onKeyDown(keyCode, event);
                // super.onKeyDown is skipped for this press, so the activity's own back handling
                // is not started from it and the fragment decides what back does.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 游戏时刻 选中第一栏
     */
    public void selectFirstMomentTab() {
        // Does nothing when the current page is not the game-moment page.
        if (currentFragment instanceof FragmentGameMoment) {
            ((FragmentGameMoment)currentFragment).selectTab(0);
        }
    }

    /**
     * 游戏时刻 选中第二栏
     */
    public void selectSecondMomentTab() {
        // Same as selectFirstMomentTab, but selects index 1.
        if (currentFragment instanceof FragmentGameMoment) {
            ((FragmentGameMoment)currentFragment).selectTab(1);
        }
    }

    private void initFragment() {
        // Switch on a String uses equals, so the match is case-sensitive; toolType is non-null
        // here because onCreate returns early on null.
        switch (toolType) {
            case "game_time":
                this.currentFragment = new FragmentGameMoment();
                break;
            case "little_game_center":
                // When not logged in, no fragment is set. The null check below then finishes this
                // activity right after login has been started.
                if (AccountManager.isLoggedIn()) {
                    this.currentFragment = new FragmentFunnyGame();
                } else {
                    showLoginDialog();
                }
                break;
            case "subscribe_game":
                this.currentFragment = new FragmentGameReserve();
                break;
            case "translate":
                this.currentFragment = new FragmentTranslate();
                break;
            case "abroad_account_register":
                this.currentFragment = new FragmentRegisterOversea();
                break;
            case "switch_accel":
                this.currentFragment = new FragmentSwitchAccel();
                break;
            case "xm_box":
                this.currentFragment = new FragmentDreamGuide();
                break;
            case "game_charging":
                this.currentFragment = new FragmentGameCharging();
                break;
            case "general":
                // Example: start(ctx, "general", "42") builds the general tool page from id "42";
                // a null id is passed through unchanged.
                this.currentFragment = FragmentGeneralTool.newInstance(generalId);
                break;
            // An unknown type leaves currentFragment null and leads to finish below.
            default: break;
        }
        // 如果没有匹配的fragment则关闭当前页
        if (currentFragment == null) {
            finish();
            return;
        }
        // Adds the fragment to the container; it is added, not replaced, and initFragment runs
        // once per onCreate.
        getSupportFragmentManager().beginTransaction().add(R.id.container, this.currentFragment).commit();
    }

    /**
     * Lets the page draw behind a transparent status bar; the layout must leave room for the bar
     * itself.
     */
    private void setTransparentStatusBar() {
        Window window = getWindow();
        // LAYOUT_FULLSCREEN lets content start under the status bar, and LAYOUT_STABLE keeps the
        // insets the same when system bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 未登录时交由登录导航处理
     */
    private void showLoginDialog() {
        // Starts login from this page: while it is being created the screen that opened it has
        // paused, so no activity is current yet.
        Activity activity = this;
        // Skips login if this page is already finishing or destroyed.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        LoginNavigator.cancelLogin(activity);
    }

    /**
     * Both values may be null; a null type makes the new activity finish at once in onCreate.
     */
    public static void start(@NonNull Context context, @Nullable String toolType, @Nullable String generalId) {
        Intent intent = new Intent(context, ActivityToolSecondary.class);
        intent.putExtra(EXTRA_TOOL_TYPE, toolType);
        intent.putExtra(EXTRA_GENERAL_ID, generalId);
        // NEW_TASK lets a non-activity context such as the application start this page; CLEAR_TOP
        // removes activities above an existing instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The start goes through UiUtils.startActivitySafely rather than context.startActivity.
        UiUtils.startActivitySafely(context, intent);
    }

    /**
     * 带source的方式启动二级页
     * 在游戏预约、翻译工具中使用
     */
    public static void startWithExtra(@NonNull Context context, @Nullable String toolType, @Nullable String generalId, String source) {
        // The source is stored in static state on the fragment class before the page is created,
        // so the fragment can read it when built. Other types ignore the source.
        if ("subscribe_game".equals(toolType)) {
            FragmentGameReserve.setSourcePage(source);
        } else if ("translate".equals(toolType)) {
            FragmentTranslate.setSourceInfo(source, null);
        }
        // Starts the page the same way as start once the source has been stored.
        ActivityToolSecondary.start(context, toolType, generalId);
    }
}
