/*
 * Shows a paged grid of the user's visible games and, when one is tapped, runs an acceleration
 * session for it and then launches it. onCreate either builds the pager at once or first polls the
 * app initializer every 100 ms until it has a result. A tap records a PendingGame and passes
 * through the tutorialGate hint and guide checks. proceed() then starts an AccelerateSessionView.
 * On success the game is marked accelerated, a handler adds 5 seconds to its accelerated time
 * every 5 seconds, and the app is launched. An EventBus listener stops that ticking when
 * acceleration stops and refreshes the session when the state changes.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valnetia.gamemaster.AppInitializer;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.event.EventBus;
import cn.valnetia.gamemaster.data.AccReportRepository;
import cn.valnetia.gamemaster.data.GameDataObserver;
import cn.valnetia.gamemaster.data.GameInfo;
import cn.valnetia.gamemaster.launcher.ApkInstaller;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.statistic.StatisticUtils;
import cn.valnetia.gamemaster.ui.adapter.GamePageAdapter;
import cn.valnetia.gamemaster.ui.adapter.page.item.GameIconFactory;
import cn.valnetia.gamemaster.ui.pullrefresh.MaterialHeader;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.vpn.VpnController;

import com.dalvolin.common.WeakRefHandler;
import com.dalvolin.common.data.GameServerLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for shortcut of app launcher
 */
public class ActivityShortcut extends AppCompatActivity {

    private ViewGroup outerLayout;
    private ViewGroup innerLayout;
    private ViewPager viewPager;
    /**
     * The grid that was tapped. It is disabled while a session is prepared so it cannot be tapped
     * again, and re-enabled by resetStartButton or when the package lookup fails.
     */
    private AdapterView<?> clickedItem;
    private TextView startText;
    /**
     * The running acceleration session. It is set in proceed(), cleared by resetStartButton, and
     * destroyed in onDestroy if still present.
     */
    private AccelerateSession accelerateSession;
    private ViewGroup progressGroup;
    private MaterialHeader loadingHeader;
    private View waitView;
    private LinearLayout dotLayout;
    /**
     * Number of pager pages as reported by the adapter; createDots and updateDots do nothing when
     * it is 0 or 1.
     */
    private int pageCount;
    /**
     * Copy of the observer's game list with hidden games removed; tap positions are resolved
     * against this list, not the observer's.
     */
    private List<GameInfo> games;
    /**
     * Page indicator dots keyed by page index, filled by createDots and restyled by updateDots.
     */
    private SparseArray<ImageView> dotViews = new SparseArray<>();
    /**
     * Game chosen by the last tap that resolved to an installed package; null when nothing is
     * pending or the package lookup failed, which makes proceed() a no-op.
     */
    @Nullable
    private PendingGame pendingGame;

    private ShortcutHandler handler;

    private ShortcutStateListener stateListener;

    /**
     * Ticks the accelerated-time counter while it holds a weak reference to the activity. Message
     * 1 carries a GameInfo, adds 5 seconds to it and re-posts itself 5000 ms later, so after three
     * ticks (15 s) the counter has grown by 15. Message 2 removes any queued message 1 and ends
     * the loop.
     */
    private static class ShortcutHandler extends WeakRefHandler<ActivityShortcut> {

        ShortcutHandler(ActivityShortcut obj) {
            super(obj);
        }

