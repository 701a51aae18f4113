package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * Receives the avatar {@link AvatarLoader} downloaded (circle-cropped; null when it failed), with the
 * two flags given to {@link AvatarLoader#loadAvatar} handed back unchanged.
 */
public interface AvatarCallback {

    void onAvatarLoaded(@Nullable Bitmap avatar, @Nullable Activity activity, boolean firstFlag, boolean secondFlag);
}
