/*
 * Shows a message in a frameless dialog whose only control is a close view. The static helper
 * builds and shows it in one call. The constructor inflates the layout, fills in the text, wires
 * the close view to dismiss the dialog and then installs the content view.
 */
package com.vallavan.lib.minigame.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.util.MResource;

public class LadderRuleDialog extends Dialog {

    public static void showRuleDialog(@NonNull Context context, @NonNull String msg) {
        LadderRuleDialog dialog = new LadderRuleDialog(context, msg);
        dialog.show();
    }

    public LadderRuleDialog(@NonNull Context context, String msg) {
        // The style and every view id below are resolved from name strings through MResource, not
        // from compiled R constants.
        super(context, MResource.getIdByName(context, "R.style.Leto_Dialog_NoFrame"));
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_mgc_ladder_rule_dialog"), null);
        TextView tvMsg = (TextView) view.findViewById(MResource.getIdByName(context, "R.id.msg"));
        View tvClose = view.findViewById(MResource.getIdByName(context, "R.id.close"));
        tvMsg.setText(msg);
        // Tapping the close view dismisses the dialog; other dismissal paths are left to the
        // dialog's defaults.
        tvClose.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                dismiss();
                return true;
            }
        });

        setContentView(view);
        // A transparent window background lets the inflated layout's own shape show without the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
