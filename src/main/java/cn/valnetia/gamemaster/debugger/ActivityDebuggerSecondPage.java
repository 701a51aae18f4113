/*
 * Shows a single debug page chosen by an int extra in the launching intent. It uses the extra to
 * pick a fragment and a title, then places the fragment in the layout's container. An unknown or
 * missing value leaves the container empty. The back-key override finishes the activity when the
 * back stack holds exactly one entry.
 */
package cn.valnetia.gamemaster.debugger;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.debugger.fragment.FragmentDebugNoticeAccelResult;
import cn.valnetia.gamemaster.debugger.fragment.FragmentDebugPing;
import cn.valnetia.gamemaster.ui.ActivityBase;


/**
 * 调试界面第二页
 */
public class ActivityDebuggerSecondPage extends ActivityBase {

    /**
     * Intent Extra 的 key 名
     */
    public static final String EXTRA_PAGE = "key_debugger_second_page";

    /**
     * 通知加速结果
     */
    public static final int PAGE_ACCEL_RESULT = 1;

    /**
     * Ping
     */
    public static final int PAGE_PING = 2;

    private void showFragment(Fragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace swaps out any fragment already in the container. The transaction is committed
        // without being added to the back stack.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    private void showRequestedPage() {
        // When the extra is missing, the default of -1 matches no case. The fragment stays null,
        // nothing is shown, and the title is left unchanged.
        int page = getIntent().getIntExtra(EXTRA_PAGE, -1);
        Fragment fragment = null;
        switch (page) {
            case PAGE_ACCEL_RESULT:
                fragment = new FragmentDebugNoticeAccelResult();
                setTitle(getString(R.string.debugger_test_accel_result));
                break;
            case PAGE_PING:
                fragment = new FragmentDebugPing();
                setTitle("PING");
                break;
            default:
                break;
        }
        if (fragment != null) {
            showFragment(fragment);
        }
    }

    /*================= Overrides =================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debugger_secondpage);
        showRequestedPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity is finished only when exactly one back-stack entry exists. In every case
        // the key event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
