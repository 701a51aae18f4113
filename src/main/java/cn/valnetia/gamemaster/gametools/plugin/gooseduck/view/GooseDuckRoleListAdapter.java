/*
 * Feeds a RecyclerView with the role names of one role type. Each row shows a name, and a tap
 * reports the adapter's role type together with that name to the listener. Rows are inflated from
 * the layout resource given to the constructor, whose item must hold a TextView with id role_name.
 */
package cn.valnetia.gamemaster.gametools.plugin.gooseduck.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;

import java.util.ArrayList;

public class GooseDuckRoleListAdapter extends RecyclerView.Adapter<GooseDuckRoleListAdapter.GooseDuckRoleListHolder> {
    private final int itemLayoutRes;
    private final ArrayList<String> roleNames;
    private final RoleSelectListener listener;
    private final int roleType;

    public GooseDuckRoleListAdapter(int roleType, ArrayList<String> roleNames, int itemLayoutRes,
                                    RoleSelectListener listener) {
        this.roleType = roleType;
        this.roleNames = roleNames;
        this.itemLayoutRes = itemLayoutRes;
        this.listener = listener;
    }

    /**
     * Reads the name at the bound position; a null listener makes the click a no-op.
     */
    private void onItemClicked(int position, View v) {
        String roleName = roleNames.get(position);
        if (listener != null) {
            listener.onRoleSelected(roleType, roleName);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GooseDuckRoleListHolder holder, int position) {
        String currentName = roleNames.get(position);
        GooseDuckRoleListHolder.getNameView(holder).setText(currentName);
        // The lambda captures the position passed to this bind call.
        holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
    }

    @NonNull
    @Override
    public GooseDuckRoleListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        return new GooseDuckRoleListHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty one.
        return roleNames == null ? 0 : roleNames.size();
    }

    public interface RoleSelectListener {
        void onRoleSelected(int roleType, String roleName);
    }

    protected static class GooseDuckRoleListHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public GooseDuckRoleListHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.role_name);
        }

        /**
         * Static accessor that lets the adapter reach the holder's private name view.
         */
        static TextView getNameView(GooseDuckRoleListHolder holder) {
            return holder.nameView;
        }
    }
}
