/*
 * Base for the debug screen fragments. onCreateView inflates the layout that a subclass names in
 * getLayoutId and passes the root view to that subclass's initView. Shared helpers build alert
 * dialogs, open the second debug page and shut the app down.
 */
package cn.valnetia.gamemaster.debugger;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.valnetia.gamemaster.AppMain;

import com.dalvolin.common.thread.MainThread2;

abstract class BaseDebugFragment extends Fragment {

    /**
     * Returns the builder without showing it, so callers can add buttons before they call show;
     * the builder is bound to the hosting activity.
     */
    AlertDialog.Builder createAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        return builder;
    }

    protected abstract int getLayoutId();

    /**
     * The work is posted to the main-thread handler, so it runs after the current callback
     * returns; the activity finishes before AppMain.exitWithClearing receives reRun.
     */
    void finishAndNotify(final boolean reRun) {
        MainThread2.getHandler().post(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
                AppMain.exitWithClearing(reRun);
            }
        });
    }

    protected void openSecondPage(int value) {
        Intent intent = new Intent(getActivity(), ActivityDebuggerSecondPage.class);
        // The value travels as an int extra under the key key_debugger_second_page.
        intent.putExtra("key_debugger_second_page", value);
        startActivity(intent);
    }

    protected abstract void initView(View rootView);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; initView runs on every view creation, not just once.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }
}
