package cn.valnetia.gamemaster.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import cn.valnetia.gamemaster.ad.AdManager4;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.task.TaskReporterFactory;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.ui.tabgame.H5GamePresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.NoScrollViewPager;

import com.fort.andjni.JniLib;
import com.dalvolin.common.utils.StringUtils2;

import cxapkmod0.DtcLoader;
import cxapkmod0.hidden.Hidden0;

import dalvolin.logging.SdkLog;

/**
 * Main screen. Most lifecycle and helper methods are declared native and are bound in the static
 * block, so this Java side mainly holds the state fields and listener objects.
 */
public class ActivityMain extends ActivityBase {

    public @interface ActivityMainMarker {
    }

    /**
     * An inner class, so every instance carries its ActivityMain. The constructor passes that
     * outer instance to JniLib.cV, and each click does the same with this instance and the click
     * arguments.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        ActivityMain mActivity;


        public ItemClickListener() {
            JniLib.cV(ItemClickListener.class, this, ActivityMain.this, 34);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
            JniLib.cV(ItemClickListener.class, this, adapterview, view, i, l, 33);
        }

    }

    public static final String EXTRA_COMMON_JUMP_ACTION = "extra_common_jump_action";
    public static final String EXTRA_COMMON_JUMP_HOME_FRAGMENT_FROM = "extra_common_jump_home_fragment_from";
    public static final String EXTRA_COMMON_JUMP_HOME_FRAGMENT_POSITION = "extra_common_jump_home_fragment_position";
    public static final String EXTRA_COMMON_JUMP_HOME_FRAGMENT_SUB_PAGE_POSITION = "extra_common_jump_home_fragment_sub_page_position";
    public static final String EXTRA_JUMP_TO_ACCEL_GAME_LIST = "extra_jump_to_accel_game_list";
    public static final String EXTRA_PAY_SUCCESS_AND_ACCELERATE = "extra_pay_success_and_accelerate";
    public static final String EXTRA_SYSTEM_INSTALL = "extra_system_install";
    public static final String INTENT_EXTRA_GAME_UID = "intent_extra_game_uid";
    public static final String NOTIFICATION_USER_CLICK_OTHER_FOR_STATISTIC = "notificationUserClickOtherForStatistic";
    private static final String DALVOLIN_INIT_TAG = "DalvolinInit";
    private static final String TAG = "ActivityMain";
    /**
     * TAB_DEFAULT and TAB_VIP are both 2, so the default tab is the VIP tab. Changing one of them
     * without the other separates them. Tab indices run from 0 to 3.
     */
    public static final int TAB_DEFAULT = 2;
    public static final int TAB_DISCOVER = 3;
    public static final int TAB_GAME = 1;
    public static final int TAB_HOME = 0;
    public static final int TAB_VIP = 2;
    private boolean mStarted;
    private String mPendingAction;
    private String mPendingGameUid;
    private boolean mNeedRefresh;
    private NoScrollViewPager mViewPager;
    private FragmentAdapter mFragmentAdapter;
    private ActivityTabAdapter mPagerHelper;
    private GridView mGridView;
    private View mLoadingView;
    private View mEmptyView;
    private boolean mInitDone;
    /**
     * Static, so the flag is shared by all instances and survives the activity being destroyed.
     */
    public static boolean sInitialized;

