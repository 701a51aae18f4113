package cn.valnetia.gamemaster.ui.view.detectInternet;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

/**
 * The diagnosis diagram of the mobile network: the same path as on Wi-Fi, with the base station
 * as its first stop and the base station delay on the first leg.
 */
public class MobileNetDiagnosisView extends WifiDiagnosisView {

    public MobileNetDiagnosisView(Context context) {
        this(context, null);
    }

    public MobileNetDiagnosisView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBaseStationDelayResult(int delay) {
        setRouterDelayResult(delay);
    }

    @Override
    protected void layout(Resources resources, float w, float h) {
        super.layout(resources, w, h);
        // The first labelled stop of the mobile path is the base station.
        if (!labels.isEmpty()) {
            labels.get(0).setText(resources.getString(R.string.game_speed_diagnosis_base_station_text));
        }
    }
}
