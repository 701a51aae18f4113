package com.vallavan.lib.leto.mgc.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Keep;

import com.vallavan.lib.leto.mgc.dialog.GameCoinDialog;
import com.vallavan.lib.leto.mgc.dialog.GiveUpCoinDialog;
import com.vallavan.lib.leto.mgc.dialog.MGCDialog;
import com.pelnefen.game.base.util.MResource;

@Keep
public class MGCDialogUtil {

    /**
     * Shows an info dialog.
     * @param context the context
     * @param message the content message
     * @param listener the click listener
     */
    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // The title is looked up by resource name at runtime through MResource, so the name must
        // match a string resource in the host app.
        String title = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_info_dialog_title"));
        // Passes true, like the other confirm and retry helpers; the error helpers pass false.
        MGCDialog dialog = new MGCDialog(context, title, message, true, listener);
        dialog.show();
    }

    /**
     * Shows an info dialog.
     * @param context the context
     * @param message the content message
     * @param listener the click listener
     */
    public static void showConfirmDialog(Context context, String message, String confirmText, String cancelText, DialogInterface.OnClickListener listener) {
        String title = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_info_dialog_title"));
        MGCDialog dialog = new MGCDialog(context, title, message, true, listener);
        // Custom button labels are set after construction and before show.
        dialog.setOkButtonText(confirmText);
        dialog.setCancelButtonText(cancelText);
        dialog.show();
    }

    /**
     * Shows an info dialog.
     * @param context the context
     * @param title the title
     * @param message the content message
     * @param listener the click listener
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // Takes the title as given instead of the shared info title; the clear-cache helper
        // depends on this overload.
        MGCDialog dialog = new MGCDialog(context, title, message, true, listener);
        dialog.show();
    }

    /**
     * Shows an error dialog.
     * @param context the context
     * @param message the content message
     */
    public static void showErrorDialog(Context context, String message) {
        String title = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_info_dialog_title"));
        // Has no click listener, unlike every other MGCDialog call here.
        MGCDialog dialog = new MGCDialog(context, title, message, false);
        dialog.show();
    }

    /**
     * Shows an error dialog.
     * @param context the context
     * @param message the content message
     */
    public static void showErrorDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        String title = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_info_dialog_title"));
        MGCDialog dialog = new MGCDialog(context, title, message, false, listener);
        dialog.show();
    }
    /**
     * Same as the two-argument confirm dialog, except the OK button is relabelled with the retry
     * string.
     */
    public static void showRetryDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        String title = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_info_dialog_title"));
        MGCDialog dialog = new MGCDialog(context, title, message, true, listener);
        dialog.setOkButtonText(context.getString(MResource.getIdByName(context, "R.string.retry")));
        dialog.show();
    }
    /**
     * Shows the clear cache dialog.
     * @param context the context
     * @param listener the click listener
     */
    public static void showClearCacheDialog(Context context, DialogInterface.OnClickListener listener) {
        String title = context.getString(MResource.getIdByName(context, "R.string.leto_title_clear_cache"));
        String message = context.getString(MResource.getIdByName(context, "R.string.leto_clear_cache_content"));
        // Delegates to the explicit-title overload, so it gets the confirm flag true.
        showConfirmDialog(context, title, message, listener);
    }

    /**
     * Both ids are passed through unchanged.
     */
    public static void showGameCoinDialog(Context context, long ad_gold_res_id, long game_gold_res_id, GameCoinDialog.GameCoinDoneListener listener) {
        GameCoinDialog gameCoinDialog = new GameCoinDialog(context, ad_gold_res_id, game_gold_res_id, listener);
        gameCoinDialog.show();
    }

    public static void showGiveUpCoinDialog(Context context, int title_res_id, long ad_gold_res_id, long game_gold_res_id, GameCoinDialog.GameCoinDoneListener listener) {
        GiveUpCoinDialog giveUpCoinDialog = new GiveUpCoinDialog(context, title_res_id, ad_gold_res_id, game_gold_res_id, listener);
        giveUpCoinDialog.show();
    }
}
