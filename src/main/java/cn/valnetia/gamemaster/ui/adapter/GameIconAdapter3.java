/*
 * Shows one icon per package name in a RecyclerView, in list order. onCreateViewHolder inflates an
 * ImageGameIcon row, and onBindViewHolder asks the PackageManager for the icon of the package at
 * that position. The list is kept by reference, so a change to it shows only after the caller
 * notifies the adapter.
 */
package cn.valnetia.gamemaster.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.view.ImageGameIcon;

import java.util.List;

/**
 * 加速效果报告中的游戏图标列表适配器：每个包名显示其已安装应用的图标
 */
public class GameIconAdapter3 extends RecyclerView.Adapter<GameIconAdapter3.IconHolder> {

    static class IconHolder extends RecyclerView.ViewHolder {
        final ImageGameIcon icon;

        /**
         * The icon view is the holder's whole item view, so each row holds nothing but the icon.
         */
        IconHolder(ImageGameIcon icon) {
            super(icon);
            this.icon = icon;
        }
    }

    private final Context context;
    private final List<String> packageNames;

    public GameIconAdapter3(@NonNull Context context, @NonNull List<String> packageNames) {
        this.context = context;
        this.packageNames = packageNames;
    }

    @NonNull
    @Override
    public IconHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root view of the image_game_icon layout must itself be an ImageGameIcon, or this
        // cast throws ClassCastException.
        ImageGameIcon icon = (ImageGameIcon) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_game_icon, parent, false);
        return new IconHolder(icon);
    }

    @Override
    public void onBindViewHolder(@NonNull IconHolder holder, int position) {
        // A package that is no longer installed shows the loading icon.
        Drawable drawable;
        try {
            // getApplicationIcon throws NameNotFoundException for an unknown package name, and the
            // catch below handles that case.
            drawable = context.getPackageManager().getApplicationIcon(packageNames.get(position));
        } catch (PackageManager.NameNotFoundException e) {
            drawable = context.getResources().getDrawable(R.drawable.game_list_loading_icon);
        }
        holder.icon.setImageDrawable(drawable);
    }

    @Override
    public int getItemCount() {
        return packageNames.size();
    }
}
