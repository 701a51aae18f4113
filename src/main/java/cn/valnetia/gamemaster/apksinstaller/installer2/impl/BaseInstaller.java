/*
 * Shared base for installers. It issues session ids, keeps each session's install parameters and
 * latest SessionInfo, and broadcasts every session change to registered listeners on the main
 * thread. resolveFilePath opens a session by storing the params and a CREATED info. A subclass
 * then claims the params once with takeSessionParams and publishes later states through
 * putSessionInfo, which both records and broadcasts them.
 */
package cn.valnetia.gamemaster.apksinstaller.installer2.impl;

import android.annotation.SuppressLint;
import android.content.Context;

import app.installer.InstallListener;
import app.installer.InstallerHost;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.apksinstaller.installer2.model.InstallParams;
import cn.valnetia.gamemaster.apksinstaller.installer2.model.SessionInfo;
import cn.valnetia.gamemaster.apksinstaller.installer2.model.SessionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

@SuppressLint("UseSparseArrays")
public abstract class BaseInstaller implements InstallerHost {
    private Context context;

    /**
     * Starts at 0 and increases by one for each generated id.
     */
    private long nextSessionId = 0;
    private ConcurrentHashMap<String, InstallParams> sessionParams = new ConcurrentHashMap<>();
    /**
     * Sorted by the id string, so getTasks lists sessions in text order: "10@X" comes before
     * "2@X".
     */
    private ConcurrentSkipListMap<String, SessionInfo> sessionInfos = new ConcurrentSkipListMap<>();
    private Set<InstallListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());


    protected BaseInstaller(Context context) {
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();
    }

    private void notifySessionChanged(SessionInfo info) {
        for (InstallListener listener: listeners) {
            // Every state change, including CREATED, is delivered through onInstallFinished.
            listener.onInstallFinished(info);
        }
    }

    @Override
    public List<SessionInfo> getTasks() {
        // Callers get a snapshot that later session changes do not alter.
        List<SessionInfo> sessions = new ArrayList<>(this.sessionInfos.values());
        return Collections.unmodifiableList(sessions);
    }

    @Override
    public String resolveFilePath(InstallParams params) {
        String sessionId = generateSessionId();

        sessionParams.put(sessionId, params);
        putSessionInfo(sessionId, new SessionInfo.Builder(sessionId, SessionState.CREATED).build());

        return sessionId;
    }

    @Override
    public void removeListener(InstallListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addListener(InstallListener listener) {
        listeners.add(listener);
    }

    protected Context getContext() {
        return context;
    }
    @SuppressLint("DefaultLocale")
    protected String generateSessionId() {
        return String.format("%d@%s",nextSessionId++, getClass().getName());
    }

    protected InstallParams takeSessionParams(String sessionId) {
        // Removes the params, so they can be taken once; a second call for the same id returns
        // null.
        return sessionParams.remove(sessionId);
    }

    protected void putSessionInfo(String sessionId, SessionInfo info){
        // The map is updated before the post, so getTasks already shows the new state when
        // listeners run.
        sessionInfos.put(sessionId, info);

        MainThreadHandler.getInstance().post(() -> {
            notifySessionChanged(info);
        });
    }

    protected abstract String getInstallerType();

}
