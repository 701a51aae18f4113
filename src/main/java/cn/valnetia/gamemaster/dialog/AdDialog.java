/*
 * Builds and shows a promotion dialog: it inflates a custom layout, fills in the picture, text and
 * title, and sets the positive button to report a click statistic and open the link in the in-app
 * web page. The constructor is private, so the static show method is the only way in, and it
 * returns the dialog already shown.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.ActivityWeb;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

/**
 * The promotion the ad icon stands for (user centre or front page): its picture, title and text;
 * the button opens the promotion's page.
 */
public class AdDialog extends StyledDialog {

    private AdDialog(@NonNull Activity activity) {
        super(activity);
    }

    /**
     * @param icon the ad icon's picture, shown until the promotion's picture arrives
     */
    public static AdDialog show(@NonNull Activity activity, @Nullable Drawable icon, @Nullable String imageUrl,
                                @Nullable String linkUrl, @Nullable String title, @Nullable String content,
                                @Nullable String buttonText, boolean onFrontpage) {
        AdDialog dialog = new AdDialog(activity);
        View view = dialog.inflateCustomView(R.layout.dialog_user_center_ad);
        ImageView image = view.findViewById(R.id.ad_dialog_image);
        image.setImageDrawable(icon);
        if (!TextUtils.isEmpty(imageUrl)) {
            // The icon is set first so something shows at once; Glide keeps it as the placeholder
            // while the URL loads, and with no URL the icon stays.
            Glide.with(activity).load(imageUrl).placeholder(icon).into(image);
        }
        ((TextView) view.findViewById(R.id.ad_dialog_content)).setText(content);
        dialog.setTitle(title);
        dialog.setPositiveButton(buttonText, (d, which) -> {
            Map<String, String> map = new HashMap<>();
            // The click is reported with where the dialog showed, frontpage or usercenter, even
            // when linkUrl is empty and no page opens.
            map.put("showWhere", onFrontpage ? "frontpage" : "usercenter");
            Statistic.reportEvent(activity, Statistic.Event.EVENT_FRONTPAGE_PROMPT_H5_CLICK, map);
            if (!TextUtils.isEmpty(linkUrl)) {
                ActivityWeb.startWebPage(activity, linkUrl, 0, true);
            }
        });
        dialog.show();
        return dialog;
    }
}
