package cn.valnetia.gamemaster.ui.tabgame;

import android.app.Activity;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.baseui.BasePresenter;
import cn.valnetia.gamemaster.ui.baseui.BaseView;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.umeng.analytics.MobclickAgent;

/**
 * Process-wide singleton that owns the game list fragments by type and forwards state to whichever
 * view is attached; every view call is skipped when none is attached.
 */
public class AllGameListPresenter extends BasePresenter<AllGameListPresenter.AllGameListView> {

    private static volatile AllGameListPresenter instance;
    @Nullable
    private SparseArray<FragmentGameList> gameListsByType;
    public static final int TYPE_DOMESTIC = 0;
    public static final int TYPE_OVERSEA = 1;
    public static final String EXTRA_JUMP_TO_MAIN_GAME = "extra_jump_to_main_game";

    /**
     * Double-checked locking; instance is volatile so a thread outside the lock never sees a
     * half-built presenter.
     */
    public static AllGameListPresenter getInstance() {
        if (instance == null) {
            synchronized (AllGameListPresenter.class) {
                if (instance == null) {
                    instance = new AllGameListPresenter();
                }
            }
        }
        return instance;
    }

    private AllGameListPresenter() {

    }

    /**
     * append is cheapest when types arrive in increasing order; for a type that already has a
     * list, the new list replaces it.
     */
    public void putGameList(int type, @NonNull FragmentGameList gameList) {
        if (gameListsByType == null) {
            gameListsByType = new SparseArray<>();
        }
        gameListsByType.append(type, gameList);
    }

    public Activity getActivity() {
        AllGameListView view = getView();
        if (view == null) {
            return null;
        }
        return view.getHostActivity();
    }

    /**
     * Never returns null: a missing list is created and stored, so later calls for the same type
     * get the same fragment.
     */
    @NonNull
    public FragmentGameList getGameList(int type) {
        if (gameListsByType == null) {
            gameListsByType = new SparseArray<>();
        }
        FragmentGameList gameList;
        gameList = gameListsByType.get(type);
        if (gameList == null) {
            // Any type other than TYPE_OVERSEA, including unknown values, gets a domestic list.
            if (type != TYPE_OVERSEA) {
                gameList = new FragmentDomesticGameList();
            } else {
                gameList = new FragmentOverseaGameList();
            }
            gameListsByType.put(type, gameList);
        }
        return gameList;
    }

    public int getDownloadFlag(boolean isDomestic, boolean showGame) {
        // Returns 1 only when showGame is true and H5 downloads are not allowed; otherwise 0.
        boolean apiExperiment = showGame && !H5GameRemoteConfig.isDownloadControlEnabled();
        return apiExperiment ? 1 : 0;
    }

    public boolean hasActivity() {
        return getView() != null;
    }

    public void showServerError(int code) {
        hideLoadingView();
        // For example, code 500 becomes "服务器异常(500)，请稍后下拉页面重试".
        String format = "服务器异常(%d)，请稍后下拉页面重试";
        String message = String.format(format, code);
        showToast2(message);
    }

    public void hideLoadingView() {
        AllGameListView view = getView();
        if (view == null) return;
        view.showNetworkError();
    }

    public boolean isLoadingVisible() {
        AllGameListView view = getView();
        if (view == null) return false;
        return view.isLoading();
    }

    public void openMainActivity(Activity context) {
        if (UiUtils.isActivityGone(context)) {
            return;
        }
        Class<ActivityMain> clz = ActivityMain.class;
        UiUtils.launchActivityWithSourceName(context, clz, EXTRA_JUMP_TO_MAIN_GAME);
    }

    public void showSuccessState() {
        hideLoadingView();
    }

    public void showNetworkError() {
        hideLoadingView();
        showToast2("网络异常，请检查后下拉页面重试");
    }

    public void showUpgradeFailure() {
        final AppSettings as = AppSettings.getInstance();
        // The flag is cleared after the toast, so the failure is reported once per failed upgrade.
        if (as.isUpgradeFailed()) {
            String content = UiUtils.getStringById(AppMain.getContext(), R.string.upgrade_fail_dialog_content_exception_single);
            ToastUtil.showToast(content);
            as.setUpgradeFailed(false);
        }
    }

    public void refreshAllLists() {
        if (gameListsByType == null) {
            return;
        }
        // Entries that are null are skipped rather than stopping the loop.
        for (int i = 0; i < gameListsByType.size(); i++) {
            FragmentGameList gameList = gameListsByType.valueAt(i);
            if (gameList != null) {
                gameList.refreshAdapterData();
            }
        }
    }

    public void showTab(int type) {
        AllGameListView fragment = getView();
        if (fragment == null) {
            return;
        }
        fragment.showTab(type);
    }

    public void trackPageView(boolean enter) {
        // Entering refreshes the compliance switches before analytics; onPageStart and onPageEnd
        // must be called in pairs.
        if (enter) {
            DisplayGameListManager.getInstance().refreshComplianceSwitches(AppMain.getContext());
            MobclickAgent.onPageStart("GameList");
            SensorsStatistic.trackPageShow("game_page");
        } else {
            MobclickAgent.onPageEnd("GameList");
        }
    }

    public void showToast2(String message) {
        AllGameListView view = getView();
        if (view == null) {
            return;
        }
        view.showToast(message);
    }

    public void displayGameList() {
        DisplayGameListManager dm = DisplayGameListManager.getInstance();
        DisplayGameListManager.RequestState downloadState = dm.getRequestState();
        DalvolinLog.debug("DalvolinGame", String.format("FragmentAllGameListPresenter display game list downloadState :%s", downloadState));
        // Only these four states are handled; any other state leaves the view as it is. NO_REQUEST
        // starts a fetch and shows nothing yet.
        switch (downloadState) {
            case SUCCESS:
                showSuccessState();
                break;
            case NETWORK_ERROR:
                showNetworkError();
                break;
            case SERVICE_ERROR:
                showServerError(DisplayGameListManager.getInstance().getLastErrorCode());
                break;
            case NO_REQUEST:
                dm.requestGameList(AppMain.getContext());
                break;
        }
    }

    public interface AllGameListView extends BaseView {

        void showTab(int type);

        Activity getHostActivity();

        void showToast(String message);

        boolean isLoading();

        void showNetworkError();
    }
}