        @Override
        protected void handleMessage(ActivityShortcut obj, Message msg) {
            switch (msg.what) {
                case 1:
                    GameInfo gameInfo = (GameInfo) msg.obj;
                    gameInfo.setAccelSeconds(gameInfo.getAccelSeconds() + 5L);
                    sendMessageDelayed(obtainMessage(1, gameInfo), 5000L);
                    break;
                case 2:
                    this.removeMessages(1);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarStyle(this, 0);
        setContentView(R.layout.activity_shortcut);

        handler = new ShortcutHandler(this);
        outerLayout = (ViewGroup) findViewById(R.id.whole_outter_layout);
        innerLayout = (ViewGroup) findViewById(R.id.whole_inner_layout);
        progressGroup = (ViewGroup) findViewById(R.id.progress_group);
        startText = (TextView) findViewById(R.id.text_start_accel);
        // When the app has not been initialized, the grid stays hidden behind a waiting stub with
        // a running loading animation until initialization yields a result.
        if (AppInitializer.instance.getState() == AppInitializer.State.NOT_INIT) {
            innerLayout.setVisibility(View.GONE);
            findViewById(R.id.stub_waitting).setVisibility(View.VISIBLE);
            waitView = findViewById(R.id.wait_for_init);
            loadingHeader = (MaterialHeader) findViewById(R.id.wait_for_init_loading);
            loadingHeader.setupColors(this, R.array.refresh_colors, R.color.color_game_11);
            loadingHeader.onUIRefreshBegin(null);
            // Calls init on every run and re-posts itself every 100 ms until getInitResult() is
            // non-null, then stops the animation, shows the grid and builds the pager.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    AppInitializer.instance.init(AppInitializer.InitReason.OTHER_ACTIVITY, ActivityShortcut.this);
                    if (AppInitializer.instance.getInitResult() != null) {
                        loadingHeader.onUIRefreshComplete(null);
                        innerLayout.setVisibility(View.VISIBLE);
                        initPager();
                    } else {
                        outerLayout.postDelayed(this, 100L);
                    }
                }
            };
            outerLayout.post(r);
        } else {
            initPager();
        }
        // The listener is registered whether or not the pager exists yet, and unregistered in
        // onDestroy.
        stateListener = new ShortcutStateListener();
        EventBus.getInstance().register(stateListener);
    }

