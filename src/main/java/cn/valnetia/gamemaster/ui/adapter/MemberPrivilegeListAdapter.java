/*
 * Fills one of two RecyclerView layouts from a list of MemberRightDetail, chosen once by the type
 * given to the constructor. setData replaces the held items and redraws every row.
 * onBindViewHolder sets the icon and label on each row, and sets the description only where the
 * inflated layout has a view for it.
 */
package cn.valnetia.gamemaster.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.MemberRightDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP privileges: type 0 the icon grid of the VIP page, type 1 the list with descriptions of
 * the details dialog.
 */
public class MemberPrivilegeListAdapter extends RecyclerView.Adapter<MemberPrivilegeListAdapter.PrivilegeViewHolder> {

    /**
     * Fixed for the adapter's life: 0 picks the grid layout, and any other value picks the detail
     * layout.
     */
    private final int type;
    @NonNull
    private final List<MemberRightDetail> rights = new ArrayList<>();

    public MemberPrivilegeListAdapter(int type) {
        this.type = type;
    }

    public void setData(@NonNull List<MemberRightDetail> data) {
        // The entries are copied into this adapter's own list, so later changes to the caller's
        // list do not reach it.
        rights.clear();
        rights.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PrivilegeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PrivilegeViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                type == 0 ? R.layout.item_member_privilege_grid : R.layout.item_member_privilege_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PrivilegeViewHolder holder, int position) {
        MemberRightDetail right = rights.get(position);
        // getImg is used as a drawable resource id.
        holder.iconView.setImageResource(right.getImg());
        holder.labelView.setText(right.getLabel());
        // findViewById returned null when the inflated layout has no privilege_description view,
        // so rows of that layout skip the description.
        if (holder.descriptionView != null) {
            holder.descriptionView.setText(right.getDescription());
        }
    }

    @Override
    public int getItemCount() {
        return rights.size();
    }

    static class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView labelView;
        final TextView descriptionView;

        PrivilegeViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.privilege_icon);
            labelView = itemView.findViewById(R.id.privilege_label);
            descriptionView = itemView.findViewById(R.id.privilege_description);
        }
    }
}
