/*
 * Achievement report screen stretched to the full display width. onCreate reports a read event and
 * inflates the layout. initViews then wires the buttons, sections and banner and starts the
 * LoadingController. After that, loadData fills the rank and score sections from AccelManager,
 * where positive AppSettings overrides take precedence, and builds the achievement list.
 * hideAchieveList and showAchieveList switch between the list with its share button and the
 * load-fail button, stopping or restarting loading, and onRestart always returns to the list
 * state.
 */
package cn.valnetia.gamemaster.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.adapter.AchieveAdapter;
import cn.valnetia.gamemaster.ui.adapter.AchieveItemFactory;

import com.brisario.viewcommon.utils.DisplayUtil;

import java.util.Collections;
import java.util.List;

import accel.AccelManager;

public class ActivityGamePlayAchieve extends BaseTitleActivity {
    private ListView listView;
    private Button loadFailButton;
    private Button shareButton;
    private LoadingController loadingController;
    private AchieveSection rankSection;
    private AchieveSection scoreSection;
    private AchieveBanner banner;
    AchieveAdapter adapter;
    public byte[] buffer = new byte[10485760];

    /**
     * Sorts the parsed items in place with AchieveComparator. When AccelManager reports more
     * achievements than the parsed total, it appends one extra item built from the difference; for
     * example, count 7 and total 5 adds an item created with 2. A new adapter is set on every
     * call.
     */
    private void showAchievements(AchieveData achieveData, int achieveCount) {
        List list = achieveData.items;
        Collections.sort(list, new AchieveComparator());
        if (achieveCount > achieveData.total) {
            list.add(AchieveItemFactory.create(achieveCount - achieveData.total));
        }
        adjustListHeight(list.size());
        this.adapter = new AchieveAdapter(this, list);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Only lists with more than two items get a fixed height of 185 dp; shorter lists keep the
     * layout's height.
     */
    private void adjustListHeight(int itemCount) {
        if (itemCount > 2) {
            FeatureFlags.setViewHeight(this.listView, DisplayUtil.dpToPx(getApplicationContext(), 185.0f));
        }
    }

    /**
     * Overwrites the window width with the display width in pixels so the activity spans the whole
     * screen.
     */
    private void fillScreenWidth() {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = widthPixels;
        getWindow().setAttributes(attributes);
    }

    /**
     * Must run before loadData, which writes to the sections, banner and list created here.
     */
    private void initViews() {
        this.loadFailButton = findViewById(R.id.achieve_load_fail);
        this.loadFailButton.setOnClickListener(new LoadFailClickListener(this));
        this.shareButton = findViewById(R.id.achieve_share_btn);
        this.shareButton.setOnClickListener(new ShareClickListener(this));
        findViewById(R.id.achieve_title_back_btn).setOnClickListener(new BackClickListener(this));
        this.listView = findViewById(R.id.achieve_listview);
        this.rankSection = new AchieveSection(findViewById(R.id.achieve_rank_section));
        this.scoreSection = new AchieveSection(findViewById(R.id.achieve_score_section));
        this.banner = new AchieveBanner(findViewById(R.id.achieve_banner));
        this.loadingController = new LoadingController(this);
        this.loadingController.start();
    }

    private void loadData() {
        AchieveData data = AchieveData.parse(AccelManager.getInstance().getAchieveRecords());
        int achieveCount = AccelManager.getInstance().getAchieveCount();
        // A positive override wins; otherwise the larger of AccelManager's count and the parsed
        // total is used. Example: with no override, count 3 and total 5 give 5.
        int shownCount = AppSettings.getInstance().getAchieveCountOverride() > 0 ? AppSettings.getInstance().getAchieveCountOverride() : achieveCount > data.total ? achieveCount : data.total;
        this.rankSection.setValue(shownCount);
        // A positive seconds override replaces the accelerated time. Otherwise the time in
        // milliseconds is divided by 1000 to get seconds.
        if (AppSettings.getInstance().getAccelSecondsOverride() > 0) {
            this.scoreSection.setValue(AppSettings.getInstance().getAccelSecondsOverride());
        } else {
            this.scoreSection.setValue(AccelManager.getInstance().getAccelTimeMillis() / 1000);
        }
        showAchievements(data, achieveCount);
        this.banner.update();
    }

    /**
     * Switches to the failure state: loading stops, the list and share button are hidden, the
     * load-fail button appears, and a share statistic event is reported.
     */
    final void hideAchieveList() {
        this.loadingController.stop();
        this.listView.setVisibility(View.GONE);
        this.loadFailButton.setVisibility(View.VISIBLE);
        this.shareButton.setVisibility(View.GONE);
        Statistic.reportEvent(this, Statistic.Event.NOTIFICATION_REPORT_SHARE);
    }

    private void showAchieveList() {
        this.loadingController.start();
        this.listView.setVisibility(View.VISIBLE);
        this.shareButton.setVisibility(View.VISIBLE);
        this.loadFailButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Statistic.reportEvent(AppMain.getInstance(), Statistic.Event.NOTIFICATION_REPORT_READ);
        setContentView(R.layout.activity_achieve);
        fillScreenWidth();
        initViews();
        loadData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this activity always restores the list state and restarts loading, even if
        // it was left in the failure state.
        showAchieveList();
    }
}
