/*
 * Lets the user pick a carrier (auto, mobile, unicom, telecom or other) for either the Wi-Fi or
 * the 4G connection and returns the choice to the caller. startOperatorSetting stores the
 * connection kind in the static fromWifi before launching with request code 1, and onCreate reads
 * it to choose the ISP whose name keys the result extra. A tap on a carrier row applies it at once
 * if the confirm dialog was accepted in an earlier session; otherwise the dialog is shown first.
 * Acceptance persists in the user_isp preferences under popDialog. Applying a carrier sends the
 * ISP and carrier code to DalvolinVpnClient, sets result code 2, logs a statistics event and
 * finishes.
 */
package cn.valnetia.gamemaster.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.CenteredDialog2;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic.StatisticEvent;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.net.IspTypes;

import java.util.HashMap;
import java.util.Map;

public class ActivityMyOperate extends ActivityBase {

    /**
     * Marker annotation on int parameters that take the OPERATOR_ codes below.
     */
    public @interface OperatorType {}
    public static final String PREFS_NAME = "user_isp";
    /**
     * Carrier codes are sent to DalvolinVpnClient and mapped to statistics labels and display
     * names; an unknown code displays as the auto name.
     */
    public static final int OPERATOR_AUTO = 0;
    public static final int OPERATOR_OTHERS = 1;
    public static final int OPERATOR_TELECOM = 10;
    public static final int OPERATOR_UNICOM = 11;
    public static final int OPERATOR_MOBILE = 12;

    /**
     * Static so startOperatorSetting can set fromWifi before the activity exists; the next
     * onCreate reads it, and the last call wins. skipConfirm is loaded in onCreate and not updated
     * when the dialog is accepted, which needs no update because the activity finishes right then.
     */
    private static boolean fromWifi;
    private static boolean skipConfirm;
    private IspTypes.Isp carrierType;

    private void reportOperatorResult(@NonNull IspTypes.Isp isp, @OperatorType int operatorType) {
        // The operator string is the ISP's value, a dot, and the carrier code, e.g. the ISP value
        // followed by .12 for mobile.
        DalvolinVpnClient.setUserOperator(isp.value + "." + operatorType);
        Intent intent = new Intent();
        // The extra holds the chosen carrier's display name, and result code 2 tells the caller a
        // selection was made.
        intent.putExtra(isp.name(), getOperatorName(operatorType));
        setResult(2, intent);
        reportOperatorPage(operatorType);
    }

    private void reportOperatorPage(@OperatorType int operatorType) {
        // The event and the map key both depend on fromWifi. The carrier code becomes mobile,
        // unicom, telecom, others or auto, and an unknown code leaves an empty string.
        StatisticEvent statisticEvent = fromWifi ? StatisticEvent.OTHERS_OPERATOR_SETTING_WIFI_BACK : StatisticEvent.OTHERS_OPERATOR_SETTING_4G_BACK;
        Map<String, String> map = new HashMap<>();
        String type = "";
        switch (operatorType) {
            case OPERATOR_MOBILE:
                type = "mobile";
                break;
            case OPERATOR_UNICOM:
                type = "unicom";
                break;
            case OPERATOR_TELECOM:
                type = "telecom";
                break;
            case OPERATOR_OTHERS:
                type = "others";
                break;
            case OPERATOR_AUTO:
                type = "auto";
                break;
        }
        map.put(fromWifi ? "operator_setting_5g_status" : "operator_setting_6g_status", type);
        UmengStatistic.sendEvent(this, statisticEvent, map);
    }

