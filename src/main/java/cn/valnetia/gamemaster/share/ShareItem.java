/*
 * Something that can be shared: whether it is shareable, its texts, link, image, bitmap, origin
 * and per-target content; most getters need a Context.
 */
package cn.valnetia.gamemaster.share;

import android.content.Context;
import android.graphics.Bitmap;

public interface ShareItem {

    boolean isShareable();

    String getTitle();

    String getSummary(Context context);

    ShareOrigin getSource();

    String getTargetUrl(Context context);

    String getImageUrl(Context context);

    Bitmap getBitmap(Context context);

    String getContentFor(ShareTarget target);
}
