/*
 * Dialog that lists member privileges in a vertical RecyclerView with a close button. The views
 * and adapter are set up once in the constructor. showMemberRights gives the adapter new data each
 * time and then shows the dialog.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.MemberRightDetail;
import cn.valnetia.gamemaster.ui.adapter.MemberPrivilegeListAdapter;

import java.util.List;

public class MemberPrivilegeDialog extends StyledDialog {

    private MemberPrivilegeListAdapter adapter;

    public MemberPrivilegeDialog(@NonNull Activity activity) {
        super(activity);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_member_privilege_detail);
        this.findViewById(R.id.close_dialog_member_privilege_detail).setOnClickListener(this::onCloseClicked);
        RecyclerView rvPrivilegeList = findViewById(R.id.rv_dialog_member_privilege_detail);
        // Tells RecyclerView that changes to the items may change its own size.
        rvPrivilegeList.setHasFixedSize(false);
        adapter = new MemberPrivilegeListAdapter(1);
        rvPrivilegeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPrivilegeList.setAdapter(adapter);
        // Touching outside closes it, as well as the close button.
        setCanceledOnTouchOutside(true);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    public void showMemberRights(@NonNull List<MemberRightDetail> rights){
        // The data is set before show, so the first layout already has the list.
        adapter.setData(rights);
        show();
    }
}
