/*
 * Singleton installer that installs each session on one background thread. It writes every APK
 * into a single PackageInstaller session, commits it, and turns the system's status broadcast into
 * SessionInfo updates stored with putSessionInfo. reportError takes the stored InstallParams,
 * marks the session QUEUED and schedules install. install marks it INSTALLING, then either commits
 * or records FAILED. The receiver registered in the constructor maps each broadcast back to our
 * session id and then records SUCCEEDED or FAILED, or opens the system confirmation page.
 */
package cn.valnetia.gamemaster.apksinstaller.installer2.impl.rootless;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import cn.valnetia.gamemaster.apksinstaller.installer2.impl.BaseInstaller;
import cn.valnetia.gamemaster.apksinstaller.installer2.model.InstallParams;
import cn.valnetia.gamemaster.apksinstaller.installer2.model.SessionInfo;
import cn.valnetia.gamemaster.apksinstaller.installer2.model.SessionState;
import cn.valnetia.gamemaster.apksinstaller.model.apksource.ApkSource;

import com.dalvolin.common.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Installs through the system package installer without root: every APK of the source is
 * written into one PackageInstaller session, which is then committed. The system answers with a
 * broadcast; when it needs the user's confirmation, its confirmation page is opened.
 */
public class RootlessInstaller extends BaseInstaller {

    private static final String TAG = "DalvolinInstall";
    /**
     * The callback intent names this app's package explicitly, so the broadcast is delivered only
     * to this app.
     */
    private static final String ACTION_INSTALL_STATUS = "cn.valnetia.gamemaster.action.INSTALL_STATUS";
    /**
     * Carries our string session id. The system's int id arrives separately under
     * PackageInstaller.EXTRA_SESSION_ID.
     */
    private static final String EXTRA_SESSION_ID = "installer_session_id";

    @SuppressLint("StaticFieldLeak")
    private static RootlessInstaller instance;

    /**
     * A single thread, so queued sessions install one at a time in the order reportError was
     * called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Package installer session id to our session id. */
    private final Map<Integer, String> sessionIds = new ConcurrentHashMap<>();

    private RootlessInstaller(Context context) {
        super(context);
        IntentFilter filter = new IntentFilter(ACTION_INSTALL_STATUS);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onStatus(intent);
            }
        };
        // From Android 13 the receiver is registered as not exported, so other apps' broadcasts
        // cannot reach onStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * synchronized, so concurrent first calls still build one instance; the context of later calls
     * is ignored.
     */
    public static synchronized RootlessInstaller getInstance(Context context) {
        if (instance == null) {
            instance = new RootlessInstaller(context);
        }
        return instance;
    }

    /**
     * Queues the session created by resolveFilePath and installs it on the installer's thread.
     */
    @Override
    public void reportError(String sessionId) {
        // When no params are stored for the id, for example an unknown id, the session is left
        // untouched.
        InstallParams params = takeSessionParams(sessionId);
        if (params == null) {
            return;
        }
        putSessionInfo(sessionId, new SessionInfo.Builder(sessionId, SessionState.QUEUED).build());
        executor.execute(() -> install(sessionId, params));
    }

    private void install(String sessionId, InstallParams params) {
        putSessionInfo(sessionId, new SessionInfo.Builder(sessionId, SessionState.INSTALLING).build());
        PackageInstaller packageInstaller = getContext().getPackageManager().getPackageInstaller();
        PackageInstaller.Session session = null;
        // The source is closed once the attempt ends, whether it committed or failed; for a
        // PrivateCopyApkSource this deletes its cached copy.
        try (ApkSource apkSource = params.getApkSource()) {
            PackageInstaller.SessionParams sessionParams =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            int id = packageInstaller.createSession(sessionParams);
            // The mapping is stored before commit, so onStatus can still resolve the session if
            // our own extra is missing from the broadcast.
            sessionIds.put(id, sessionId);
            session = packageInstaller.openSession(id);
            int written = 0;
            while (apkSource.nextApk()) {
                long length = apkSource.getApkLength();
                try (InputStream in = apkSource.openApkInputStream();
                     OutputStream out = session.openWrite(apkSource.getApkName(), 0, length)) {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // fsync makes the written bytes durable before the stream closes and the
                    // session is committed.
                    session.fsync(out);
                }
                written++;
            }
            // A source with no APKs, such as a zip without .apk entries, goes to the FAILED path
            // instead of committing an empty session.
            if (written == 0) {
                throw new IllegalStateException("no apk in source");
            }
            Intent callback = new Intent(ACTION_INSTALL_STATUS).setPackage(getContext().getPackageName())
                    .putExtra(EXTRA_SESSION_ID, sessionId);
            // From Android 12 a PendingIntent must declare its mutability. It is mutable here
            // because the system adds the status extras to it.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            // The system session id is the request code, so each session gets its own
            // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras if a code is reused.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), id, callback, flags);
            session.commit(pendingIntent.getIntentSender());
        } catch (Exception e) {
            Logger.warn(TAG, String.format("install session %s failed: %s", sessionId, e));
            if (session != null) {
                // Abandoning discards the partly written session, so no status broadcast follows
                // for it.
                session.abandon();
            }
            // A local failure is stored with STATUS_FAILURE as its code. String.valueOf turns a
            // null exception message into "null".
            putSessionInfo(sessionId, new SessionInfo.Builder(sessionId, SessionState.FAILED)
                    .error(PackageInstaller.STATUS_FAILURE, String.valueOf(e.getMessage())).build());
        } finally {
            if (session != null) {
                // Closes our handle on the session in every case, after commit or abandon.
                session.close();
            }
        }
    }

    private void onStatus(Intent intent) {
        String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
        if (sessionId == null) {
            // The default -1 matches no stored id, so a broadcast with neither extra is dropped
            // below.
            sessionId = sessionIds.get(intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1));
        }
        if (sessionId == null) {
            return;
        }
        // A broadcast without a status is treated as a failure.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirm != null) {
                    // The context is not necessarily an activity, and starting an activity from a
                    // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                    confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // No state is stored here; the session stays INSTALLING until a later
                    // broadcast carries the final status.
                    getContext().startActivity(confirm);
                }
                break;
            case PackageInstaller.STATUS_SUCCESS:
                putSessionInfo(sessionId, new SessionInfo.Builder(sessionId, SessionState.SUCCEEDED)
                        .packageName(intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME)).build());
                break;
            default:
                // Any other status, for example STATUS_FAILURE_ABORTED, is stored with the
                // system's code and message.
                putSessionInfo(sessionId, new SessionInfo.Builder(sessionId, SessionState.FAILED)
                        .packageName(intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME))
                        .error(status, intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)).build());
                break;
        }
    }

    @Override
    protected String getInstallerType() {
        return "rootless";
    }
}
