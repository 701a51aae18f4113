/*
 * Keeps a flat item list in which each String is a section header and each PendingDeleteDataInfo
 * after it belongs to that section, until the next String. Checked entries are held as a set of
 * item positions together with selectedSize, the running sum of their sizes. Both change together
 * under the adapter's monitor in onItemChecked, onAllChecked, onItemCleaned and resetData. Holders
 * report checks back to this adapter, which is their listener. The adapter then rebinds the
 * headers or the rows of a section and tells the page listener. totalSize and installedCount are
 * set by the page, and onItemCleaned lowers them for each deleted entry.
 */
package cn.valnetia.gamemaster.ui.adapter.clean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.PendingDeleteDataInfo;
import cn.valnetia.gamemaster.ui.adapter.holder.PendingDeleteViewHolder;
import cn.valnetia.gamemaster.ui.adapter.holder.TypeHeaderViewHolder;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List of the clean-install-packages page. The items are section headers ("install",
 * "uninstall") and the package entries under them; entries can be checked one by one or a whole
 * section at once. The adapter keeps the total size of all entries and the size of the checked
 * ones.
 */
public class PendingDeleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PendingDeleteViewHolder.OnItemCheckListener, TypeHeaderViewHolder.OnAllCheckListener {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Told whenever the checked entries change, so the page can update its clean button.
     */
    public interface PendingDeleteListener {
        void refreshCleanButton();
    }

    /**
     * Loaded once and handed to every entry bind.
     */
    private final Drawable defaultIcon;
    @NonNull
    private List<Object> items = new ArrayList<>();
    @Nullable
    private PendingDeleteListener listener;
    /**
     * Positions in items, not indexes within a section, so they stay right only while items keeps
     * its order.
     */
    private final Set<Integer> selectedPositions = new HashSet<>();
    private long totalSize;
    /**
     * Always the sum of getSize over the positions in selectedPositions, kept in step on every add
     * and remove.
     */
    private long selectedSize;
    private int installedCount;

    public PendingDeleteAdapter(Context context) {
        this.defaultIcon = UiUtils.getDrawableById(context, R.drawable.game_list_loading_icon);
    }

    public void setData(@NonNull List<Object> items) {
        this.items = items;
    }

    public void setListener(@Nullable PendingDeleteListener listener) {
        this.listener = listener;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public synchronized long getSelectedSize() {
        return selectedSize;
    }

    public synchronized int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Checked positions, highest first, so removing one row leaves the positions after it valid.
     */
    @NonNull
    public synchronized List<Integer> getSelectedPositions() {
        // A copy, so the caller can work through it while the set keeps changing.
        List<Integer> positions = new ArrayList<>(selectedPositions);
        // Example: checked positions 3, 7 and 5 come back as 7, 5, 3.
        Collections.sort(positions, Collections.reverseOrder());
        return positions;
    }

    /**
     * @param count       entries in the "install" section, which comes first
     * @param refreshButton whether the page's clean button is updated now
     */
    public void setInstalledCount(int count, boolean refreshButton) {
        this.installedCount = count;
        if (refreshButton && listener != null) {
            listener.refreshCleanButton();
        }
    }

    /**
     * The entry at position was deleted: its size leaves the totals and it is no longer checked.
     */
    public synchronized void onItemCleaned(int position, @NonNull PendingDeleteDataInfo info) {
        // The size always leaves the total, but leaves the checked size only when remove finds the
        // position checked.
        totalSize -= info.getSize();
        if (selectedPositions.remove(position)) {
            selectedSize -= info.getSize();
        }
        if (info.isInstalled()) {
            installedCount--;
        }
    }

    public void removeItem(int position) {
        // Only tells the RecyclerView the row is gone; items is not edited here.
        notifyItemRemoved(position);
    }

    /**
     * After a clean: nothing is checked any more.
     */
    public synchronized void resetData() {
        // totalSize and installedCount are left as they are.
        selectedPositions.clear();
        selectedSize = 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A String item is a header and anything else is an entry.
        return items.get(position) instanceof String ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HEADER) {
            TypeHeaderViewHolder holder = new TypeHeaderViewHolder(inflater.inflate(R.layout.item_pending_delete_header, parent, false));
            // The adapter is the header's listener, so a header check arrives in onAllChecked.
            holder.setListener(this);
            return holder;
        }
        PendingDeleteViewHolder holder = new PendingDeleteViewHolder(inflater.inflate(R.layout.item_pending_delete, parent, false));
        // The adapter is the row's listener, so a row check arrives in onItemChecked.
        holder.setListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof TypeHeaderViewHolder) {
            String type = (String) item;
            int from = position + 1;
            int to = sectionEnd(from);
            // Starts false for a section with no entries, so an empty section's header shows
            // unchecked. Example: header at 0, next header at 4; entries 1 to 3 are checked only
            // if all three positions are in the set.
            boolean allChecked = to > from;
            // Reads the set under the same lock its writers hold.
            synchronized (this) {
                for (int i = from; i < to; i++) {
                    allChecked &= selectedPositions.contains(i);
                }
            }
            ((TypeHeaderViewHolder) holder).bind(to - from, Integer.MAX_VALUE, type, allChecked);
        } else {
            boolean checked;
            synchronized (this) {
                checked = selectedPositions.contains(position);
            }
            ((PendingDeleteViewHolder) holder).bind(position, (PendingDeleteDataInfo) item, defaultIcon, checked);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position after the last entry of the section starting at from.
     */
    private int sectionEnd(int from) {
        int end = from;
        // Stops at the next header or at the end of the list.
        while (end < items.size() && !(items.get(end) instanceof String)) {
            end++;
        }
        return end;
    }

    @Override
    public void onItemChecked(boolean checked, int position) {
        // The cast assumes the position belongs to an entry, never to a header.
        PendingDeleteDataInfo info = (PendingDeleteDataInfo) items.get(position);
        synchronized (this) {
            // add returns false for a position already checked, so a repeated check adds no size
            // twice; remove works the same way when unchecking.
            if (checked && selectedPositions.add(position)) {
                selectedSize += info.getSize();
            } else if (!checked && selectedPositions.remove(position)) {
                selectedSize -= info.getSize();
            }
        }
        // Each check can change whether a section counts as all checked, so every header is
        // rebound.
        notifySectionHeaders();
        if (listener != null) {
            listener.refreshCleanButton();
        }
    }

    @Override
    public void onAllChecked(boolean checked, String type, int itemCount, int maxCheckedItemCount) {
        // Finds the first item equal to the type string. An unknown type is ignored.
        int header = items.indexOf(type);
        if (header < 0) {
            return;
        }
        int from = header + 1;
        int to = sectionEnd(from);
        synchronized (this) {
            for (int i = from; i < to; i++) {
                long size = ((PendingDeleteDataInfo) items.get(i)).getSize();
                // Example: entries of sizes 10 and 20, with only the first checked. Checking the
                // whole section adds just 20, because add returns false for the first.
                if (checked && selectedPositions.add(i)) {
                    selectedSize += size;
                } else if (!checked && selectedPositions.remove(i)) {
                    selectedSize -= size;
                }
            }
        }
        // Rebinds only the section's entry rows so their checkboxes follow.
        notifyItemRangeChanged(from, to - from);
        if (listener != null) {
            listener.refreshCleanButton();
        }
    }

    private void notifySectionHeaders() {
        for (int i = 0; i < items.size(); i++) {
            // Every header in the list is notified, not only the one whose section changed.
            if (items.get(i) instanceof String) {
                notifyItemChanged(i);
            }
        }
    }
}
