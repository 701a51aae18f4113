/*
 * Row holder for the list of packages pending deletion. It shows an icon, a name, the size, the
 * version and an incomplete-download marker, plus a check box. bind refills the row each time the
 * holder is reused, so most views are either set or hidden to avoid leftovers from a previous row.
 * Check box changes go to an OnItemCheckListener together with the position given to bind. The
 * listener is detached while the stored checked state is applied.
 */
package cn.valnetia.gamemaster.ui.adapter.holder;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.PendingDeleteDataInfo;
import cn.valnetia.gamemaster.ui.view.GameIconTarget;
import cn.valnetia.gamemaster.ui.view.ImageGameIcon;
import cn.valnetia.gamemaster.ui.view.UnrepeatbaleClickCheckBox;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvolin.common.utils.FileUtils;

public class PendingDeleteViewHolder extends RecyclerView.ViewHolder {

    @Nullable
    private OnItemCheckListener listener;

    /**
     * Receives the new checked state and the row position captured by bind.
     */
    public interface OnItemCheckListener {
        void onItemChecked(boolean checked, int position);
    }

    public void setListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    private ImageGameIcon icon;

    private TextView name;

    private TextView size;

    private TextView version;

    private TextView downloadStatus;

    private UnrepeatbaleClickCheckBox checkBox;
    /**
     * Format string read once in the constructor and later filled with either a version name or a
     * version code.
     */
    private String versionFormat;

    public PendingDeleteViewHolder(View view) {
        super(view);
        this.icon = view.findViewById(R.id.app_icon);
        this.name = view.findViewById(R.id.app_name);
        this.size = view.findViewById(R.id.app_size);
        this.version = view.findViewById(R.id.app_version);
        this.downloadStatus = view.findViewById(R.id.app_download_status);
        this.checkBox = view.findViewById(R.id.check_box);
        this.versionFormat = view.getResources().getString(R.string.activity_clean_packages_version_name);
    }


    /**
     * The listener may be set before or after bind, because the check box callback reads the field
     * only when it fires.
     */
    public void bind(final int position, final PendingDeleteDataInfo info, Drawable defaultIcon, boolean checked) {
        // With no URL, the icon's Glide target is cleared and a local drawable is shown, falling
        // back to defaultIcon.
        if (TextUtils.isEmpty(info.getIconUrl())) {
            this.icon.setGlideTarget(null);
            if (info.getIconDrawable() != null) {
                this.icon.setImageDrawable(info.getIconDrawable());
            } else {
                this.icon.setImageDrawable(defaultIcon);
            }
        } else {
            // defaultIcon serves as both the placeholder and the error image. The URL is trimmed
            // before loading, and runtime exceptions from Glide are caught so the rest of bind
            // still runs.
            RequestOptions options = new RequestOptions().placeholder(defaultIcon).error(defaultIcon);
            GameIconTarget target = new GameIconTarget(this.icon);
            this.icon.setGlideTarget(target);
            try {
                Glide.with(this.icon.getContext()).load(info.getIconUrl().trim()).apply(options).into(target);
            } catch (RuntimeException e) {
            }
        }
        // Falls back to the package name when the app name is empty.
        if (!TextUtils.isEmpty(info.getAppName())) {
            this.name.setText(info.getAppName());
        } else {
            this.name.setText(info.getPackageName());
        }

        // A negative size leaves the size text as it was.
        if (info.getSize() >= 0) {
            size.setText(FileUtils.formatSize(info.getSize()));
        }
        // Visibility is reset first because a recycled row may have hidden it.
        version.setVisibility(View.VISIBLE);
        // Incomplete downloads use only the version code. Other entries prefer the version name,
        // then a positive code; for example, an empty name with code 12 fills the format with 12.
        // If neither is usable, the version is hidden.
        if (info.getType() == PendingDeleteDataInfo.DeleteType.DOWNLOAD_INCOMPLETE) {
            if (info.getVersionCode() > 0) {
                version.setText(String.format(versionFormat, info.getVersionCode()));
            } else {
                version.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(info.getVersionName())) {
                version.setText(String.format(versionFormat, info.getVersionName()));
            } else if (info.getVersionCode() > 0) {
                version.setText(String.format(versionFormat, info.getVersionCode()));
            } else {
                version.setVisibility(View.GONE);
            }
        }
        if (info.getType() == PendingDeleteDataInfo.DeleteType.DOWNLOAD_INCOMPLETE) {
            this.downloadStatus.setVisibility(View.VISIBLE);
        } else {
            this.downloadStatus.setVisibility(View.GONE);
        }
        // The listener is removed before setChecked, so restoring the stored state does not report
        // a change.
        this.checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (listener != null) {
                    // position is the value captured at bind time; it is not re-read at click
                    // time.
                    listener.onItemChecked(isChecked, position);
                }
            }
        });
    }
}
