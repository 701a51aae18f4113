/*
 * Provides a panel view that lists space plugins in a vertical RecyclerView, each row with a name,
 * a Glide-loaded icon and a PluginActionButton. The list is copied once, when the view is built,
 * from SpacePluginManager, and only if SpacePluginsTask.getPlugins() is non-null. The action
 * button and the click area both hide the panel and tell the hide listener with false. refreshList
 * reposts a full adapter refresh through MainThreadHandler, and a finished row action also
 * refreshes the whole adapter.
 */
package cn.valnetia.gamemaster.space.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginDownloadTask;
import cn.valnetia.gamemaster.space.SpacePluginManager;
import cn.valnetia.gamemaster.space.portal.SpacePluginsTask;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SpacePlugInView extends ConstraintLayout {

    /**
     * Told when the panel hides itself; both hide paths here pass false for showFloat.
     */
    interface PluginHideListener {
        void onHide(boolean showFloat);
    }

    private View contentView;
    private RecyclerView downloadList;
    private ImageView actionButton;
    private PluginDownloadAdapter adapter;
    private PluginHideListener hideListener;
    private Activity activity;

    private void bindClickListeners() {
        actionButton = contentView.findViewById(R.id.space_plugin_action_btn);
        actionButton.setOnClickListener(this::onActionButtonClick);
        View clickArea = contentView.findViewById(R.id.click_area);
        clickArea.setOnClickListener(this::onClickAreaClick);
    }

    private void setupAdapter(Context context) {
        downloadList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // When SpacePluginsTask has no plugin list, no adapter is set, the list stays empty, and
        // refreshAdapter does nothing because adapter stays null.
        if (null == SpacePluginsTask.getPlugins()) {
            return;
        }
        // The adapter copies the manager's list at this moment, so later additions to that list do
        // not appear; refreshes only rebind the copied items.
        adapter = new PluginDownloadAdapter(SpacePluginManager.getInstance().getPlugins());
        downloadList.setAdapter(adapter);
    }

    private void onActionButtonClick(View view) {
        this.setVisibility(View.GONE);
        if (null != this.hideListener) {
            this.hideListener.onHide(false);
        }
    }

    private void initView(@NonNull Context context) {
        // With attachToRoot true, inflate returns this view itself, so contentView is the panel
        // and the layout's children are added to it.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_plugin_view, this, true);
        downloadList = contentView.findViewById(R.id.space_plugin_download_rv);
        bindClickListeners();
        setupAdapter(context);
    }

    public SpacePlugInView(@NonNull Context context) {
        this(context, null);
    }

    public SpacePlugInView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpacePlugInView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends up here, so the layout, click handlers and adapter are set up
        // once for each instance, whichever way it is created.
        initView(context);
    }

    private void onClickAreaClick(View view) {
        this.setVisibility(View.GONE);
        if (null != this.hideListener) {
            this.hideListener.onHide(false);
        }
    }

    private void refreshAdapter() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setHideListener(PluginHideListener hideListener) {
        this.hideListener = hideListener;
    }

    public void refreshList() {
        // The refresh is posted through MainThreadHandler instead of called directly, so this
        // method can be called from any thread.
        MainThreadHandler.getInstance().post(this::refreshAdapter);
    }

    public void setActivity(@Nullable Activity activity) {
        this.activity = activity;
    }

    private static class PluginDownloadAdapter extends RecyclerView.Adapter<PluginDownloadAdapter.PluginViewHolder> {
        /**
         * An owned copy of the plugin list; getItemCount and binding read only this list.
         */
        private final List<SpacePluginDownloadTask> plugins = new ArrayList<>();

        public PluginDownloadAdapter(List<SpacePluginDownloadTask> list) {
            plugins.clear();
            plugins.addAll(list);
        }

        @Override
        public void onBindViewHolder(@NonNull PluginViewHolder holder, int position) {
            // Each row gets a callback that calls notifyDataSetChanged on the whole adapter when
            // that row's action finishes, so every row is rebound.
            PluginViewHolder.bind(holder, plugins.get(position), PluginDownloadAdapter.this::notifyDataSetChanged);
        }

        @NonNull
        @Override
        public PluginViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.plugin_download_item, parent, false);
            return new PluginViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return plugins.size();
        }

        static class PluginViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView iconView;
            PluginActionButton actionButton;

            PluginViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.tv_plugin_name);
                iconView = view.findViewById(R.id.iv_plugin_icon);
                actionButton = view.findViewById(R.id.plugin_action_btn);
            }

            public interface PluginActionCallback {
                void onComplete();
            }

            static void bind(PluginViewHolder viewHolder, SpacePluginDownloadTask plugin, PluginActionCallback callback) {
                viewHolder.bindData(plugin, callback);
            }

            private void bindData(SpacePluginDownloadTask plugin, PluginActionCallback callback) {
                nameView.setText(plugin.getAppLabel());
                // The icon loads through Glide, with the default plugin icon shown while the URL
                // loads.
                Glide.with(AppMain.getContext())
                        .asDrawable()
                        .load(plugin.getAppIconUrl())
                        .placeholder(R.drawable.space_plugin_default_icon)
                        .into(iconView);
                // The lambda wraps the callback so that a null callback is ignored in
                // invokeCallback instead of being called.
                actionButton.bind(plugin, () -> invokeCallback(callback));
            }

            private static void invokeCallback(PluginActionCallback callback) {
                if (null != callback) {
                    callback.onComplete();
                }
            }
        }
    }
}
