package cn.valnetia.gamemaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.utils.ToastUtil;

/**
 * Leads to the switch of MIUI optimisation, which sits in the developer options: the developer
 * settings are opened and this page closes; without developer options a toast says so.
 */
public class ActivityCloseMIUIOptimize extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (Exception ex) {
            ToastUtil.showStringResToast(R.string.develop_not_open);
        }
        finish();
    }
}
