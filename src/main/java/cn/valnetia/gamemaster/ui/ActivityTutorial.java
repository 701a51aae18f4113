/*
 * Shows one tutorial chosen at runtime by inflating one ViewStub in the shared layout. If the
 * caller's intent extra names the main fragment or the "more" page, the page shows the
 * stable/athletics mode tutorial. Otherwise it shows a keep-alive tutorial picked by the device
 * ROM type, plus a customer-service entry gated by AccelManager. The settings button, both back
 * paths and the service entry each send the same Umeng event, which carries the network parameters
 * and a different "click" value. onCreate must set the content view before initView, because
 * initView looks up views in it.
 */
package cn.valnetia.gamemaster.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import accel.AccelManager;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.DeviceCheck;

import java.util.HashMap;

/**
 * 使用教程界面
 */
public class ActivityTutorial
        extends ActivityBase
        implements View.OnClickListener {

    /**
     * Value compared against the intent extra in initView; a caller passes it to get the mode
     * tutorial.
     */
    public static String FROM_MAIN_FRAGMENT = "fragment_main_to_mode_tutorial";

    private LinearLayout contactServiceView;

    private void initView() {
        // 判断从什么页面跳转过来
        Intent intent = getIntent();
        // A missing extra gives null; calling equals on the constants handles that, so such a
        // launch falls through to the ROM branch.
        String fromWhere = intent.getStringExtra("cn.valnetia.gamemaster.intent.from.which");
        // 从 MainFragment 或者 ActivityMore 跳转过来的，显示稳定/竞技模式教程的界面
        if (FROM_MAIN_FRAGMENT.equals(fromWhere)
                || "activity_more_to_mode_tutorial".equals(fromWhere)) {
            ViewStub stub = findViewById(R.id.stable_or_athletics_mode_tutorial);
            setTitle(R.string.activity_label_stable_or_athletics_mode_use);
            stub.inflate();
        } else {
            ViewStub stub;
            // 获取手机系统类型
            DeviceCheck.RomType romType = DeviceCheck.getInstance().romType;
            // Each recognised ROM gets its own stub, and any other type uses the default layout.
            switch (romType) {
                case EMUI:
                    stub = findViewById(R.id.acc_prevent_stop_huawei_tutorial_layout);
                    break;
                case MIUI:
                    stub = findViewById(R.id.acc_prevent_stop_xiaomi_tutorial_layout);
                    break;
                case OPPO:
                    stub = findViewById(R.id.acc_prevent_stop_oppo_tutorial_layout);
                    break;
                case FUNTOUCH:
                    stub = findViewById(R.id.acc_prevent_stop_vivo_tutorial_layout);
                    break;
                default:
                    stub = findViewById(R.id.acc_prevent_stop_default_tutorial_layout);
                    break;
            }
            stub.inflate();

            // contactServiceView is only assigned in this branch; in the mode-tutorial branch it
            // stays null and gets no listener.
            contactServiceView = findViewById(R.id.contact_customer_service);
            contactServiceView.setOnClickListener(this);
            // 是否显示联系客服入口
            contactServiceView.setVisibility(
                    AccelManager.getInstance().shouldShowSupport() ? View.VISIBLE : View.GONE);
            // Both the service entry and the "unsolved problem" text follow the same
            // shouldShowSupport result, so they appear or hide together.
            findViewById(R.id.text_unsolved_problem).setVisibility(
                    AccelManager.getInstance().shouldShowSupport() ? View.VISIBLE : View.GONE);
        }
        // 前往系统设置界面
        findViewById(R.id.go_setting).setOnClickListener(this::onGoSettingClick);
    }

    /**
     * 打开系统的设置界面
     */
    private void openSystemSettings() {
        try {
            // If no activity handles ACTION_SETTINGS, the exception is caught and logged, and the
            // click only records the statistic.
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 点击前往设置按钮的回调
     */
    private void onGoSettingClick(View v) {
        // The statistic is sent before the settings screen opens, so it is recorded even if
        // opening fails.
        HashMap<String, String> params = UmengStatistic.getNetworkParams(this);
        params.put("click", "gosetting");
        UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.ANTIOFFLINE_SETTING_COURSE_CLICK, params);

        openSystemSettings();
    }

    @Override
    public void onActionBackOnClick() {
        // Action-bar back and system back both report "back" and then defer to the base behaviour.
        HashMap<String, String> params = UmengStatistic.getNetworkParams(this);
        params.put("click", "back");
        UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.ANTIOFFLINE_SETTING_COURSE_CLICK, params);
        super.onActionBackOnClick();
    }
    @Override
    public void onBackPressed() {
        HashMap<String, String> params = UmengStatistic.getNetworkParams(this);
        params.put("click", "back");
        UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.ANTIOFFLINE_SETTING_COURSE_CLICK, params);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contact_customer_service) {
            // A repeated tap on the service entry returns early, so neither the event nor the
            // service page fires twice.
            if (UiUtils.isDoubleClick(contactServiceView)) {
                return;
            }
            HashMap<String, String> params = UmengStatistic.getNetworkParams(this);
            params.put("click", "support");
            UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.ANTIOFFLINE_SETTING_COURSE_CLICK, params);
            // 打开客服
            UiUtils.openCustomerService(this, "tutorial");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_prevent_tutorial);
        initView();
    }
}
