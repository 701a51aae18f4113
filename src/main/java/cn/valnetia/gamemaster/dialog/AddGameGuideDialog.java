/*
 * Shows a full-screen transparent overlay holding a guide icon, and closes it on any tap. show()
 * stretches the window to match the parent. The constructor inflates the layout, wires
 * tap-to-dismiss and sizes and places the icon. The icon copies FragmentMain's static iconWidth
 * and iconHeight once both are non-zero. dismiss() closes the window and then runs the optional
 * callback.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.FragmentMain;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class AddGameGuideDialog extends Dialog {

    public interface AddGameGuideDismissCallback {
        void onDismiss();
    }

    private ImageView guideIcon;
    private AddGameGuideDismissCallback dismissCallback;

    public static void show(@NonNull Activity activity, AddGameGuideDismissCallback callback, int iconContentMargin, boolean showAddIcon) {
        AddGameGuideDialog dialog = new AddGameGuideDialog(activity, callback, iconContentMargin, showAddIcon);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        dialog.show();
    }

    private AddGameGuideDialog(@NonNull Activity activity, AddGameGuideDismissCallback callback, int iconContentMargin, boolean showAddIcon) {
        super(activity, R.style.TransDialogTheme);
        this.dismissCallback = callback;

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_add_game_guider, null);
        setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        guideIcon = (ImageView) view.findViewById(R.id.guide_add_icon);
        applyIconLayout(iconContentMargin, showAddIcon);
    }

    private void applyIconLayout(int iconContentMargin, boolean showAddIcon) {
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
        // showAddIcon is false.
        guideIcon.setVisibility(showAddIcon ? View.VISIBLE : View.INVISIBLE);
        // Only iconContentMargin is non-zero; the other three margins are set to 0.
        UiUtils.setMargins(guideIcon, 0, 0, iconContentMargin, 0);
        // A zero in either dimension leaves the icon at its layout size, so a half-known size is
        // never applied.
        if (FragmentMain.iconWidth != 0 && FragmentMain.iconHeight != 0) {
            // This cast needs the icon's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams iP = (RelativeLayout.LayoutParams) guideIcon.getLayoutParams();
            iP.width = FragmentMain.iconWidth;
            iP.height = FragmentMain.iconHeight;
            guideIcon.setLayoutParams(iP);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }
}
