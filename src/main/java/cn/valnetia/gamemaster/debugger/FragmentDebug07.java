/*
 * Debug page whose initView wires three controls. A button launches the game whose id is stored in
 * the button's tag. A switch passes its checked state to DalvolinVpnClient.setDsdaSwitch. A
 * checkbox is mirrored to the model setting in AppSettings. A single click listener serves both
 * the button and the switch and branches on the view id.
 */
package cn.valnetia.gamemaster.debugger;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

public class FragmentDebug07 extends BaseDebugFragment {

    private final EditText[] intervalInputs = new EditText[3];
    private final EditText[] delayInputs = new EditText[3];
    private Button launchButton;

    /**
     * Seeds the checkbox from the stored value before adding the listener, so this first
     * setChecked writes nothing back; each later toggle is saved at once.
     */
    private void setupModelSwitch(View view) {
        CheckBox check = view.findViewById(R.id.check_model);
        check.setChecked(AppSettings.getInstance().isModelChecked());
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setModelChecked(isChecked);
            }
        });
    }


    /**
     * Does nothing unless the button's tag is an Integer game id that GameManager knows; for
     * example, a String tag, or tag 42 with no matching game, returns silently.
     */
    private void launchGameFromTag() {
        Object tag = launchButton.getTag();
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }
        int gameID = (Integer)tag;
        AppInfo game = GameManager.getInstance().getGameById(gameID);
        if (game != null) {
            String packageName = game.getPackageName();
            final PackageManager pm = getActivity().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            // The package may have no launchable activity
            if (intent != null) {
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_debug_07;
    }

    @Override
    protected void initView(View view) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int id = v.getId();
                switch (id) {
                    case R.id.reconnect_time_delay_launch:
                        launchGameFromTag();
                        break;
                    case R.id.switch_dsda:
                        // The instanceof guard keeps the cast from failing if another view type
                        // uses this id; in that case the click is ignored.
                        if (v instanceof SwitchCompat) {
                            DalvolinVpnClient.setDsdaSwitch(((SwitchCompat)v).isChecked());
                        }
                        break;
                }
            }
        };
        // Kept in a field so launchGameFromTag can read its tag on later clicks.
        launchButton = view.findViewById(R.id.reconnect_time_delay_launch);
        launchButton.setOnClickListener(clickListener);
        view.findViewById(R.id.switch_dsda).setOnClickListener(clickListener);
        setupModelSwitch(view);
    }
}
