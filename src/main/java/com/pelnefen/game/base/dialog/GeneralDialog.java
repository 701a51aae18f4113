/*
 * Title, message, icon and buttons are all set in the constructor; the short constructor adds OK
 * with no listener and no Cancel, so OK only closes the dialog.
 */
package com.pelnefen.game.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A titled message with an icon and an OK button (and Cancel when asked); OK goes to the listener. */
public class GeneralDialog extends AlertDialog {

    /**
     * Kept so setOkButtonText can register the same OK listener again when it replaces the
     * button's label.
     */
    private final DialogInterface.OnClickListener listener;

    public GeneralDialog(Context context, String title, String message, int iconId) {
        this(context, title, message, iconId, false, null);
    }

    public GeneralDialog(Context context, String title, String message, int iconId, boolean showCancel,
                         DialogInterface.OnClickListener listener) {
        super(context);
        this.listener = listener;
        setTitle(title);
        setMessage(message);
        setIcon(iconId);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), listener);
        if (showCancel) {
            // Cancel has no listener, so clicking it only closes the dialog.
            setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        }
    }

    public void setOkButtonText(String text) {
        setButton(BUTTON_POSITIVE, text, listener);
    }
}
