/*
 * Runs a floating overlay for marking roles on a board. It manages a main widget, an expanded
 * menu, two draggable locator icons, a 4×4 grid of role boxes, a role picker list and one confirm
 * dialog, each added to a system WindowManager. Clicks drive the flow: the first main-widget
 * click, or the adjust action, opens the locator step. Confirming that step removes the icons,
 * saves their spots and shows the boxes laid out from them; saving then writes the box spots.
 * Positions persist through SettingsUtils as "x:y" text and are cached in fields, while role picks
 * live only in memory. Every removal goes through the most recently obtained WindowManager, and
 * after a configuration change in portrait only the main widget is kept.
 */
package cn.valnetia.gamemaster.gametools.plugin.gooseduck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.SettingsUtils;
import cn.valnetia.gamemaster.gametools.plugin.gooseduck.view.GooseDuckConfirmFloatView;
import cn.valnetia.gamemaster.gametools.plugin.gooseduck.view.GooseDuckLocationFloatView;
import cn.valnetia.gamemaster.gametools.plugin.gooseduck.view.GooseDuckRoleFloatView;
import cn.valnetia.gamemaster.gametools.plugin.gooseduck.view.GooseDuckRoleListFloatView;
import cn.valnetia.gamemaster.gametools.plugin.gooseduck.view.GooseDuckUnfoldWidget;
import cn.valnetia.gamemaster.gametools.plugin.gooseduck.view.GooseDuckWidget;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.floatview.FloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import dalvolin.logging.SdkLog;

/**
 * Obtained only through getInstance; the private constructor prevents other instances.
 */
public class GooseDuckWindowManager {

    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialized, which happens
     * on the first getInstance call, and class initialization runs only once.
     */
    private static class InstanceHolder {
        private static final GooseDuckWindowManager INSTANCE = new GooseDuckWindowManager();

        static GooseDuckWindowManager get() {
            return INSTANCE;
        }
    }

    private static final String TAG = "DalvolinGooseDuckWindow";

    /**
     * Settings key for the main widget position, stored as a single "x:y" string.
     */
    private static final String KEY_WIDGET_LOCATION = "key_widget_location";

    /**
     * Persisted lists write each entry as x, KV_SEPARATOR, y, then ITEM_SEPARATOR, so two icons
     * save as e.g. "100:200,300:350,".
     */
    private static final String KV_SEPARATOR = ":";
    private static final String ITEM_SEPARATOR = ",";
    /**
     * 保存头像icon的位置 key
     */
    private static final String KEY_LOCATION_VIEWS = "goose_location_views_location";
    /**
     * 保存角色方框的位置 key
     */
    private static final String KEY_ROLE_VIEWS = "goose_role_views_location";

    /**
     * The two locator icons fix the grid spacing. The grid is GRID_SIDE by GRID_SIDE, so
     * ROLE_VIEW_COUNT has to equal GRID_SIDE squared (4 × 4 = 16) for a generated grid to pass the
     * size check in showRoleViews.
     */
    private static final int LOCATION_VIEW_COUNT = 2;
    private static final int ROLE_VIEW_COUNT = 16;
    private static final int GRID_SIDE = 4;

    /**
     * 主Widget
     */
    private GooseDuckWidget widget;
    /**
     * 展开Widget
     */
    private GooseDuckUnfoldWidget unfoldWidget;

    /**
     * 主Widget保存的位置
     */
    private FloatViewParams.FloatPosition widgetLocation;
    /**
     * 确认框
     */
    @Nullable
    private GooseDuckConfirmFloatView confirmView;
    /**
     * 最近一次使用的WindowManager
     */
    private WindowManager windowManager;
    /**
     * 定位的Views
     */
    @NonNull
    private final ArrayList<GooseDuckLocationFloatView> locationViews = new ArrayList<>();
    /**
     * 角色Views
     */
    @NonNull
    private final ArrayList<GooseDuckRoleFloatView> roleViews = new ArrayList<>();

    /**
     * 角色选中结果
     */
    private final Map<Integer, GooseDuckRoleListFloatView.RoleSelection> roleSelections = new HashMap<>();
    /**
     * 主Widget展开收起的方向
     */
    private int sideState = GooseDuckWidget.SIDE_RIGHT;
    /**
     * 角色选择列表
     */
    private GooseDuckRoleListFloatView roleListView;
    /**
     * 缓存的icon位置
     */
    @Nullable private ArrayList<FloatViewParams.FloatPosition> cachedLocations;
    /**
     * 缓存的方框位置
     */
    private ArrayList<FloatViewParams.FloatPosition> cachedRoles;