    /**
     * Fragments are keyed by an int index. SparseArray avoids boxing the keys.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();
    /**
     * 0 means no earlier back press has been recorded.
     */
    private long mLastBackPressTime = 0L;
    private boolean mFirstResume = true;
    private final BroadcastReceiver mSystemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniLib.cV(getClass(), this, context, intent, 22);
        }

    };
    /**
     * The instance initializer runs while ActivityMain itself is being constructed, because this
     * is a field initializer. It hands the outer activity to JniLib.cV.
     */
    private final UserAuthManager.StateListener mAccountListener = new UserAuthManager.StateListener() {
        {
            JniLib.cV(getClass(), this, ActivityMain.this, 24);
        }

        @Override
        public void onStateChanged(UserAuthManager.State state) {
            JniLib.cV(getClass(), this, state, 23);
        }

    };
    private final AccountManager.SessionListener mTaskDataListener = new AccountManager.SessionListener() {
        @Override
        public void onSessionChanged(UserSession userSession) {
            JniLib.cV(getClass(), this, userSession, 25);
        }

    };
    /**
     * Like mAccountListener, this initializer passes the outer activity to JniLib.cV during
     * construction.
     */
    private final AdManager4.Listener mAdListener = new AdManager4.Listener() {
        {
            JniLib.cV(getClass(), this, ActivityMain.this, 27);
        }

        @Override
        public void onUpdated() {
            JniLib.cV(getClass(), this, 26);
        }

    };
    /**
     * Status changes are ignored. Only a change to the task list triggers reporting.
     */
    private final UserTaskManager.TaskListener mTaskChangeListener = new UserTaskManager.TaskListener() {
        @Override
        public void onStatusChanged(boolean flag) {
        }

        @Override
        public void onTaskListChanged() {
            // Nothing is reported unless an account is logged in.
            if (!AccountManager.isLoggedIn()) {
                return;
            }
            SdkLog.d("[%s] - Task list changed, report tasks", "DalvolinUserTask");
            // Once logged in, 1 and 7 are always reported. 9 is reported only when the feature
            // check passes.
            TaskReporterFactory.report(ActivityMain.this, 1);
            TaskReporterFactory.report(ActivityMain.this, 7);
            if (UiUtils.isFeatureEnabled(ActivityMain.this)) {
                TaskReporterFactory.report(ActivityMain.this, 9);
            }
            LocalUserInfo userInfo = AccountManager.getInstance().getUserInfo();
            // Without user info, only the reports above go out, because the bound-info and type
            // checks need it.
            if (userInfo == null) {
                return;
            }
            // A null or empty bound-info string skips report 8.
            if (!StringUtils2.isEmpty(userInfo.getBoundInfo())) {
                TaskReporterFactory.report(ActivityMain.this, 8);
            }
            int type = userInfo.getType();
            // Only types 1 to 4 report 10. Zero, negative values and values above 4 do not.
            if (type == 1 || type == 2 || type == 3 || type == 4) {
                TaskReporterFactory.report(ActivityMain.this, 10);
            }
        }

    };

    static native void A(ActivityMain activitymain);

    private native void B();

    private native void C(Intent intent);

    private native void D();

    private native void F();

    private native boolean J(int i);

    private native void K();

    private native void L();

    private native void M();

    public static native void O(Context context, int i, int j, H5GamePresenter.EntrySource entrysource);

    private native void P();

    private static native void Q(String s);

    private static native void R();

    private static native boolean S();

    private native void T(int i);

    private native void U();

    private static native void V(String s, String s1);

    private static native void W(Context context);

    private native void Z();

    private native void a0(Context context);

    private native void b0(int i, int j, String s);

    private native void c0(Intent intent);

    private native int e0(int i);

    private native void f0();

    private native void g0();

    private native void h0();

    private native void i0();

    private native void j0();

    private native void k0();

    private native void m0();

    private native void n0(View view, int i);

    public static native void o(String s);

    public static native void p(ActivityMain activitymain, int i);

    private native void p0(boolean flag);

    public static native void q(ActivityMain activitymain);

    private native void q0();

    public static native void r();

    private native void r0(boolean flag);

    public static native void s(ActivityMain activitymain);

    public static native void t(String s, String s1);

    public static native void t0(Context context, int i, int j, H5GamePresenter.EntrySource entrysource);

    public static native void u(Context context);

    private native void u0(Context context);

    public static native boolean v();

    private native void v0();

    static native ActivityTabAdapter w(ActivityMain activitymain);

    static native NoScrollViewPager x(ActivityMain activitymain);

    static native int y(ActivityMain activitymain, int i);

    static native void z(ActivityMain activitymain);

    public native void E(int i);

    public native void G();

    public native Fragment H();

    public native Fragment I(int i);

    public native void N(int i);

    public native boolean X();

    public native void Y(int i, int j);

    public native void d0();

    public native void l0(int i);

    public native void o0(boolean flag, boolean flag1, boolean flag2);

    @Override
    public native void onActivityResult(int i, int j, Intent intent);

    @Override
    protected native void onCreate(Bundle bundle);

    @Override
    protected native void onDestroy();

    @Override
    public native boolean onKeyDown(int i, KeyEvent keyevent);

    @Override
    protected native void onNewIntent(Intent intent);

    @Override
    public native void onRequestPermissionsResult(int i, String as[], int ai[]);

    @Override
    protected native void onRestoreInstanceState(Bundle bundle);

    @Override
    protected native void onResume();

    public native void s0(String s, String s1);

    // Binds the native implementations of this class's methods
    static {
        // A static initializer runs once, before any instance is created or any static member is
        // used. That means the natives are bound before onCreate or any other native call.
        DtcLoader.registerNativesForClass(0, ActivityMain.class);
        Hidden0.special_clinit_0_00(ActivityMain.class);
    }
}
