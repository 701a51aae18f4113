/*
 * Creates a home-screen shortcut to ActivityShortcut whose icon combines the installed games'
 * icons over a background image. createShortcut reads the game list, composes the bitmap with
 * composeIcon, and then either asks ShortcutManagerCompat to pin the shortcut or, when pinning is
 * not supported, sends the launcher install-shortcut broadcast.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameDataObserver;
import cn.valnetia.gamemaster.data.GameInfo;

import java.util.List;

public class ShortcutCreateHelper {

    public enum Result {OK, NO_GAME_FOUND}

    /**
     * 创建加速桌面图标
     *
     * @param context Context
     */
    public static Result createShortcut(Context context) {
        List<GameInfo> games = GameDataObserver.getInstance().getGames();
        // With no games, no bitmap is built and no shortcut is requested.
        if (games.size() == 0) {
            return Result.NO_GAME_FOUND;
        }
        Bitmap iconBmp = composeIcon(context, games);
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Intent intent = new Intent(context, ActivityShortcut.class);
            intent.setAction(Intent.ACTION_VIEW);
            // The shortcut id is fixed, so repeated requests refer to the same shortcut id.
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "cn.valnetia.gamemaster.shortcut")
                    .setIcon(IconCompat.createWithBitmap(iconBmp))
                    .setShortLabel(context.getString(R.string.app_shortcut_name))
                    .setIntent(intent).build();
            // No callback is given, so OK is returned whether or not the user accepts the pin
            // request.
            ShortcutManagerCompat.requestPinShortcut(context, info, null);
        } else {
            // This fallback broadcast is handled by launchers that support it. Nothing here checks
            // that any launcher received it.
            Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 不允许重复创建
            addShortcutIntent.putExtra("duplicate", false);
            // 名称
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_shortcut_name));
            // 图标
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBmp);

            // 设置关联程序
            Intent launcherIntent = new Intent(AppMain.getContext(), ActivityShortcut.class);
            // NEW_TASK is set because the launcher starts this intent from outside any task of
            // this app.
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);

            // 发送广播
            addShortcutIntent.putExtra("data", "create shortcut");
            context.sendBroadcast(addShortcutIntent);
        }
        return Result.OK;
    }

    /**
     * Returns null for packages that are not installed, and composeIcon skips those games.
     */
    @Nullable
    private static Drawable loadAppIcon(@NonNull PackageManager packageManager,
                                        @NonNull String packageName) {
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // Just Ignore
        }
        return null;
    }

    /**
     * 合成游戏图标
     */
    private static Bitmap composeIcon(Context context, List<GameInfo> games) {
        Resources res = context.getResources();
        Drawable bg = res.getDrawable(R.drawable.shortcut_icon_bg_96);
        final int width = bg.getIntrinsicWidth();
        final int height = bg.getIntrinsicHeight();
        // The canvas takes the background drawable's intrinsic size, and all later geometry is
        // derived from its width.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        bg.setBounds(0, 0, width, height);
        bg.draw(canvas);
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            // For example, with a 96 px wide background the inner area is 32, the icon size 16 and
            // the padding 8. Columns then start at x = 16, 40 and 64, and rows use the same steps.
            final int innerAreaSize = width / 3;
            final int iconSize = innerAreaSize / 2;
            final int padding = (innerAreaSize - iconSize) / 2;
            int index = 0;
            for (GameInfo game : games) {
                Drawable draw = loadAppIcon(packageManager, game.getPackageName());
                // Skipped games do not advance index, so the grid has no gaps.
                if (draw == null) {
                    continue;
                }
                int iconWidth = draw.getIntrinsicWidth();
                int iconHeight = draw.getIntrinsicHeight();
                if (iconWidth <= 0 || iconHeight <= 0) {
                    continue;
                }
                draw.setBounds(0, 0, iconWidth, iconHeight);
                int x = padding + padding + (index % 3) * (iconSize + padding);
                int y = padding + padding + (index / 3) * (iconSize + padding);
                canvas.save();
                canvas.translate(x, y);
                // Each icon is scaled on each axis separately to fill an iconSize square, whatever
                // its aspect ratio.
                canvas.scale(iconSize / (float) iconWidth, iconSize / (float) iconHeight);
                draw.draw(canvas);
                canvas.restore();
                index++;
                // At most nine icons are drawn, in a 3 x 3 grid filled row by row.
                if (index == 9) {
                    break;
                }
            }
        }
        // The overlay image is drawn last, on top of the game icons.
        Drawable pic = res.getDrawable(R.drawable.shortcut_icon_pic_96);
        pic.setBounds(0, 0, width, height);
        pic.draw(canvas);
        return result;
    }
}
