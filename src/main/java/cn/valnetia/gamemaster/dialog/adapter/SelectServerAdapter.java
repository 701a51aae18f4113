/*
 * Backs a RecyclerView list of server regions shown inside an AreaSelectDialog. The constructor
 * copies the keys and values of the given map into two lists in the map's iteration order. Each
 * bound row shows one key and is highlighted when it equals the selected name passed in. Tapping a
 * row notifies the registered listener with the region name and the game package name, dismisses
 * the dialog and sends a tracking event. The row count is capped by whether the adapter was built
 * in tunnel mode.
 */
package cn.valnetia.gamemaster.dialog.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.AreaSelectDialog;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectServerAdapter extends RecyclerView.Adapter<SelectServerAdapter.AreaViewHolder> {
    /**
     * Filled in the same loop as serverLocations, so index i in both lists comes from the same map
     * entry.
     */
    private final List<String> serverNames = new ArrayList<>();
    private final List<GameServerLocation> serverLocations= new ArrayList<>();
    private final Context context;
    private final Resources resources;
    private final String packageName;
    private final Map<String, GameServerLocation> serverLocationMap;
    private final String selectedServer; // 选中的服务器地区名称（传进来的名称）
    private final AreaSelectDialog dialog;

    private final boolean tunnelMode;
    private OnServerSelectedListener listener;

    /**
     * Row caps used by getItemCount: with 5 regions, tunnel mode shows 2 rows; with 20 regions,
     * normal mode shows 14. Entries past the cap are never bound or selectable.
     */
    private static final int MAX_TUNNEL_ITEM_COUNT = 2;
    private static final int MAX_NORMAL_ITEM_COUNT = 14;


    public SelectServerAdapter(@NonNull Context context, @Nullable String selectedServer, @NonNull String packageName,
                               @NonNull Map<String, GameServerLocation> serverLocationMap, @NonNull AreaSelectDialog dialog, boolean tunnelMode) {
        this.context = context;
        this.resources = context.getResources();
        this.packageName = packageName;
        this.serverLocationMap = serverLocationMap;
        this.selectedServer = selectedServer;
        this.dialog = dialog;
        this.tunnelMode = tunnelMode;
        fillInServerAndLocation();
    }

    private void fillInServerAndLocation() {
        // Runs once, from the constructor; the lists are never rebuilt, so later changes to the
        // map do not reach the list.
        for (Map.Entry<String, GameServerLocation> location : serverLocationMap.entrySet()) {
            serverNames.add(location.getKey());
            serverLocations.add(location.getValue());
        }
    }

    private void selectServer(String serverName, View view) {
        // The listener is optional; without one, a tap still dismisses the dialog and sends the
        // event.
        if (listener != null) {
            listener.onServerSelected(serverName, packageName);
        }
        dialog.dismiss();
        //用户手动进行区服线路选择的事件，上报地区名称和隧道加速结果
        SensorsStatistic.trackEventWithParams("app_accel_area", "area_name", serverName, "tunnel_result", false);
    }

    @Override
    public void onBindViewHolder(AreaViewHolder holder, int position) {
        final String serverName = serverNames.get(position);
        holder.nameView.setText(serverName);
        // Reset on every bind because recycled rows keep their previous view state; nothing in
        // this adapter makes the icon visible.
        holder.tunnelIcon.setVisibility(View.GONE);

        // Both branches set background and text color, so a recycled row never keeps the highlight
        // of another region.
        if (StringUtils2.isEqual(serverName, selectedServer)) {
            holder.itemLayout.setBackground(UiUtils.getDrawableById(context, R.drawable.game_server_selected_bg));
            holder.nameView.setTextColor(resources.getColor(R.color.color_FFFFFF));
        } else {
            holder.itemLayout.setBackground(UiUtils.getDrawableById(context, R.drawable.game_server_unselected_bg));
            holder.nameView.setTextColor(resources.getColor(R.color.color_ACB4C4));
        }
        // The lambda captures this row's name, so the callback reports the region that was shown
        // when the row was bound.
        holder.itemLayout.setOnClickListener((View view) -> selectServer(serverName, view));
    }

    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.area_show_item, parent, false);
        return new AreaViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (tunnelMode){
            return Math.min(serverNames.size(), MAX_TUNNEL_ITEM_COUNT);
        }
        return Math.min(serverNames.size(), MAX_NORMAL_ITEM_COUNT);
    }

    public void setOnServerSelectedListener(OnServerSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnServerSelectedListener {
        void onServerSelected(@NonNull String serverName, @NonNull String gamePackageName);
    }

    /**
     * Looks up the three row views once per inflated row, so binding does not repeat findViewById.
     */
    static class AreaViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        ImageView tunnelIcon;

        ConstraintLayout itemLayout;

        AreaViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.area_name_tv);
            tunnelIcon = itemView.findViewById(R.id.tunnel_icon);
            itemLayout = itemView.findViewById(R.id.area_item);
        }
    }
}
