/*
 * Shows a four-column grid of member privileges and a heading, using either the VIP or the SVIP
 * rights list depending on a mobile flag set by setPrivilegeViewStatus. The constructor fills the
 * grid with the mobile list. The detail link logs an event and opens a dialog that lists the same
 * set of rights the flag selects.
 */
package cn.valnetia.gamemaster.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.MemberRightDetail;
import cn.valnetia.gamemaster.dialog.MemberPrivilegeDialog;
import cn.valnetia.gamemaster.manager.MemberRightsManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.adapter.MemberPrivilegeListAdapter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import java.util.List;

public class FragmentVipPrivilegesView extends ConstraintLayout {

    private static final int SPAN_COUNT = 4;

    @NonNull
    private final MemberPrivilegeListAdapter adapter = new MemberPrivilegeListAdapter(0);

    /**
     * showDetailDialog reads this flag. Setting it directly does not refresh the grid or the
     * heading; setPrivilegeViewStatus does both.
     */
    public boolean isMobile = true;

    private final TextView privilegeText;


    public FragmentVipPrivilegesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_vip_privilege, this);
        privilegeText = findViewById(R.id.view_mobile_vip_privilege);
        // The editor preview stops here, so the grid, the initial data and the click listener are
        // not set up.
        if(isInEditMode()) return;
        RecyclerView recyclerView = findViewById(R.id.rv_right_list_item_vip_privilege);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        // Starts out in the mobile state.
        setPrivilegeViewStatus(0);
        // The cast requires the view to be inflated with an Activity context; any other context
        // throws ClassCastException.
        Activity activity = (Activity) getContext();
        findViewById(R.id.tv_privilege_detail).setOnClickListener(v -> onDetailClicked(activity, v));
    }

    @NonNull
    private List<MemberRightDetail> loadPrivileges(boolean isMobile) {
        // Mobile selects the VIP rights and otherwise the SVIP rights are used.
        if (isMobile) {
            return MemberRightsManager.getInstance().getVipRights(getContext());
        }
        return MemberRightsManager.getInstance().getSvipRights(getContext());
    }

    private void onDetailClicked(Activity activity, View v) {
        showDetailDialog(activity);
    }

    public void showDetailDialog(Activity activity) {
        //检查Activity状态
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        UmengStatistic.sendEventByName(activity.getApplicationContext(), "privilege_details");
        new MemberPrivilegeDialog(activity).showMemberRights(loadPrivileges(isMobile));
    }

    /**
     * 设置特权视图状态
     *
     * @param browserOem 为0时显示手机端特权，否则显示PC端特权
     */
    public void setPrivilegeViewStatus(int browserOem) {
        // Only 0 means mobile; any other value selects the PC set.
        isMobile = browserOem == 0 ? true : false;
        // The flag is updated even when the heading view was not found, but the grid and text are
        // then left unchanged.
        if (privilegeText == null) return;
        adapter.setData(loadPrivileges(isMobile));
        privilegeText.setText(isMobile ? getContext().getString(R.string.text_mobile_vip_privilege) :
                getContext().getString(R.string.text_pc_vip_privilege));
    }

}
