/*
 * The layout is built in code by init, which must run before any progress arrives, since
 * onProgressUpdate touches the bar and text made there. Each progress value is posted to the main
 * thread for the views and also passed at once to the listener on the calling thread. The cancel
 * button sets the flag, cancels the call if one was set, tells the listener and closes the dialog;
 * release drops the listener and the call so later callbacks reach no one.
 */
package com.pelnefen.game.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.JumpError;

import okhttp3.Call;

/**
 * Progress of a game package download, with a cancel button that stops the download (its call)
 * and tells the listener. Progress, completion and errors are handed on to the listener too; they
 * may come from the download's thread.
 */
public class DownloadProgressDialog extends Dialog implements IDownloadListener {

    /**
     * Bound to the main looper so that view updates posted from the download's thread run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private TextView percentView;
    /**
     * Volatile because callbacks on the download's thread read it while release may clear it from
     * another thread.
     */
    private volatile IDownloadListener listener;
    private Call call;
    private boolean cancelled;

    public DownloadProgressDialog(Context context) {
        super(context);
    }

    public void init() {
        // Back and outside touches do not close it, so the user closes it only through the cancel
        // button.
        setCancelable(false);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 matches progress given as a percent, e.g. progress 42 fills 42 of 100
        // and shows "42%".
        progressBar.setMax(100);
        percentView = new TextView(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the call is cancelled, so code that later sees the download fail can
                // check isCancelled to learn it was stopped on purpose.
                cancelled = true;
                if (call != null) {
                    call.cancel();
                }
                onCancel();
                dismiss();
            }
        });
        content.addView(progressBar);
        content.addView(percentView);
        content.addView(cancel);
        setContentView(content);
    }

    public void setListener(IDownloadListener listener) {
        this.listener = listener;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void onProgressUpdate(final int progress, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                percentView.setText(progress + "%");
            }
        });
        // Reads the field once into a local so that a release between the null check and the call
        // cannot leave a null listener.
        IDownloadListener current = listener;
        if (current != null) {
            current.onProgressUpdate(progress, total);
        }
    }

    @Override
    public void onComplete(String path) {
        IDownloadListener current = listener;
        if (current != null) {
            current.onComplete(path);
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onError(JumpError error, String msg) {
        if (listener != null) {
            listener.onError(error, msg);
        }
    }

    /** Forgets the listener and the download (the dialog is being closed). */
    public void release() {
        listener = null;
        call = null;
    }
}
