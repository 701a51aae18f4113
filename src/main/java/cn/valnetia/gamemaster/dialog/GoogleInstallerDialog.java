/*
 * Shows a CommonDialog with its own title, a game icon, a name, a size label and a checkbox
 * prompt. The constructor inflates the custom content into the inherited root, hides the inherited
 * title and keeps the views. Callers fill them through the setters. The icon comes from a URL
 * through Glide when one is given, and from a local drawable otherwise.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.GameIconTarget;
import cn.valnetia.gamemaster.ui.view.ImageGameIcon;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brisario.viewcommon.utils.BitmapUtils;
import com.brisario.viewcommon.utils.DisplayUtil;

public class GoogleInstallerDialog extends CommonDialog {
    private final TextView installerTitleView;
    private final CheckBox checkBox;
    private final ImageGameIcon gameIcon;
    private final TextView nameView;
    private final TextView sizeView;

    public GoogleInstallerDialog(Activity activity) {
        // Uses AppDialogTheme when no theme is given.
        this(activity, R.style.AppDialogTheme);
    }

    public GoogleInstallerDialog(Activity context, int theme) {
        super(context, theme);
        setContentView(rootView);

        View viewContent = inflateCustomView(R.layout.dialog_google_installer);
        // The inherited title stays hidden, and setTitleText writes to the custom title view
        // instead.
        titleView.setVisibility(View.GONE);

        installerTitleView = viewContent.findViewById(R.id.google_installer_title);
        checkBox = viewContent.findViewById(R.id.check_prompt);
        gameIcon = viewContent.findViewById(R.id.google_installer_icon);
        nameView = viewContent.findViewById(R.id.google_installer_name);
        sizeView = viewContent.findViewById(R.id.google_installer_size_label);

        // Replaces the default check mark with the app's selector drawable.
        checkBox.setButtonDrawable(R.drawable.checkbox_selector);

        setCanceledOnTouchOutside(false);
    }

    public void setTitleText(CharSequence s) {
        installerTitleView.setText(s);
    }

    public void setGameIcon(Drawable iconDrawable, String url) {
        Context context = getContext();
        // The fallback is the loading icon when no drawable is passed. Otherwise it is the given
        // drawable scaled to 54x54 dp.
        Drawable fallbackIcon = iconDrawable == null
                ? UiUtils.getDrawableById(context, R.drawable.game_list_loading_icon)
                : BitmapUtils.scaleDrawable(iconDrawable, DisplayUtil.dpToPx(context, 54), DisplayUtil.dpToPx(context, 54), true);
        // A null or empty URL shows the fallback at once and clears the stored Glide target, so no
        // remote image is bound to the view.
        if (TextUtils.isEmpty(url)) {
            gameIcon.setImageDrawable(fallbackIcon);
            gameIcon.setGlideTarget(null);
        } else {
            final GameIconTarget gameIconTarget = new GameIconTarget(gameIcon);
            // The stored target is replaced only when it is not equal to the one already set, by
            // GameIconTarget's own equality.
            if (!gameIconTarget.equals(gameIcon.getGlideTarget())) {
                gameIcon.setGlideTarget(gameIconTarget);
            }
            // The placeholder shows while loading, and the local fallbackIcon shows on error.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.game_list_loading_icon).error(fallbackIcon);
            // Any RuntimeException raised while starting the load is dropped, and the view keeps
            // whatever it already shows.
            try {
                Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(gameIconTarget);
            } catch (RuntimeException ignore) { }
        }
    }

    public void setGameName(String name) {
        nameView.setText(name);
    }

    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        // The listener fires on each change of the checkbox state. Passing null removes it.
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setSizeLabel(String size) {
        // A null or empty size leaves the label's current text untouched.
        if (!TextUtils.isEmpty(size)) {
            sizeView.setText(String.format(getContext().getString(R.string.dialog_google_installer_size_label), size));
        }
    }
}