    /**
     * Builds the pager, its tap handling and the page dots. The early return makes it run only
     * once, even if both the direct path and the init-polling runnable reach it.
     */
    private void initPager() {
        if (viewPager != null) {
            return;
        }
        viewPager = (ViewPager) findViewById(R.id.shortcut_viewpager);
        dotLayout = (LinearLayout) findViewById(R.id.shortcut_layout_dot);

        // A tap on the outer area, outside the inner panel, closes the activity.
        outerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        games = new ArrayList<>(GameDataObserver.getInstance().getGames());
        // Walks backwards so that removing an element does not shift the indices still to be
        // visited.
        for (int index = games.size() - 1; index >= 0; index--) {
            GameInfo gameInfo = games.get(index);
            if (gameInfo.isHidden()) {
                games.remove(index);
            }
        }
        if (games.size() == 0) {
            findViewById(R.id.stub_no_games).setVisibility(View.VISIBLE);
        }

        GamePageAdapter adapter = new GamePageAdapter(games, new GameIconFactory());
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> item, final View view, int position, long id) {
                // Each page of the pager shows 9 games
                int gameIndex = viewPager.getCurrentItem() * 9 + position;
                // Taps on empty cells of a partly filled last page land past the list end and are
                // ignored; for example page 2, cell 4 gives index 22, which is ignored when only
                // 20 games remain.
                if (gameIndex >= games.size()) {
                    return;
                }
                final GameInfo game = games.get(gameIndex);
                Context context = view.getContext();
                StatisticUtils.reportStartAccel(context, StatisticUtils.StartAccelWay.SHORTCUT);
                StatisticUtils.reportActivation(context, game.getGameId());
                clickedItem = item;
                clickedItem.setEnabled(false);
                try {
                    PackageManager pm = getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(game.getPackageName(), 0);
                    if (progressGroup != null) {
                        progressGroup.setVisibility(View.VISIBLE);
                    }
                    // The server location's node, if any, becomes the session's account id; a game
                    // without a location gets null.
                    String account = game.getServerLocation() != null ? game.getServerLocation().getNode() : null;
                    // The uid comes from the installed package's ApplicationInfo, so only
                    // installed games get a PendingGame.
                    pendingGame = new PendingGame(game, info.uid, account);
                    String appLabel = info.loadLabel(pm).toString();
                    Statistic.reportEventWithParam(context, Statistic.Event.GAME_ACCELERATE_START, appLabel);
                    // Each label in this fixed set also reports its own dedicated event; any other
                    // label reports only the generic start event above.
                    switch (appLabel) {
                        case "和平精英":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_CIJIZHANCHANG);
                            break;
                        case "王者荣耀":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_WANGZHERONGYAO);
                            break;
                        case "穿越火线：枪战王者":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_CHUANYUEHUOXIAN);
                            break;
                        case "绝地求生 全军出击":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_QUANJUNCHUJI);
                            break;
                        case "明日之后":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_MINGRIZHIHOU);
                            break;
                        case "狂野飙车8":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_KUANGYEBIAOCHE8);
                            break;
                        case "狂野飙车9":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_KUANGYEBIAOCHE9);
                            break;
                        case "World War Heroes":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_WORLDWARHEROES);
                            break;
                        case "第五人格":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_DIWURENGE);
                            break;
                        case "球球大作战":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_QIUQIUDAZUOZHAN);
                            break;
                        case "QQ飞车":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_QQFEICHE);
                            break;
                        case "部落冲突":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_BULUOCHONGTU);
                            break;
                        case "Steam":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_STEAM);
                            break;
                        case "Switch":
                            Statistic.reportEvent(ActivityShortcut.this,
                                    Statistic.Event.GAME_ACCELERATE_SWITCH);
                            break;

                    }
                } catch (PackageManager.NameNotFoundException e) {
                    pendingGame = null;
                    clickedItem.setEnabled(true);
                    e.printStackTrace();
                }
                // The hint dialog is skipped when hints are disabled or the dialog was already
                // shown; otherwise acceleration continues only after the user confirms it.
                if (tutorialGate.isHintDisabled() || ActivityMyOperate.isDialogShown(context, "acclHint")) {
                    prepareAccelerate(ActivityShortcut.this);
                } else {
                    tutorialGate.showHint(ActivityShortcut.this, new AccelPretreatment.Callback2() {
                        @Override
                        public void onConfirm() {
                            prepareAccelerate(ActivityShortcut.this);
                        }
                    });
                }
            }
        });

        viewPager.setAdapter(adapter);
        pageCount = adapter.getPageCount();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Dots are built only after pageCount is known from the adapter.
        createDots();
        // waitView is set only on the init-wait path. It is removed in a posted runnable, after
        // the pager has been set up.
        if (waitView != null) {
            outerLayout
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingHeader != null) {
                                outerLayout.removeView(waitView);
                                waitView = null;
                            }
                        }
                    });
        }
    }

    /**
     * Opens the acceleration guide first when AccelPretreatment says it is needed. The guide can
     * either open the tutorial activity or continue to proceed(); without a guide, proceed() runs
     * at once.
     */
    private void prepareAccelerate(final Activity activity) {
        if (AccelPretreatment.needsGuide(activity.getApplicationContext())) {
            AccelPretreatment.showGuide(activity, new AccelPretreatment.Callback() {
                @Override
                public void onShowTutorial() {
                    UiUtils.startActivityWithSource(activity, ActivityTutorial.class,
                            FragmentMain.modeTutorialExtraKey);
                }

                @Override
                public void onContinue() {
                    tutorialGate.proceed();
                }
            });
        } else {
            tutorialGate.proceed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accelerateSession != null) {
            accelerateSession.destroy();
        }
        EventBus.getInstance().unregister(stateListener);
    }

    /**
     * Creates one square dot sized from the space_size_6 dimension; margins are added by
     * createDots.
     */
    private ImageView createDotView() {
        final ImageView view = new ImageView(this);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.space_size_6),
                getResources().getDimensionPixelSize(R.dimen.space_size_6));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Adds one dot per page, with the first shown as selected and a right margin on every dot
     * except the last. With three pages, dots 0 and 1 get the space_size_5 margin and dot 2 gets
     * none.
     */
    private void createDots() {
        if (pageCount <= 1) {
            return;
        }
        for (int i = 0; i < pageCount; ++i) {
            ImageView dot = createDotView();
            dotLayout.addView(dot, i);
            dotViews.append(i, dot);

            if (i == 0) {
                dot.setImageResource(R.drawable.shape_shortcut_dot_selected);
            } else {
                dot.setImageResource(R.drawable.shape_shortcut_dot_unselected);
            }
            if (i != pageCount - 1) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot.getLayoutParams();
                params.setMargins(0, 0,
                        getResources().getDimensionPixelSize(R.dimen.space_size_5),
                        0);
                dot.setLayoutParams(params);
            }
        }
    }

    /**
     * Marks the dot at the selected page index and unmarks all others, skipping any index that has
     * no dot stored.
     */
    private void updateDots(final int position) {
        if (pageCount <= 1) {
            return;
        }
        ImageView dot;
        for (int i = 0; i < pageCount; ++i) {
            dot = dotViews.get(i, null);
            if (dot == null) {
                continue;
            }
            if (i == position) {
                dot.setImageResource(R.drawable.shape_shortcut_dot_selected);
            } else {
                dot.setImageResource(R.drawable.shape_shortcut_dot_unselected);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes an acceleration flow that the gate left pending, for example while another
        // activity was in front, and clears the flag so it resumes only once.
        if (tutorialGate.isPending()) {
            tutorialGate.resume();
            tutorialGate.setPending(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code goes to the gate first; the session, if any, gets both the request and
        // result codes.
        tutorialGate.onActivityResult(requestCode);
        if (accelerateSession != null) {
            accelerateSession.onActivityResult(requestCode, resultCode);
        }
    }

    /**
     * Restores the start text to the app name, re-enables the grid and drops the session
     * reference. Both session outcomes call it.
     */
    private void resetStartButton() {
        startText.setText(getResources().getString(R.string.app_name));
        clickedItem.setEnabled(true);
        accelerateSession = null;
    }

    /**
     * If checkGuide returns false the app is launched right away. Otherwise the callback decides:
     * it opens the tutorial or launches the app from onContinue.
     */
    private void launchGame(@NonNull final String game) {
        if (!AccelPretreatment.checkGuide(this, new AccelPretreatment.Callback() {
            @Override
            public void onShowTutorial() {
                UiUtils.startActivity(
                        ActivityShortcut.this,
                        ActivityTutorial.class);
            }

            @Override
            public void onContinue() {
                ApkInstaller.launchApp(ActivityShortcut.this, game);
            }
        })) {
            ApkInstaller.launchApp(this, game);
        }
    }

    /**
     * Acts only when the observer finds a game for this package and location that is not yet
     * accelerated. It marks the game, saves the observer only when updateAccelTime reports a
     * change, and schedules the first 5-second tick of ShortcutHandler.
     */
    private void startAccelerate(String packageName, GameServerLocation location) {
        GameDataObserver observer = GameDataObserver.getInstance();
        GameInfo gameInfo = observer.findGame(packageName, location);
        if (gameInfo != null) {
            if (!gameInfo.isAccelerated()) {
                gameInfo.setAccelerated(true, true);
                if (observer.updateAccelTime(gameInfo, System.currentTimeMillis())) {
                    observer.save();
                }
                observer.setAccelerated(packageName, location, true);
                handler.sendMessageDelayed(
                        handler.obtainMessage(1, gameInfo),
                        5000L);
            }
        }
    }

    /**
     * Immutable snapshot of a tapped game with the uid and account id needed to start its session.
     */
    private static class PendingGame {
        @NonNull
        public final GameInfo game;
        public final int uid;
        public final String accountId;

        private PendingGame(@NonNull GameInfo game, int uid, String accountId) {
            this.game = game;
            this.uid = uid;
            this.accountId = accountId;
        }
    }

    /**
     * Gate between a tap and the session. proceed() is its final step, reached directly, from the
     * guide's onContinue, or through the hint confirmation.
     */
    private final AccelPretreatment tutorialGate = new AccelPretreatment() {

        @Override
        public void proceed() {
            if (pendingGame == null) {
                return;
            }
            // The session view uses progressGroup, which the tap handler made visible, and starts
            // as soon as it is built.
            accelerateSession = new AccelerateSessionView(
                    ActivityShortcut.this,
                    progressGroup,
                    pendingGame.uid,
                    pendingGame.accountId,
                    pendingGame.game.getDisplayName(),
                    new AccelerateSession.Listener() {
                        @Override
                        public void onFailure(boolean franchiserUsed) {
                            // On failure the activity resets the grid and then closes.
                            resetStartButton();
                            finish();
                        }

                        @Override
                        public void onSuccess() {
                            // On success the start time is recorded first. resetStartButton then
                            // clears the session before the game's bookkeeping runs, and the game
                            // is launched last.
                            VpnController.getInstance().setAccelStartTime(System.currentTimeMillis());
                            resetStartButton();
                            // A missing pending game at this point skips the accelerated-state
                            // bookkeeping, the reports and the launch.
                            if (pendingGame == null) {
                                return;
                            }
                            String game = pendingGame.game.getPackageName();
                            startAccelerate(game, pendingGame.game.getServerLocation());
                            AccReportRepository.getInstance().add(pendingGame.game);
                            UserTaskManager.onGameAccelerated(pendingGame.game.getGameId());
                            launchGame(game);
                        }
                    });
            accelerateSession.start();
        }
    };

    /**
     * Bridges bus events to this activity: the ticking loop is stopped when acceleration stops,
     * and the live session is refreshed when the state changes.
     */
    private class ShortcutStateListener implements EventBus.Listener {

        @Override
        public void onAccelStopped() {
            if (handler != null) {
                // Message 2 cancels queued time ticks; the handler check covers events that arrive
                // before onCreate creates it.
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onStateChanged() {
            if (accelerateSession != null) {
                accelerateSession.refresh();
            }
        }
    }
}
