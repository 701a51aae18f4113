/*
 * Shows a bottom choice dialog of network-status strings and, on confirm, treats the selected row
 * index as an index into iconInfoList, so both lists must be in matching order. When the device is
 * connected, the chosen game's details are written into the shared DiagnoseManager singleton
 * before the diagnosis screen opens. When it is offline, a toast is shown and the ready screen
 * opens, tagged with FROM_BASE_NETWORK_DIALOG. Every confirm or cancel ends by dismissing the
 * dialog.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.DiagnoseManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.ui.ActivityGameSpeedDiagnoseReady;
import cn.valnetia.gamemaster.ui.ActivityGameSpeedDiagnosis;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.BitmapUtils;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.net.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

public class BaseNetworkDialogs {

	/**
	 * Value stored under the "from which" intent extra when offline, so the ready screen can tell
	 * it was opened from this dialog.
	 */
	public static final String FROM_BASE_NETWORK_DIALOG = "extra_base_network_dialog";

	public static void show(Activity activity, ArrayList<String> netWorkStatus, List<GameIconInfo> iconInfoList) {
		final BottomChoiceDialog dialog = new BottomChoiceDialog(activity);
		dialog.setItems(netWorkStatus);
		dialog.setCancelListener(v -> dismissDialog(dialog, v));
		dialog.setOkListener(v -> onConfirmClick(dialog, iconInfoList, activity, v));
		dialog.show();
	}

	private static void dismissDialog(BottomChoiceDialog dialog, View v) {
		dialog.dismiss();
	}

	private static void onConfirmClick(BottomChoiceDialog dialog, List<GameIconInfo> iconInfoList, Activity activity, View v) {
		int index = dialog.getSelectedIndex();
		// An index outside 0..size-1, such as -1 or an index past the end of a shorter icon list,
		// only dismisses the dialog without navigating.
		if (iconInfoList.size() > index && index >= 0) {
			if (NetworkMonitor.getInstance().isConnected()) {
				saveGameInfo(iconInfoList.get(index));
				UiUtils.launchActivity(activity, ActivityGameSpeedDiagnosis.class);
			} else {
				ToastUtil.showStringResToast(R.string.toast_no_internet_tips);
				Intent intent = new Intent(activity, ActivityGameSpeedDiagnoseReady.class);
				intent.putExtra("cn.valnetia.gamemaster.intent.from.which", FROM_BASE_NETWORK_DIALOG);
				activity.startActivity(intent);
			}
			dialog.dismiss();
		} else {
			dialog.dismiss();
		}
	}

	private static void saveGameInfo(@NonNull GameIconInfo iconInfo) {
		DiagnoseManager.getInstance().setNetworkName(iconInfo.getGameName());
		// setConnected receives true only when the game kind is RegionType.FOREIGN.
		DiagnoseManager.getInstance().setConnected(RegionType.FOREIGN == iconInfo.getGameKind());
		DiagnoseManager.getInstance().setIpAddress(iconInfo.getIconUrl());
		Drawable drawable = iconInfo.getIconDrawable();
		// When there is no drawable, setIcon is not called at all.
		if (drawable != null) {
			DiagnoseManager.getInstance().setIcon(BitmapUtils.drawableToBitmap(drawable));
		}
	}
}
