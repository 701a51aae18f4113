/*
 * Full-screen lock screen that shows the clock, the date, the wallpaper as background, and a
 * recommended game list. onCreate wires up the views and wakes the screen when the launch status
 * says the screen turned on. It also starts a handler loop that refreshes the time every second.
 * onDestroy stops that loop, drops the activity from ActivityStack and cancels its RxVolley
 * requests. Back and menu keys are swallowed, so leaving goes through the SwipeBackLayout
 * listener. The nested DeviceAdminReceiver is the component named when device-admin rights are
 * requested.
 */
package com.vallavan.lib.leto.main;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kymjs.rxvolley.RxVolley;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.mgc.lockscreen.LockScreenGameView;
import com.vallavan.lib.leto.mgc.lockscreen.SwipeBackLayout;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 锁屏
 */
public class LockScreenActivity extends BaseActivity {


    TextView timeView;//时间
    TextView dateView;//日期
    RelativeLayout contentLayout;

    LockScreenGameView gameList;// 锁屏游戏推荐
    LinearLayout slideUpLayout;// 向上解锁
    PowerManager powerManager;//电源管理
    DevicePolicyManager devicePolicyManager;//设备管理
    ComponentName adminComponent;//设备管理组件
    /**
     * Read from the SCREEN_STATUS extra and used only in the comparison with ACTION_SCREEN_ON.
     */
    String screenStatus;

    @Keep
    public static void start(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Each message refreshes the clock and schedules the next one a second later, so a single
     * message keeps the loop running until onDestroy clears the queue.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshTime();
            timeHandler.sendEmptyMessageDelayed(0, 1000);
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Low-profile UI is set on the window attributes before the content is created.
        getWindow().getAttributes().systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        screenStatus = getIntent().getStringExtra("SCREEN_STATUS");
        // Registered here and removed again in onDestroy.
        ActivityStack.activities.add(this);
        // Window features must be requested before setContentView, otherwise Android throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.setStatusBarTranslucent(this, true);
        Leto.init(this);
        setContentView(MResource.getIdByName(this, "R.layout.leto_lock_screen_activity"));

        contentLayout = (RelativeLayout) findViewById(MResource.getIdByName(this, "R.id.rl_content"));
        timeView = (TextView) findViewById(MResource.getIdByName(this, "R.id.time"));
        dateView = (TextView) findViewById(MResource.getIdByName(this, "R.id.date"));
        gameList = (LockScreenGameView) findViewById(MResource.getIdByName(this, "R.id.gamelist"));
        slideUpLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "R.id.ll_splide_up"));
        // Filled in at once because the first handler tick only comes a second later.
        timeView.setText(currentTime());
        dateView.setText(currentDate());
        adminComponent = new ComponentName(this, ScreenOffAdminReceiver.class);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Only a status equal to ACTION_SCREEN_ON wakes the screen. A missing or different status
        // skips it.
        if (Intent.ACTION_SCREEN_ON.equals(screenStatus)) {
            wakeUpScreen(this);
        }
        swipeBackLayout = (SwipeBackLayout) findViewById(
                MResource.getIdByName(this, "R.id.swipeback"));
        swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.ActivitySwipeBackListener(this));
        timeHandler.sendEmptyMessageDelayed(0, 1000);
        setWallpaperBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, which ends the refresh loop.
        timeHandler.removeCallbacksAndMessages(null);
        ActivityStack.activities.remove(this);
        try {
            // Cancels RxVolley requests tagged with this activity. Any exception thrown by the
            // queue is ignored.
            RxVolley.getRequestQueue().cancelAll(this);
        } catch (Exception e) {

        }
    }

    /**
     * 打开设备管理器
     */
    public void checkAndTurnOnDeviceManager(View v) {
        // Asks the system to let the user enable ScreenOffAdminReceiver as a device administrator,
        // with the explanation text shown on the system prompt.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // 设备管理组件
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        // 描述(additional explanation)
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "开启后就可以使用锁屏功能了...");
        startActivityForResult(intent, 0);
    }

    /**
     * 亮屏
     */
    public static void wakeUpScreen(Context context) {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // The keyguard is disabled first. The wake lock is then acquired and released at once:
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, so no hold is needed. Any
            // exception, such as a missing permission, is swallowed and the screen is left as it
            // was.
            KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("unLock");
            keyguardLock.disableKeyguard();

            // 获取电源管理器对象
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
            wl.acquire();
            wl.release();
        } catch (Exception e) {

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied on every focus gain because the system clears the hide-navigation flag
            // after user interaction. IMMERSIVE_STICKY lets swiped-in bars show only briefly.
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    // hide nav bar
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    /**
     * Swallows the back and menu keys so the lock screen cannot be left with them
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checks the event's own key code. Returning true consumes back and menu before the
        // default handling sees them.
        int action = event.getKeyCode();
        if (action == KeyEvent.KEYCODE_BACK ||
                action == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private float startx;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN does anything, storing its x in startx. Every touch that reaches the
        // activity is consumed by returning true.
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startx = x;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return true;
    }

    public static String currentTime() {
        Date day = new Date();
        // 24-hour hours and minutes in the device's default time zone, for example 09:05.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(day);
    }

    public static String currentDate() {
        Calendar c = Calendar.getInstance();
        // The date uses a fixed GMT+8 zone, while currentTime uses the device default.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar months start at 0, hence the +1.
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);//获取当前月份
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));//获取当前月份的日期号码
        String week = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        // DAY_OF_WEEK 1 is Sunday and maps to 天, and 2 to 7 map to Monday through Saturday. For
        // example, Wednesday 5 March gives 3月5日/星期三.
        if ("1".equals(week)) {
            week = "天";
        } else if ("2".equals(week)) {
            week = "一";
        } else if ("3".equals(week)) {
            week = "二";
        } else if ("4".equals(week)) {
            week = "三";
        } else if ("5".equals(week)) {
            week = "四";
        } else if ("6".equals(week)) {
            week = "五";
        } else if ("7".equals(week)) {
            week = "六";
        }
        return month + "月" + day + "日/星期" + week;
    }

    // 刷新时间
    public void refreshTime() {
        timeView.setText(currentTime());
        dateView.setText(currentDate());
    }

    private SwipeBackLayout swipeBackLayout;

    /**
     * The wallpaper is applied only on API 17 and above. On older versions the layout background
     * is left unchanged.
     */
    private void setWallpaperBackground() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            contentLayout.setBackground(wallpaperDrawable);
        }
    }

    /**
     * 设备管理器
     */
    public static class ScreenOffAdminReceiver extends DeviceAdminReceiver {

        /**
         * Toasts report when device-admin rights are turned on or off.
         */
        private void showToast(Context context, String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEnabled(Context context, Intent intent) {
            showToast(context, "设备管理器使能");
        }

        @Override
        public void onDisabled(Context context, Intent intent) {
            showToast(context, "设备管理器没有使能");
        }

    }

    /**
     * Empty body: together with onKeyDown, this means back never closes the lock screen.
     */
    @Override
    public void onBackPressed() {
        // the back key is ignored on the lock screen
    }

}
