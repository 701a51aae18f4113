/*
 * Downloads a file over HTTP through OkHttpUtil.downLoadFile in two ways. download streams to a
 * temp path, renames it and reports only through a caller listener. downloadGamePackage shows a
 * progress dialog, routes progress and errors through that dialog, and saves under a name built
 * from the MD5 of the package url. Failures in the game-package path go to showErrorDialog, which
 * posts an error dialog to the main looper; its buttons close the progress dialog that DialogUtil
 * holds, report the error to the listener, and the confirm button also retries the last launch.
 * Both paths share DialogUtil's progress dialog state and its cancelled flag.
 */
package com.vallavan.lib.leto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.dialog.DownloadProgressDialog;
import com.pelnefen.game.base.dialog.ErrorDialog;
import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.IOUtil;
import com.pelnefen.game.base.util.MD5;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.OkHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class LetoDownloader {

    /**
     * Shows no dialogs: every outcome reaches the caller only as listener calls, and a null
     * listener simply receives nothing.
     */
    @Keep
    public static void download(final Context context, String url, final String fileName, final IDownloadListener listener) {
        final String tempPath = FileConfig.getApkFileTempPath(context, url);
        final File tempFile = new File(tempPath);
        // Removes a leftover temp file from an earlier attempt before a new one starts.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        try {
            OkHttpUtil.downLoadFile(new Request.Builder().url(url).build(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (listener != null) {
                        // Only timeouts get their own code here; unknown hosts and other IO errors
                        // all map to COMMON.
                        listener.onError(e instanceof SocketTimeoutException ? JumpError.TIMEOUT : JumpError.COMMON,
                                e.getLocalizedMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, is reported as NOT_EXIST with the response's message.
                    if (response.code() == 200) {
                        InputStream is = null;
                        byte[] buf = new byte[4096];
                        int len;
                        FileOutputStream fos = null;
                        try {
                            is = response.body().byteStream();
                            fos = new FileOutputStream(tempFile);
                            // OkHttp reports -1 when the length is unknown, which the total <= 0
                            // branch after the loop handles.
                            long total = response.body().contentLength();
                            long sum = 0;
                            if (listener != null) {
                                listener.onProgressUpdate(0, total);
                            }
                            int progress;
                            while ((len = is.read(buf)) >= 0) {
                                fos.write(buf, 0, len);
                                sum += len;
                                // Integer percent of bytes received, capped at 100. For example,
                                // with total 10000, the first 4096-byte read gives 40.96,
                                // truncated to 40, and the read that brings sum to 10000 gives
                                // 100. With total -1 the value is negative and never reaches 100.
                                progress = (int) Math.min(100.0f, sum * 1.0f / total * 100);
                                // Once sum reaches total, the temp file is renamed to fileName and
                                // onComplete receives fileName rather than the temp path.
                                if (progress >= 100) {
                                    //下载完成
                                    FileUtil.renameFile(tempPath, fileName);
                                    if (listener != null) {
                                        listener.onProgressUpdate(progress, total);
                                        listener.onComplete(fileName);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onProgressUpdate(progress, total);
                                    }
                                }
                            }
                            fos.flush();
                            // Covers a length of unknown (-1) or zero, where the in-loop check
                            // never fired. An empty body skips the loop entirely and completes
                            // here with progress 100.
                            if (total <= 0) {
                                //下载完成
                                FileUtil.renameFile(tempPath, fileName);
                                if (listener != null) {
                                    listener.onProgressUpdate(100, total);
                                    listener.onComplete(fileName);
                                }
                            }
                        } catch (IOException e) {
                            if (listener != null) {
                                listener.onError(e instanceof SocketTimeoutException ? JumpError.TIMEOUT : JumpError.COMMON,
                                        e.getLocalizedMessage());
                            }
                        } finally {
                            // Runs on success and on failure, so both streams are closed however
                            // the loop ends.
                            IOUtil.closeAll(is, fos);
                        }
                    } else {
                        response.close();
                        if (listener != null) {
                            listener.onError(JumpError.NOT_EXIST,
                                    response.message());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building the request or starting the call, such as OkHttp
            // rejecting a malformed url, reach the listener the same way as network failures.
            if (listener != null) {
                listener.onError(e instanceof SocketTimeoutException ? JumpError.TIMEOUT : JumpError.COMMON,
                        e.getLocalizedMessage());
            }
        }
    }

    /**
     * Unlike download, this method gives progress and completion to the progress dialog rather
     * than straight to the listener. It writes directly to the final MD5-named path with no
     * rename, and a null gameModel fails at the first line.
     */
    public static void downloadGamePackage(final Context context, GameModel gameModel, final IDownloadListener listener) {
        // Fails fast with an error dialog before any progress dialog or request exists, so the
        // caller's own listener is used for the buttons.
        if (TextUtils.isEmpty(gameModel.getPackageurl())) {
            showErrorDialog(context, JumpError.NOT_EXIST,
                    context.getString(MResource.getIdByName(context, "R.string.leto_error_game_not_exist")), listener);
            return;
        }
        final DownloadProgressDialog progressDialog = DialogUtil.showDownloadProgressDialog(context, listener);
        // The save root folder must exist before a FileOutputStream can be opened inside it.
        File file = new File(FileConfig.getDefaultSaveRootPath(context));
        if (!file.exists()) {
            file.mkdir();
        }
        // The same package url always maps to the same file, so a repeat download overwrites the
        // earlier copy.
        final String tempPath = FileConfig.getDefaultSaveFilePath(context, MD5.md5(gameModel.getPackageurl()));
        try {
            // The returned Call is handed to the dialog, whose isCancelled flag the callbacks
            // check before showing any error.
            progressDialog.setCall(OkHttpUtil.downLoadFile(new Request.Builder().url(gameModel.getPackageurl()).build(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Cancelling an OkHttp call also lands in onFailure, so a cancelled download
                    // shows no error dialog.
                    if (!progressDialog.isCancelled()) {
                        JumpError error = JumpError.COMMON;
                        if (e instanceof SocketTimeoutException) {
                            error = JumpError.TIMEOUT;
                        } else if (e instanceof UnknownHostException) {
                            // An unresolved host is treated as having no network connection.
                            error = JumpError.NOT_CONNECT;
                        }
                        // Marks the progress dialog DialogUtil currently holds as cancelled before
                        // the error dialog appears.
                        if (DialogUtil.getDialogProgressDialog() != null) {
                            DialogUtil.getDialogProgressDialog().setCancelled(true);
                        }
                        // The progress dialog is passed as the listener, so the error dialog's
                        // buttons report onError through it.
                        showErrorDialog(context, error, e.getLocalizedMessage(), progressDialog);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.code() == 200) {
                        InputStream is = null;
                        byte[] buf = new byte[4096];
                        int len;
                        FileOutputStream fos = null;
                        try {
                            File tempFile = new File(tempPath);
                            is = response.body().byteStream();
                            fos = new FileOutputStream(tempFile);
                            long total = response.body().contentLength();
                            long sum = 0;
                            // progress goes to the dialog, which passes it on to the caller's listener
                            if (progressDialog != null) {
                                progressDialog.onProgressUpdate(0, total);
                            }
                            int progress;
                            while ((len = is.read(buf)) >= 0) {
                                fos.write(buf, 0, len);
                                sum += len;
                                progress = (int) Math.min(100.0f, sum * 1.0f / total * 100);
                                if (progress >= 100) {
                                    //下载完成
                                    if (progressDialog != null) {
                                        progressDialog.onProgressUpdate(progress, total);
                                        // Completion passes tempPath, the MD5-named file, because
                                        // this path never renames.
                                        progressDialog.onComplete(tempPath);
                                    }
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.onProgressUpdate(progress, total);
                                    }
                                }
                            }
                            fos.flush();
                            // Same unknown- or zero-length completion as in download, here
                            // reported through the dialog.
                            if (total <= 0) {
                                //下载完成
                                if (progressDialog != null) {
                                    progressDialog.onProgressUpdate(100, total);
                                    progressDialog.onComplete(tempPath);
                                }
                            }
                        } catch (IOException e) {
                            if (!progressDialog.isCancelled()) {
                                if (DialogUtil.getDialogProgressDialog() != null) {
                                    DialogUtil.getDialogProgressDialog().setCancelled(true);
                                }
                                showErrorDialog(context, e instanceof SocketTimeoutException ? JumpError.TIMEOUT : JumpError.COMMON,
                                        e.getLocalizedMessage(), progressDialog);
                            }
                        } catch (Exception e) {
                            if (!progressDialog.isCancelled()) {
                                if (DialogUtil.getDialogProgressDialog() != null) {
                                    DialogUtil.getDialogProgressDialog().setCancelled(true);
                                }
                                showErrorDialog(context, e instanceof SocketTimeoutException ? JumpError.TIMEOUT : JumpError.COMMON,
                                        e.getLocalizedMessage(), progressDialog);
                            }
                        } finally {
                            IOUtil.closeAll(is, fos);
                            // Posted to the main looper so the progress dialog is dismissed on the
                            // UI thread, whatever thread this callback runs on. Because this runs
                            // in finally, it also happens after a successful download.
                            Handler handler = new Handler(Looper.getMainLooper());
                            Runnable r = new Runnable() {
                                public void run() {
                                    DialogUtil.dismissDownloadProgressDialog();
                                }
                            };
                            handler.post(r);
                        }
                    } else {
                        // The progress dialog is not dismissed on this branch; it closes when the
                        // user presses either button of the error dialog.
                        showErrorDialog(context, JumpError.NOT_EXIST,
                                response.message(), progressDialog);
                        response.close();
                    }
                }
            }));
        } catch (Exception e) {
            // Reached when the request cannot be built or started. It repeats the error handling
            // of the callbacks and also dismisses the progress dialog, since no callback will ever
            // run.
            if (DialogUtil.getDialogProgressDialog() != null) {
                DialogUtil.getDialogProgressDialog().setCancelled(true);
            }
            showErrorDialog(context, e instanceof SocketTimeoutException ? JumpError.TIMEOUT : JumpError.COMMON,
                    e.getLocalizedMessage(), progressDialog);
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable r = new Runnable() {
                public void run() {
                    DialogUtil.dismissDownloadProgressDialog();
                }
            };
            handler.post(r);
        }
    }

    /**
     * All dialog work is posted to the main looper. The message argument is never displayed: the
     * dialog shows a fixed string resource chosen by error kind, and message is only passed on to
     * listener.onError.
     */
    private static void showErrorDialog(final Context context, final JumpError error, final String message, final IDownloadListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
                final ErrorDialog dialog = new ErrorDialog(context);
                switch (error) {
                    case NOT_EXIST:
                        dialog.setMessage(context.getString(MResource.getIdByName(context, "R.string.leto_error_jump_game_not_exist")));
                        break;
                    case NOT_CONNECT:
                        dialog.setMessage(context.getString(MResource.getIdByName(context, "R.string.leto_error_jump_connect_network_error")));
                        break;
                    case TIMEOUT:
                        dialog.setMessage(context.getString(MResource.getIdByName(context, "R.string.leto_error_jump_timeout")));
                        break;
                    case BAD_ZIP:
                        dialog.setMessage(context.getString(MResource.getIdByName(context, "R.string.leto_error_zip_damaged")));
                        break;
                    // COMMON and any other error kind fall through to the generic text.
                    default:
                        dialog.setMessage(context.getString(MResource.getIdByName(context, "R.string.leto_error_jump_common_error")));
                        break;
                }
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDownloadProgressDialog();
                        if (listener != null) {
                            listener.onError(error, message);
                        }
                        // Exceptions from dismiss and show are swallowed, so a dialog whose host
                        // window has already gone does not crash the app.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDownloadProgressDialog();
                        if (listener != null) {
                            listener.onError(error, message);
                        }
                        // Runs after the error has been reported, so the listener learns of the
                        // failure before the retry starts.
                        Leto.getInstance().retryLastLaunch();
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

                // The cancel label is set only when the last launch was not the root app.
                if (!Leto.getInstance().lastLaunchIsRootApp()) {
                    dialog.setCancelText(context.getString(MResource.getIdByName(context, "R.string.cancel")));
                }

                try {
                    dialog.show();
                } catch (Exception e) {

                }
            }
        };
        handler.post(r);
    }

}