    /**
     * 配置发生变化的接收者
     */
    @NonNull private final ConfigChangeReceiver configReceiver = new ConfigChangeReceiver();

    private GooseDuckWindowManager() {
    }

    /**
     * Static, so it holds no instance reference and reaches the singleton through getInstance.
     * Broadcasts other than a configuration change are ignored.
     */
    private static class ConfigChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtils2.isEqual(action, Intent.ACTION_CONFIGURATION_CHANGED)) {
                return;
            }
            GooseDuckWindowManager.getInstance().reshowAll(context);
        }
    }

    /**
     * Every menu action first collapses back to the main widget, so each action starts from the
     * folded state; unknown types only collapse.
     */
    private void onUnfoldWidgetClick(Context context, int type) {
        collapseUnfoldWidget(context);
        switch (type) {
            case GooseDuckUnfoldWidget.ACTION_ADJUST_POSITION: {
                showLocationStep(context);
                break;
            }
            case GooseDuckUnfoldWidget.ACTION_SHOW_BOARD: {
                toggleRoleViews(context);
                break;
            }
            case GooseDuckUnfoldWidget.ACTION_RESET_ROLE: {
                showResetConfirm(context);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 首次点击时进入定位步骤，之后点击则展开小部件
     */
    private void onMainWidgetClick(Context context) {
        // The flag is set on the first click, so only that click goes to the locator step and
        // later clicks expand the menu. dismissWidget must run first because it records the side
        // and position that showUnfoldWidget reads.
        if (AppSettings.getInstance().isGooseDuckWidgetClicked()) {
            dismissWidget();
            showUnfoldWidget(context);
        } else {
            AppSettings.getInstance().setGooseDuckWidgetClicked();
            showLocationStep(context);
        }
    }

    /**
     * Wired as the cancel action of the reset dialog in showResetConfirm. It closes the dialog and
     * restores the main widget, leaving selections and visible boxes as they are.
     */
    private void onResetConfirmed(Context context, View view) {
        dismissConfirmView();
        showWidget(context);

    }

    /**
     * Wired as the OK action of the reset dialog. Selections are cleared before the dialog closes,
     * and boxes still on screen are reset in place instead of being recreated.
     */
    private void onResetRoles(Context context, View view) {
        roleSelections.clear();

        dismissConfirmView();
        showWidget(context);

        if (roleViews.isEmpty()) {
            return;
        }

        for (GooseDuckRoleFloatView roleView : roleViews) {
            // 重置一下选中状态
            roleView.resetToUnknown();
        }
    }

    /**
     * 在角色列表中选择角色之后的回调
     */
    private void applyRoleSelection(int position, View clickedView, Context context,
                                    GooseDuckRoleListFloatView.RoleSelection roleSelection) {

        SdkLog.logDebug("[%s] - role view click result index=%s, roleName=%s, roleType=%s",
                TAG, position, roleSelection.getName(), roleSelection.getType());

        // Only a TextView can show the chosen name and colour. The selection is stored either way,
        // so a box recreated by showRoleViews gets it back.
        if (clickedView instanceof TextView) {
            ((TextView) clickedView).setText(roleSelection.getName());
            clickedView.setBackground(getRoleBackground(context, roleSelection.getType()));
        }

        putRoleSelection(position, roleSelection);

        // The list is closed after applying, so the next box click can open a fresh one.
        dismissRoleList();

        recordRoleMark();
    }

    private void onRoleViewClicked(int position, Context context, View clickedView) {
        // Box clicks are ignored while a confirm dialog exists.
        if (confirmView != null) {
            return;
        }

        SdkLog.logDebug("[%s] - role view click view index=%s", TAG, position);

        // 如果已经展示角色列表，先隐藏，后再次显示，避免重叠
        dismissRoleList();

        // The callback captures this box's index and view, so the picked role goes to the box that
        // was clicked.
        showRoleListView(context, roleSelection ->
                applyRoleSelection(position, clickedView, context, roleSelection)
        );
    }

    /**
     * Back action of the box-layout dialog: reruns the locator step, which removes the boxes
     * (saving their spots) and shows the icons again.
     */
    private void onLocationConfirmBack(Context context, View view) {
        showLocationStep(context);
    }

    private void onSaveDone(Context context, View view) {
        dismissConfirmView();
        showWidget(context);
    }

    /**
     * Stores the current box spots, then replaces the dialog with a one-button notice that passes
     * 0 and null for the cancel text and listener.
     */
    private void onSaveRoleConfirm(Context context, View view) {
        saveRoleViews();

        dismissConfirmView();

        // 保存完角色方框之后，再次保存提示
        showConfirmView(context,
                R.string.goose_duck_role_save_content,
                0,
                R.string.goose_duck_role_save_done,
                null,
                v -> onSaveDone(context, v));

        SensorsStatistic.trackSimpleEvent("app_goose_mark_save_position");

    }

    /**
     * 显示角色保存确认框
     */
    private void onLocationConfirmed(Context context, View view) {
        // 先隐藏icon，展示角色方框
        dismissLocationViews();
        dismissConfirmView();

        // Order matters: dismissing the icons saved their spots and cleared cachedRoles, so
        // showRoleViews builds the grid from where the icons now are.
        showRoleViews(context);

        showConfirmView(context,
                R.string.goose_duck_role_view_confirm_content,
                R.string.goose_duck_role_view_confirm_back,
                R.string.activity_set_nickname_save,
                v -> onLocationConfirmBack(context, v),
                v -> onSaveRoleConfirm(context, v)
        );
    }

    // 保存 Views 位置 ---------------------------------------------------------------------------

    @Nullable
    private ArrayList<FloatViewParams.FloatPosition> loadLocationViewPositions() {
        // 尝试从内存中获取
        if (cachedLocations != null) {
            return cachedLocations;
        }
        // 尝试从缓存中获取
        String localsStr = SettingsUtils.getString(AppMain.getContext(), KEY_LOCATION_VIEWS, null);
        // Nothing saved yet; showLocationViews then passes null positions to initFloatViewParams.
        if (localsStr == null) {
            return null;
        }
        // 从缓存读取和解析
        String[] localsPair = localsStr.split(ITEM_SEPARATOR);
        // String.split drops the empty text after the trailing separator, so "100:200,300:350,"
        // yields two entries and passes this check.
        if (localsPair.length < LOCATION_VIEW_COUNT) {
            return null;
        }

        try {
            ArrayList<FloatViewParams.FloatPosition> locs = new ArrayList<>();

            // Entries without a colon are skipped. A non-numeric value throws and the catch
            // returns null, so a damaged setting is treated as absent.
            for (String pairStr : localsPair) {
                if (pairStr == null) {
                    continue;
                }
                String[] strPair = pairStr.split(KV_SEPARATOR);
                if (strPair.length < 2) {
                    continue;
                }
                FloatViewParams.FloatPosition pos = new FloatViewParams.FloatPosition(
                        Integer.parseInt(strPair[0]),
                        Integer.parseInt(strPair[1])
                );
                locs.add(pos);
            }

            if (locs.size() < LOCATION_VIEW_COUNT) {
                return null;
            }

            // The cached copy is reused by later calls and lets loadRoleViewPositions generate the
            // grid without reading settings.
            cachedLocations = new ArrayList<>(locs);

            return cachedLocations;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 生成角色方框的位置
     */
    @Nullable
    private ArrayList<FloatViewParams.FloatPosition> loadRoleViewPositions() {
        // 从内存中读取
        if (cachedRoles != null) {
            return cachedRoles;
        }
        // While icon spots are in memory, the grid is recomputed from them on every call and not
        // stored; cachedRoles is filled only from saved box positions.
        if (cachedLocations != null) {
            return generateRoleGrid(cachedLocations);
        }

        // 尝试从缓存中获取
        String rolesStr = SettingsUtils.getString(AppMain.getContext(), KEY_ROLE_VIEWS, null);
        // With no saved boxes and no icon spots in memory, there is no grid, and showRoleViews
        // shows nothing.
        if (rolesStr == null) {
            return null;
        }

        // 从缓存读取和解析
        String[] rolePair = rolesStr.split(ITEM_SEPARATOR);

        // Sixteen entries are needed here; the loop rechecks the count after skipping malformed
        // entries.
        if (rolePair.length < ROLE_VIEW_COUNT) {
            return null;
        }

        try {
            ArrayList<FloatViewParams.FloatPosition> roles = new ArrayList<>();

            for (String pairStr : rolePair) {
                if (pairStr == null) {
                    continue;
                }
                String[] strPair = pairStr.split(KV_SEPARATOR);
                if (strPair.length < 2) {
                    continue;
                }
                FloatViewParams.FloatPosition pos = new FloatViewParams.FloatPosition(
                        Integer.parseInt(strPair[0]),
                        Integer.parseInt(strPair[1])
                );
                roles.add(pos);
            }

            if (roles.size() < ROLE_VIEW_COUNT) {
                return null;
            }

            cachedRoles = new ArrayList<>(roles);

            return cachedRoles;
        } catch (Exception e) {
            return null;
        }
    }

    // Widget 位置 -------------------------------------------------------------------------------

    private FloatViewParams.FloatPosition getWidgetLocation(Context context) {
        // Stores the loaded position so later calls skip the settings read; a null result is
        // retried on the next call.
        if (widgetLocation == null) {
            widgetLocation = loadWidgetLocation(context);
        }

        return widgetLocation;
    }

    /**
     * Unlike getWidgetLocation, this never stores its result. The text "40:600" gives x 40 and y
     * 600; missing or non-numeric text yields null.
     */
    private FloatViewParams.FloatPosition loadWidgetLocation(Context context) {
        FloatViewParams.FloatPosition memPos = widgetLocation;
        if (memPos != null) {
            return memPos;
        }

        String widgetLocStr = SettingsUtils.getString(context, KEY_WIDGET_LOCATION, null);
        if (widgetLocStr == null) {
            return null;
        }
        String[] posPair = widgetLocStr.split(KV_SEPARATOR);
        if (posPair.length < 2) {
            return null;
        }

        try {
            return new FloatViewParams.FloatPosition(
                    Integer.parseInt(posPair[0]),
                    Integer.parseInt(posPair[1])
            );
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Passes whether boxes are shown to the expanded menu; does nothing while the menu is closed.
     */
    private void setUnfoldWidgetVisible(boolean visible) {
        if (unfoldWidget != null) {
            unfoldWidget.setBoardVisible(visible);
        }
    }

    /**
     * removeViewImmediate throws IllegalArgumentException for a view not attached to this manager.
     * That case is swallowed, so dismiss paths can run on views that were never added.
     */
    private static void removeViewSafely(WindowManager wm, FloatView view) {
        if (wm == null || view == null) {
            return;
        }
        try {
            wm.removeViewImmediate((View) view);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * 距上次记录之后首次标记角色时才上报一次
     */
    private void recordRoleMark() {
        // Compares day numbers from TimeUtils. With the last day at 100, a mark on day 101 reports
        // and stores 101, and further marks that day report nothing.
        int now = TimeUtils.getCurrentDay();
        final int lastMarkTime = AppSettings.getInstance().getGooseDuckSetRoleReportLastDay();
        if (now - lastMarkTime > 0) {
            SensorsStatistic.trackSimpleEvent("app_goose_mark_role_mark");
            AppSettings.getInstance().setGooseDuckSetRoleReportLastDay(now);
        }
    }

    /**
     * Shows the boxes so the user sees what the reset affects; OK clears the marks and cancel
     * leaves them.
     */
    private void showResetConfirm(Context context) {
        dismissRoleList();

        showRoleViews(context);

        showConfirmView(context,
                R.string.goose_duck_role_reset_content,
                R.string.cancel,
                R.string.confirm,
                v -> onResetConfirmed(context, v),
                v -> onResetRoles(context, v)
        );
    }

    /**
     * Reads each icon's current params and writes them as "x:y," pairs. A null view or null params
     * stops the whole save, leaving the previous setting and caches in place.
     */
    private void saveLocationViews(@NonNull ArrayList<GooseDuckLocationFloatView> locationViews) {
        if (locationViews.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();

        ArrayList<FloatViewParams.FloatPosition> data = new ArrayList<>();

        for (GooseDuckLocationFloatView view : locationViews) {
            if (view == null) {
                return;
            }
            FloatViewParams params = view.getParams();
            if (params == null) {
                return;
            }

            sb.append(params.getX()).append(KV_SEPARATOR).append(params.getY()).append(ITEM_SEPARATOR);

            data.add(
                    new FloatViewParams.FloatPosition(params.getX(), params.getY())
            );

        }

        cachedLocations = new ArrayList<>(data);
        // Dropping cachedRoles makes loadRoleViewPositions rebuild the grid from the new icon
        // spots instead of returning the old box positions.
        cachedRoles = null;

        SdkLog.logDebug("[%s] - save location views position %s", TAG, sb.toString());
        SettingsUtils.putString(AppMain.getContext(), KEY_LOCATION_VIEWS, sb.toString());
    }

    /**
     * Same format as saveLocationViews but under the box key. The new cachedRoles then takes
     * priority over any grid generated from the icons.
     */
    private void saveRoleViews() {

        if (roleViews.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        ArrayList<FloatViewParams.FloatPosition> data = new ArrayList<>();

        for (GooseDuckRoleFloatView view : roleViews) {
            if (view == null) {
                return;
            }
            FloatViewParams params = view.getParams();
            if (params == null) {
                return;
            }

            sb.append(params.getX()).append(KV_SEPARATOR).append(params.getY()).append(ITEM_SEPARATOR);

            data.add(
                    new FloatViewParams.FloatPosition(params.getX(), params.getY())
            );
        }

        cachedRoles = new ArrayList<>(data);

        SdkLog.logDebug("[%s] - save location views position %s", TAG, sb.toString());
        SettingsUtils.putString(AppMain.getContext(), KEY_ROLE_VIEWS, sb.toString());
    }

    /**
     * 保存角色选中结果
     */
    private void putRoleSelection(int position,
                                  @NonNull GooseDuckRoleListFloatView.RoleSelection roleSelection) {
        // Keyed by box index 0 to 15; a later pick for the same box replaces the earlier one.
        roleSelections.put(position, roleSelection);
    }


    /**
     * Only forwards the switch to AppCacheDir; setEnabled is what also shows or removes the
     * overlay.
     */
    public static void setDalvolinEnabled(boolean enabled) {
        AppCacheDir.setPluginSwitchOn(enabled);
    }

    public static GooseDuckWindowManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Removes through the last WindowManager obtained. The field is cleared in finally, so
     * showRoleListView accepts a new list even if removal fails.
     */
    public void dismissRoleList() {
        if (roleListView == null) {
            return;
        }
        try {
            removeViewSafely(windowManager, roleListView);
        } catch (Exception ignored) {
        } finally {
            roleListView = null;
        }
    }

    /**
     * 切换角色方框展示
     */
    private void toggleRoleViews(Context context) {

        // The picker is closed first so it never stays over boxes that are being hidden.
        dismissRoleList();

        if (hasRoleViews()) {
            dismissRoleViews();
        } else {
            showRoleViews(context);
        }
    }

    /**
     * 显示角色选择列表
     */
    public void showRoleListView(@NonNull Context context,
                                 GooseDuckRoleListFloatView.RoleCallback callback) {

        // Only one list at a time, so callers dismiss the old list first to avoid overlap.
        if (roleListView != null) {
            SdkLog.logAssert("[%s] - gooseDuckRoleListFloatView is not null.", TAG);
            return;
        }

        roleListView = new GooseDuckRoleListFloatView(context, callback);
        FloatViewParams listParams = roleListView.initFloatViewParams(context, null);
        WindowManager.LayoutParams roleListSysParams = roleListView.initSystemWindowParams(
                context, listParams);

        // The fetched manager replaces the shared field used by later removals. If adding fails,
        // the field is reset so a later call can retry.
        windowManager = DisplayUtil.getWindowManager(context);
        if (windowManager != null) {
            try {
                windowManager.addView(roleListView, roleListSysParams);
            } catch (Exception ignored) {
                roleListView = null;
            }
        }
    }

    private void showConfirmView(@NonNull Context context,
                                 @StringRes int msgRes,
                                 @StringRes int cancelRes,
                                 @StringRes int okRes,
                                 @Nullable View.OnClickListener onCancel,
                                 @Nullable View.OnClickListener onOk) {
        // Both widgets are removed before the checks below. A dialog is created only in landscape
        // and only when none exists, so callers dismiss the old dialog first.
        dismissWidget();
        dismissUnfoldWidget();

        final boolean isPortrait = isPortrait();

        SdkLog.logDebug("[%s] - show goose duck confirm view, is portrait=%s, already shown:%s",
                TAG, isPortrait, confirmView != null);

        if (isPortrait || confirmView != null) {
            return;
        }

        confirmView = new GooseDuckConfirmFloatView(context, msgRes, cancelRes, okRes, onCancel, onOk);

        FloatViewParams confirmParams = confirmView.initFloatViewParams(context, null);
        WindowManager.LayoutParams confirmViewSysParam =
                confirmView.initSystemWindowParams(context, confirmParams);

        windowManager = DisplayUtil.getWindowManager(context);

        if (windowManager == null) {
            return;
        }

        try {
            // On failure the field is cleared so later calls can show a dialog again.
            windowManager.addView(confirmView, confirmViewSysParam);
        } catch (Exception ignore) {
            confirmView = null;
        }
    }

    /**
     * Creates both icons at their saved spots, passing null when nothing was saved. Each view
     * joins locationViews even if no WindowManager was found, and an exception empties the list so
     * hasLocationViews reports false.
     */
    private void showLocationViews(@NonNull Context context) {
        SdkLog.logDebug("[%s] - show goose duck location views, isPortrait=%s, already shown:%s",
                TAG, isPortrait(), hasLocationViews());

        //  竖屏或者已经展示了
        if (isPortrait() || hasLocationViews()) {
            return;
        }

        try {
            ArrayList<FloatViewParams.FloatPosition> positions = loadLocationViewPositions();
            for (int i = 0; i < LOCATION_VIEW_COUNT; i++) {
                // Index i tells each icon which of the two it is. A non-null positions list has at
                // least two entries, so get(i) cannot go out of range.
                GooseDuckLocationFloatView view = new GooseDuckLocationFloatView(context, i);
                FloatViewParams params = view.initFloatViewParams(context,
                        positions == null ? null : positions.get(i));
                WindowManager.LayoutParams sysParams =
                        view.initSystemWindowParams(context, params);

                windowManager = DisplayUtil.getWindowManager(context);
                if (windowManager != null) {
                    windowManager.addView(view, sysParams);
                }
                locationViews.add(view);
            }
        } catch (Exception ignored) {
            locationViews.clear();
        }
    }

    /**
     * Needs 16 positions, taken from saved boxes or from a grid built from the icon spots. Each
     * box gets its stored selection, so picks survive hiding and showing again.
     */
    private void showRoleViews(@NonNull Context context) {
        SdkLog.logDebug("[%s] - show goose duck role views, is portrait=%s, already shown:%s",
                TAG, isPortrait(), hasRoleViews());

        if (isPortrait() || hasRoleViews()) {
            return;
        }

        try {
            ArrayList<FloatViewParams.FloatPosition> positions = loadRoleViewPositions();

            // 如果位置信息没读取到或是个数不相符
            if (positions == null || positions.size() < ROLE_VIEW_COUNT) {
                return;
            }

            for (int i = 0; i < ROLE_VIEW_COUNT; i++) {
                // The loop index is copied into a final local so the click lambda can capture it.
                final int position = i;
                GooseDuckRoleFloatView view = new GooseDuckRoleFloatView(
                        context,
                        i,
                        roleSelections.get(i),
                        v -> onRoleViewClicked(position, context, v)
                );
                FloatViewParams params = view.initFloatViewParams(context, positions.get(i));

                WindowManager.LayoutParams sysParams =
                        view.initSystemWindowParams(context, params);

                windowManager = DisplayUtil.getWindowManager(context);
                if (windowManager != null) {
                    windowManager.addView(view, sysParams);
                }

                roleViews.add(view);
            }
        } catch (Exception ignored) {
            roleViews.clear();
        }

        setUnfoldWidgetVisible(hasRoleViews());
    }

    /**
     * Opens at the side and spot the main widget had when it was removed. It adds through the
     * shared windowManager without fetching one, so an earlier show call must have set it.
     */
    private void showUnfoldWidget(@NonNull Context context) {
        if (unfoldWidget != null) {
            return;
        }

        try {
            unfoldWidget = createUnfoldWidget(context, sideState);

            FloatViewParams.FloatPosition floatPosition = getWidgetLocation(context);
            FloatViewParams floatViewParams = unfoldWidget.initFloatViewParams(context, floatPosition);
            WindowManager.LayoutParams sysParams =
                    unfoldWidget.initSystemWindowParams(context, floatViewParams);

            ViewManager viewManager = windowManager;
            if (viewManager != null) {
                viewManager.addView(unfoldWidget, sysParams);
            }
        } catch (Exception ignore) {
            unfoldWidget = null;
        }
    }

    /**
     * Without overlay permission, only a toast is shown. A second call while the widget is shown
     * does nothing.
     */
    private void showWidget(@NonNull Context context) {
        if (!PermissionsManager.canDrawOverlays(context)) {
            ToastUtil.show(R.string.toast_no_overlay_permission);
            return;
        }

        if (widget != null) {
            SdkLog.logDebug("[%s] - showGooseDuckWidget widget is not null.", TAG);
            return;
        }

        widget = createWidget(context);

        FloatViewParams.FloatPosition floatPosition = loadWidgetLocation(context);
        FloatViewParams floatViewParams = widget.initFloatViewParams(context, floatPosition);
        WindowManager.LayoutParams sysParams =
                widget.initSystemWindowParams(context, floatViewParams);

        windowManager = DisplayUtil.getWindowManager(context);
        if (windowManager != null) {
            try {
                windowManager.addView(widget, sysParams);
            } catch (Exception ignore) {
                widget = null;
            }
        }
    }

    /**
     * Clears every other overlay first; dismissing the boxes saves their spots before the icons
     * reappear. The dialog's OK moves on to onLocationConfirmed.
     */
    private void showLocationStep(Context context) {
        dismissRoleViews();
        dismissConfirmView();
        dismissLocationViews();
        dismissRoleList();

        showLocationViews(context);

        showConfirmView(context,
                R.string.goose_duck_confirm_location_content,
                0,
                R.string.goose_duck_confirm_location_confirm,
                null,
                v -> onLocationConfirmed(context, v)
        );
    }

    /**
     * Boxes go in row-major order, index = row * 4 + col. Columns are |dx| apart and rows |dy|
     * apart, taken from the two icons. With icons at (100,200) and (300,350), columns are 200 px
     * apart and rows 150 px apart. The first box sits at x = 100 + ICON_SIZE/2 − 20dp and y = 200
     * + ICON_SIZE/2 − ROLE_HEIGHT/2 + 5dp. Icons on the same spot collapse all 16 boxes onto one
     * point.
     */
    @Nullable
    private ArrayList<FloatViewParams.FloatPosition> generateRoleGrid(
            @NonNull ArrayList<FloatViewParams.FloatPosition> locations) {

        if (locations.size() < LOCATION_VIEW_COUNT) {
            return null;
        }

        ArrayList<FloatViewParams.FloatPosition> positions = new ArrayList<>();

        int itemHeight = GooseDuckRoleFloatView.ROLE_HEIGHT;
        int iconWidth = GooseDuckLocationFloatView.ICON_SIZE;
        int side = GRID_SIDE;

        int offsetWidth = DisplayUtil.dpToPx(AppMain.getContext(), 20.0F);
        int offsetHeight = DisplayUtil.dpToPx(AppMain.getContext(), 5.0F);

        final int leftTopX = locations.get(0).getX();
        final int leftTopY = locations.get(0).getY();

        final int rightTopX = locations.get(1).getX();
        final int rightTopY = locations.get(1).getY();

        final int itemWidth = Math.abs(leftTopX - rightTopX);
        final int rowSpacing = Math.abs(leftTopY - rightTopY);

        // Using the smaller x and the smaller y of the two icons, like the absolute distances
        // above, makes the result independent of which icon comes first in the list.
        int x = Math.min(leftTopX, rightTopX) + iconWidth / 2 - offsetWidth;
        int y = Math.min(leftTopY, rightTopY) + iconWidth / 2 - itemHeight / 2 + offsetHeight;

        for (int iRow = 0; iRow < side; iRow++) {
            int nY = iRow * rowSpacing + y;
            for (int iCol = 0; iCol < side; iCol++) {
                // The column 0 branch gives the same value as the formula, x.
                int nX = iCol == 0 ? x : iCol * itemWidth + x;
                positions.add(new FloatViewParams.FloatPosition(nX, nY));
            }
        }

        return positions;
    }

    /**
     * Removes every overlay; the widget, icon and box dismissals also save positions on the way
     * out.
     */
    private void dismissAll() {
        dismissWidget();
        dismissUnfoldWidget();
        dismissRoleViews();
        dismissLocationViews();
        dismissConfirmView();
        dismissRoleList();
    }

    private void dismissConfirmView() {
        SdkLog.logDebug("[%s] - dismiss goose duck confirm view is null:%s", TAG, confirmView == null);
        if (confirmView == null) {
            return;
        }

        try {
            removeViewSafely(windowManager, confirmView);
        } catch (Exception ignore) {
        }

        // Cleared outside the try, so a failed removal still allows a new dialog.
        confirmView = null;
    }

    /**
     * Saving runs before removal because it reads the views' params. An exception in either skips
     * the rest, but the list is still cleared.
     */
    private void dismissLocationViews() {
        SdkLog.logDebug("[%s] - dismiss goose duck location views, size:%s",
                TAG, locationViews.size());
        if (locationViews.isEmpty()) {
            return;
        }

        try {
            saveLocationViews(locationViews);
            for (GooseDuckLocationFloatView view : locationViews) {
                removeViewSafely(windowManager, view);
            }
        } catch (Exception ignore) {
        }

        locationViews.clear();
    }

    private void dismissRoleViews() {
        SdkLog.logDebug("[%s] - dismiss goose duck role views, size:%s", TAG, roleViews.size());
        if (roleViews.isEmpty()) {
            return;
        }

        try {
            // Box spots are saved before removal, so the next showRoleViews restores them from
            // cachedRoles.
            saveRoleViews();

            for (GooseDuckRoleFloatView roleView : roleViews) {
                removeViewSafely(windowManager, roleView);
            }
        } catch (Exception ignore) {
        }

        roleViews.clear();

        // Tells the expanded menu that no boxes are shown.
        setUnfoldWidgetVisible(false);
    }

    private void dismissUnfoldWidget() {
        if (unfoldWidget == null) {
            return;
        }

        try {
            removeViewSafely(windowManager, unfoldWidget);
        } catch (Exception ignore) {
        } finally {
            unfoldWidget = null;
        }
    }

    /**
     * Records the side and position before removal, so the expanded menu and the next showWidget
     * reopen where the user left the widget. The field is nulled in finally even on failure.
     */
    private void dismissWidget() {
        if (widget == null) {
            return;
        }

        try {
            sideState = widget.getSideState();

            FloatViewParams params = widget.getParams();
            setWidgetLocation(AppMain.getContext(), params); // 缓存 widget 的位置

            removeViewSafely(windowManager, widget);
        } catch (Exception ignore) {
        } finally {
            widget = null;
        }
    }

    /**
     * Role types other than the three listed get the default drawable.
     */
    private Drawable getRoleBackground(Context context, int roleType) {

        int bgRes;
        switch (roleType) {
            case GooseDuckRoleListFloatView.ROLE_GOOSE:
                bgRes = R.drawable.shape_ff399b37_void_4;
                break;
            case GooseDuckRoleListFloatView.ROLE_DUCK:
                bgRes = R.drawable.shape_ffb9342e_void_4;
                break;
            case GooseDuckRoleListFloatView.ROLE_NEUTRAL:
                bgRes = R.drawable.shape_ff3a5ecc_void_4;
                break;
            default:
                bgRes = R.drawable.shape_767676_void_4;
                break;
        }

        return UiUtils.getDrawable(context, bgRes);
    }

    /**
     * 注册ConfigChanged广播接收者
     */
    public void registerReceiver(@NonNull Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        try {
            context.registerReceiver(configReceiver, filter);
        } catch (Exception ignored) {
        }
    }

    /**
     * 反注册ConfigChanged广播接收者
     */
    public void unregisterReceiver(Context context) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught, so disabling without a prior enable just returns.
        try {
            context.unregisterReceiver(configReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * 收起展开Widget，重新显示主Widget
     */
    public void collapseUnfoldWidget(Context context) {
        dismissUnfoldWidget();
        showWidget(context);
    }

    /**
     * Enabling shows the main widget, then listens for configuration changes. Disabling removes
     * all overlays, saving positions, then stops listening.
     */
    public void setEnabled(@NonNull Context context, boolean enable) {
        setDalvolinEnabled(enable);
        if (enable) {
            AppSettings.getInstance().markGooseDuckEnabled();
            showWidget(context);
            registerReceiver(context);
        } else {
            dismissAll();
            unregisterReceiver(context);
        }
    }

    /**
     * Updates the memory copy and the setting together. A fixed locale keeps the "x:y" text
     * independent of the device's default locale, so loadWidgetLocation can parse it.
     */
    public void setWidgetLocation(Context context, FloatViewParams params) {
        if (params == null) {
            return;
        }
        widgetLocation = new FloatViewParams.FloatPosition(params.getX(), params.getY());
        String valStr = String.format(Locale.CHINA,
                "%d" + KV_SEPARATOR + "%d", params.getX(), params.getY());
        SettingsUtils.putString(context, KEY_WIDGET_LOCATION, valStr);
    }

    /**
     * 是否显示角色方框
     */
    public boolean hasRoleViews() {
        return !roleViews.isEmpty();
    }

    /**
     * 发生屏幕配置改变之后的回调
     * 注意：竖屏时只保留主Widget，其余的显示都会被移除
     */
    private void reshowAll(Context context) {
        // Removing the widgets saves their position and side, so the recreated main widget returns
        // to the same spot; the expanded menu is not reopened.
        if (unfoldWidget != null) {
            dismissUnfoldWidget();
        }
        if (widget != null) {
            dismissWidget();
        }
        showWidget(context);

        if (isPortrait()) {
            dismissRoleViews();
            dismissLocationViews();
            dismissConfirmView();
            dismissRoleList();
        }
    }

    /**
     * The menu opens toward the given side, which comes from the last main widget's state.
     */
    private GooseDuckUnfoldWidget createUnfoldWidget(@NonNull Context context, int side) {
        GooseDuckUnfoldWidget widget = new GooseDuckUnfoldWidget(context, side);
        widget.setWidgetCLickListener((type) -> onUnfoldWidgetClick(context, type));
        return widget;
    }

    private GooseDuckWidget createWidget(@NonNull Context context) {
        GooseDuckWidget widget = new GooseDuckWidget(context);
        widget.setWidgetCLickListener(() -> onMainWidgetClick(context));
        return widget;
    }

    private boolean hasLocationViews() {
        return !locationViews.isEmpty();
    }

    private static boolean isPortrait() {
        return DisplayUtil.isPortrait();
    }

}
