package cn.valnetia.gamemaster.ui.user;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Posted a little after a login page shows: puts the focus in its input field and opens the soft
 * keyboard there. The field is held weakly, so a page gone in the meantime is simply skipped.
 */
class DelayedCheckTask implements Runnable {

    private final Context context;

    private final WeakReference<EditText> editTextRef;

    DelayedCheckTask(@Nullable Context context, @Nullable EditText editText) {
        this.context = context;
        this.editTextRef = new WeakReference<>(editText);
    }

    @Override
    public void run() {
        EditText editText = editTextRef.get();
        if (context == null || editText == null || !editText.isShown()) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