    private class OperatorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps apply directly once the dialog has been accepted. Otherwise the dialog is shown
            // and the tapped view is carried into its button handler.
            if (ActivityMyOperate.isSkipConfirm()) {
                ActivityMyOperate activity = ActivityMyOperate.this;
                ActivityMyOperate.applyOperator(activity, ActivityMyOperate.getCarrierType(activity), v.getId());
            } else {
                ActivityMyOperate.showConfirmDialogFor(ActivityMyOperate.this, v);
            }
        }
    }

    private void initView() {
        OperatorClickListener clickListener = new OperatorClickListener();
        findViewById(R.id.view_operate_auto).setOnClickListener(clickListener);
        findViewById(R.id.view_operate_mobile).setOnClickListener(clickListener);
        findViewById(R.id.view_operate_unicom).setOnClickListener(clickListener);
        findViewById(R.id.view_operate_telecom).setOnClickListener(clickListener);
        findViewById(R.id.view_operate_other).setOnClickListener(clickListener);
    }

    /**
     * Static bridges that OperatorClickListener uses to reach this activity's state and methods.
     */
    static IspTypes.Isp getCarrierType(ActivityMyOperate activityMyOperate) {
        return activityMyOperate.carrierType;
    }

    static void applyOperator(ActivityMyOperate activityMyOperate, IspTypes.Isp isp, int viewId) {
        activityMyOperate.onOperatorSelected(isp, viewId);
    }

    static void showConfirmDialogFor(ActivityMyOperate activityMyOperate, View view) {
        activityMyOperate.showConfirmDialogFor(view);
    }

    static boolean isSkipConfirm() {
        return skipConfirm;
    }

    @SuppressLint("NonConstantResourceId")
    private void onOperatorSelected(@NonNull IspTypes.Isp isp, int viewId) {
        // Each row id maps to one carrier code. The auto case falls through into the empty
        // default, and an unrecognised id reports nothing, but finish() runs in every case.
        switch (viewId) {
            case R.id.view_operate_mobile:
                reportOperatorResult(isp, OPERATOR_MOBILE);
                break;
            case R.id.view_operate_unicom:
                reportOperatorResult(isp, OPERATOR_UNICOM);
                break;
            case R.id.view_operate_telecom:
                reportOperatorResult(isp, OPERATOR_TELECOM);
                break;
            case R.id.view_operate_other:
                reportOperatorResult(isp, OPERATOR_OTHERS);
                break;
            case R.id.view_operate_auto:
                reportOperatorResult(isp, OPERATOR_AUTO);
            default:
        }
        finish();
    }

    /**
     * OPERATOR_AUTO and any unknown code both resolve to the auto name.
     */
    @StringRes
    private static int getOperatorNameResId(@OperatorType int operatorType) {
        switch (operatorType) {
            case OPERATOR_UNICOM:
                return R.string.text_my_operate_unicom;
            case OPERATOR_TELECOM:
                return R.string.text_my_operate_telecom;
            case OPERATOR_MOBILE:
                return R.string.text_my_operate_mobile;
            case OPERATOR_OTHERS:
                return R.string.text_my_operate_other;
            case OPERATOR_AUTO:
            default:
                return R.string.text_my_operate_auto;
        }
    }

    public static String getOperatorName(@OperatorType int operatorType) {
        int resId = getOperatorNameResId(operatorType);
        return UiUtils.getStringById(null, resId);
    }

    /**
     * A flag absent from the file reads as false. It is the same file that markDialogShown
     * writes.
     */
    public static boolean isDialogShown(Context context, String operatorType) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(operatorType, false);
    }

    private void onConfirmDialogClick(View view, DialogInterface dialog, int which) {
        // Applies the carrier for the view captured when the dialog was built. finish() inside
        // onOperatorSelected does not stop this method, so popDialog is still marked and later
        // sessions skip the dialog.
        onOperatorSelected(carrierType, view.getId());
        markDialogShown(this, "popDialog");
    }

    /**
     * fromWifi must be set before launch because onCreate reads it. The source name is fromWifi or
     * null, and the request code is 1.
     */
    public static void startOperatorSetting(Activity activity, boolean fromWifi) {
        ActivityMyOperate.fromWifi = fromWifi;
        UiUtils.startActivityForResultWithSource(activity, ActivityMyOperate.class, fromWifi ? "fromWifi" : null, 1);
    }

    private void showConfirmDialogFor(View view) {
        // Only the positive button is wired. The tapped view is captured so the confirmed choice
        // matches the row that opened the dialog.
        CommonDialog dialog = new CenteredDialog2(this);
        dialog.setTitle(R.string.dialog_apply_for_set_operator_title);
        dialog.setMessageRes(R.string.dialog_apply_for_set_operator_message);
        dialog.setPositiveButton(R.string.i_known, (dialog1, which) -> onConfirmDialogClick(view, dialog1, which));
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_operate);
        // The extras of the result are keyed by this ISP's name (ActivityGeneralSetting reads
        // WIFI and MOBILE_4G).
        carrierType = fromWifi ? IspTypes.Isp.WIFI : IspTypes.Isp.MOBILE_4G;
        // Read once per creation from the same file and key that onConfirmDialogClick writes.
        skipConfirm = isDialogShown(this, "popDialog");
        initView();
    }

    public static void markDialogShown(Context context, String string) {
        // apply() writes asynchronously, and this method only ever sets the key to true.
        SharedPreferences.Editor ed = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        ed.putBoolean(string, true);
        ed.apply();
    }

}
