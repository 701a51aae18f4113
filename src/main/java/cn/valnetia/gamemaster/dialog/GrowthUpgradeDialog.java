/*
 * Shows a popup after the user's growth level rises. shouldShow decides whether it is due, and
 * showDialog builds the dialog, reports the display and records the level. The constructor fills
 * the drawable maps before initViews reads them. The dialog has two states: the success group
 * lists up to three privileges unlocked at exactly this level, and the fail group is used when
 * there is no upgrade info or nothing matches. Every button and cancel path reports an analytics
 * event and dismisses, which moves HomePageDialogQueue forward.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.HomePageDialogQueue;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityGrowthCenter;
import cn.valnetia.gamemaster.usergrowth.GrowthManager;
import cn.valnetia.gamemaster.usergrowth.GrowthUpgradeInfo;
import cn.valnetia.gamemaster.usergrowth.PrivilegeInfo;

import com.brisario.viewcommon.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GrowthUpgradeDialog extends BaseDialog {

	/**
	 * Keys are levels 1-6 for stars and backgrounds and privilege types 1-9 for icons;
	 * SparseIntArray.get returns 0 for any missing key.
	 */
	private final SparseIntArray levelStars = new SparseIntArray();
	private final SparseIntArray levelBackgrounds = new SparseIntArray();
	private final SparseIntArray privilegeIcons = new SparseIntArray();

	@NonNull
	private final Activity activity;

	/**
	 * Assigned from the success or the fail layout, whichever is shown, and it must be set before
	 * setTitle dereferences it.
	 */
	private TextView titleView;
	private View privilegeGroupView;
	private View privilegeGroup2View;
	private View privilegeGroup3View;
	private ImageView privilegeIcon1;
	private ImageView privilegeIcon2;
	private ImageView privilegeIcon3;
	private TextView privilegeTitle1;
	private TextView privilegeTitle2;
	private TextView privilegeTitle3;
	private TextView freeTimeView;
	private Group downloadSuccessGroup;
	private Group downloadFailGroup;

	public GrowthUpgradeDialog(@NonNull Activity activity, int level) {
		super(activity, R.style.DialogTransparentTheme);
		this.activity = activity;
		this.setCancelable(true);
		// The back key cancels the dialog, which onCancel reports as a close, but a touch outside
		// does nothing.
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.dialog_growth_upgrade);
		// Must run before initViews, which looks up drawables in these maps.
		this.initResourceMaps();
		this.initViews(level);
	}

	private void initResourceMaps() {
		levelStars.put( 1, R.drawable.dialog_growth_upgrade_lv1);
		levelStars.put( 2, R.drawable.dialog_growth_upgrade_lv2);
		levelStars.put( 3, R.drawable.dialog_growth_upgrade_lv3);
		levelStars.put( 4, R.drawable.dialog_growth_upgrade_lv4);
		levelStars.put( 5, R.drawable.dialog_growth_upgrade_lv5);
		levelStars.put( 6, R.drawable.dialog_growth_upgrade_lv6);

		levelBackgrounds.put( 1, R.drawable.growth_privilege_bg_1);
		levelBackgrounds.put( 2, R.drawable.growth_privilege_bg_2);
		levelBackgrounds.put( 3, R.drawable.growth_privilege_bg_3);
		levelBackgrounds.put( 4, R.drawable.growth_privilege_bg_4);
		levelBackgrounds.put( 5, R.drawable.growth_privilege_bg_5);
		levelBackgrounds.put( 6, R.drawable.growth_privilege_bg_6);


		privilegeIcons.put(1, R.drawable.growth_privilege_free_vip_icon);
		privilegeIcons.put(2, R.drawable.growth_privilege_net_diagnose_icon);
		privilegeIcons.put(3, R.drawable.growth_privilege_one_key_icon);
		privilegeIcons.put(4, R.drawable.growth_privilege_vip_time_icon);
		privilegeIcons.put(5, R.drawable.growth_privilege_service_icon);
		privilegeIcons.put(6, R.drawable.growth_privilege_coupon_icon);
		privilegeIcons.put(7, R.drawable.growth_privilege_vip_buy_icon);
		privilegeIcons.put(8, R.drawable.growth_privilege_qulification_icon);

		privilegeIcons.put(9, R.drawable.growth_privilege_default_icon);
	}

	private void initViews(int level) {
		this.privilegeGroupView = findViewById(R.id.layout_privilege_group);
		this.privilegeGroup2View = findViewById(R.id.layout_privilege_2);
		this.privilegeGroup3View = findViewById(R.id.layout_privilege_3);
		this.privilegeIcon1 = findViewById(R.id.iv_privilege_1);
		this.privilegeIcon2 = findViewById(R.id.iv_privilege_2);
		this.privilegeIcon3 = findViewById(R.id.iv_privilege_3);
		this.privilegeTitle1 = findViewById(R.id.tv_privilege_title_1);
		this.privilegeTitle2 = findViewById(R.id.tv_privilege_title_2);
		this.privilegeTitle3 = findViewById(R.id.tv_privilege_title_3);

		ImageView starView = findViewById(R.id.iv_upgrade_dialog_star);
		// A level with no entry, such as 7, gets 0 here and falls back to the lv6 star.
		@DrawableRes int starResId = this.levelStars.get(level);
		if (starResId == 0) {
			starResId = R.drawable.dialog_growth_upgrade_lv6;
		}
		starView.setImageResource(starResId);

		downloadSuccessGroup = findViewById(R.id.group_download_success);
		downloadFailGroup = findViewById(R.id.group_download_fail);

		freeTimeView = findViewById(R.id.free_time_description);

		// Both buttons are wired whichever state is shown below.
		findViewById(R.id.tv_dialog_confirm).setOnClickListener(this::onBuyVipClick);
		findViewById(R.id.tv_dialog_check).setOnClickListener(this::onCheckClick);
		this.setOnCancelListener(this::onCancel);

		GrowthUpgradeInfo info = GrowthManager.getInstance().getUpgradeInfo();
		if (info == null) {
			showFailState(level);
			return;
		}
		ArrayList<PrivilegeInfo> privileges = filterByLevel(info.getPrivileges(), level);
		// privileges is null only when the upgrade info has no privilege list.
		if (privileges != null && privileges.size() >= 1) {
			downloadSuccessGroup.setVisibility(View.VISIBLE);
			downloadFailGroup.setVisibility(View.GONE);
			// The success and fail layouts each have their own title and close button, so each
			// branch binds its own pair.
			titleView = findViewById(R.id.growth_upgrade_dialog_title);
			findViewById(R.id.growth_upgrade_dialog_close_btn).setOnClickListener(this::onUpgradeCloseClick);
			setTitle(level);
			bindPrivileges(level, privileges);
		} else {
			showFailState(level);
		}
	}

	private void onBuyVipClick(View view) {
		goToVip(activity);
	}

	private void onCheckClick(View view) {
		goToGrowthCenter(activity);
	}

	private void onCancel(DialogInterface di) {
		reportClose(activity);
	}

	private void onUpgradeCloseClick(View view) {
		reportClose(activity);
	}

	private void onFailCloseClick(View view) {
		reportClose(activity);
	}

	private void goToGrowthCenter(Activity activity) {
		UiUtils.launchActivityWithSourceName(activity, ActivityGrowthCenter.class, "upgrade_popup");
		reportEvent(activity.getApplicationContext(), "go_check");
		dismiss();
	}

	private void reportClose(Activity activity) {
		reportEvent(activity.getApplicationContext(), "close");
		dismiss();
	}

	private void goToVip(Activity activity) {
		UiUtils.launchActivity(activity, ActivityVip.class);
		reportEvent(activity.getApplicationContext(), "go_buy");
		dismiss();
	}

	/**
	 * Matches the unlock level exactly, so level 3 shows only privileges unlocked at 3. Returns
	 * null for null input and an empty list when nothing matches.
	 */
	private static ArrayList<PrivilegeInfo> filterByLevel(List<PrivilegeInfo> privileges, int filterLevel) {
		if (privileges == null) {
			return null;
		}
		ArrayList<PrivilegeInfo> result = new ArrayList<>();
		for (PrivilegeInfo info: privileges) {
			if (filterLevel == info.getUnlockLevel()) {
				result.add(info);
			}
		}
		return result;
	}

	private static void reportEvent(Context context, String action) {
		HashMap<String, String> map = new HashMap<>(4);
		map.put("action", action);
		// Reports the account's current level, not the level this dialog was built with, so the
		// two can differ.
		int level = AccountManager.getInstance().getLevel();
		// For example, level 4 becomes "lv4".
		map.put("upgraded_level", String.format("lv%d", level));
		UmengStatistic.sendEventWithMap(context, "upgrade_popup", map);
	}

	private void bindPrivileges(int level, @Nullable ArrayList<PrivilegeInfo> privileges) {
		// The fail state passes null here so the whole privilege block disappears.
		if (privileges == null || privileges.isEmpty()) {
			privilegeGroupView.setVisibility(View.GONE);
			return;
		}
		// There are three slots. Case 1 hides slots 2 and 3, and case 2 hides slot 3. The default
		// case covers three or more, and entries past index 2 are not shown.
		switch (privileges.size()) {
			case 1:
				this.privilegeGroup2View.setVisibility(View.GONE);
				this.privilegeGroup3View.setVisibility(View.GONE);
				bindPrivilege(level, privileges.get(0), privilegeIcon1, privilegeTitle1);
				break;
			case 2:
				this.privilegeGroup3View.setVisibility(View.GONE);
				bindPrivilege(level, privileges.get(0), privilegeIcon1, privilegeTitle1);
				bindPrivilege(level, privileges.get(1), privilegeIcon2, privilegeTitle2);
				break;
			default:
				bindPrivilege(level, privileges.get(0), privilegeIcon1, privilegeTitle1);
				bindPrivilege(level, privileges.get(1), privilegeIcon2, privilegeTitle2);
				bindPrivilege(level, privileges.get(2), privilegeIcon3, privilegeTitle3);
		}
	}


	private void bindPrivilege(int level, PrivilegeInfo info, ImageView icon, TextView title) {
		// An unknown privilege type, or a level outside 1-6, yields resource id 0 from the map,
		// and that 0 is passed straight to the view.
		icon.setImageResource(this.privilegeIcons.get(info.getPrivilegeType()));
		icon.setBackgroundResource(this.levelBackgrounds.get(level));
		title.setText(info.getTitle());
	}

	private void showFailState(int level) {
		titleView = findViewById(R.id.dialog_download_fail_title);
		downloadSuccessGroup.setVisibility(View.GONE);
		downloadFailGroup.setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_download_fail_close_btn).setOnClickListener(this::onFailCloseClick);
		setTitle(level);
		bindPrivileges(level, null);
	}

	/**
	 * True only when logged in and the level is 2 to 6 and higher than the last shown level. For
	 * example, with last shown 3, level 4 gives true while levels 3 and 7 give false.
	 */
	public static boolean shouldShow(int level) {
		boolean loginResult = AccountManager.isLoggedIn();
		if (!loginResult) {
			return false;
		}
		int oldLevel = GrowthManager.getInstance().getLastShownLevel();
		// 不关注lv1
		if (level != 1 && level <=6 && level > oldLevel) {
			return true;
		}
		return false;
	}

	public static void showDialog(Activity activity, int level) {
		// A finishing or destroyed activity gets no dialog, and the level is not recorded, so a
		// later call can still show it.
		if (UiUtils.isActivityGone(activity)) {
			return;
		}
		GrowthUpgradeDialog dialog = new GrowthUpgradeDialog(activity, level);
		dialog.show();
		reportEvent(activity.getApplicationContext(), "popup_display");
		// Recording the level stops shouldShow from offering the same level again.
		GrowthManager.getInstance().setLastShownLevel(level);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		HomePageDialogQueue.getInstance().skipCurrentTask();
	}

	@Override
	public void setTitle(int level) {
		String template = UiUtils.getStringById(activity, R.string.growth_upgrade_dialog_desc);
		this.titleView.setText(String.format(template, level));
	}
}
