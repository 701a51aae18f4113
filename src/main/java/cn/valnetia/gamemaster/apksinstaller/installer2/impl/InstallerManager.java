/*
 * Singleton front for several installers, each registered under an integer id. The first installer
 * registered becomes the default for resolveFilePath. Every session created through the manager is
 * recorded against its installer, so reportError can route the session back to it. The manager
 * subscribes itself as a listener on each installer and relays their callbacks to its own
 * listeners.
 */
package cn.valnetia.gamemaster.apksinstaller.installer2.impl;

import android.content.Context;

import app.installer.InstallListener;
import app.installer.InstallerHost;
import cn.valnetia.gamemaster.apksinstaller.installer2.impl.rootless.RootlessInstaller;
import cn.valnetia.gamemaster.apksinstaller.installer2.model.InstallParams;
import cn.valnetia.gamemaster.apksinstaller.installer2.model.SessionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InstallerManager implements InstallerHost, InstallListener {

    private Context context;

    private InstallerHost defaultInstaller;
    private HashMap<Integer, InstallerHost> installersById = new HashMap<>();
    private ConcurrentHashMap<String, InstallerHost> installersBySessionId = new ConcurrentHashMap<>();

    private Set<InstallListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private static InstallerManager instance;

    /**
     * Registering the rootless installer under id 0 here guarantees defaultInstaller is set before
     * any session is created.
     */
    private InstallerManager(Context context) {

        this.context = context.getApplicationContext();

        registerInstaller(0, RootlessInstaller.getInstance(this.context));

        instance = this;
    }

    public static InstallerManager getInstance(Context context) {

        // Class-level locking makes construction happen once. The context argument matters only on
        // that first call; later calls ignore it.
        synchronized (InstallerManager.class) {
            if (instance == null) {
                instance = new InstallerManager(context);
            }
        }

        return instance;
    }

    @Override
    public List<SessionInfo> getTasks() {
        List<SessionInfo> sessions = new ArrayList<>();
        Collection<InstallerHost> installers = this.installersById.values();

        for (InstallerHost installer : installers) {
            sessions.addAll(installer.getTasks());
        }
        // Merges the sessions of all installers into one list, ordered by SessionInfo's natural
        // ordering.
        Collections.sort(sessions);

        return sessions;
    }

    @Override
    public void onInstallFinished(SessionInfo info) {
        for(InstallListener listener: listeners) {
            listener.onInstallFinished(info);
        }
    }

    @Override
    public void reportError(String sessionId) {
        // The mapping is removed before delegating, so a session can be reported once; a second
        // report throws IllegalArgumentException.
        InstallerHost installer = installersBySessionId.remove(sessionId);

        if (installer == null) {
            throw new IllegalArgumentException("Unknown sessionId");
        }

        installer.reportError(sessionId);
    }

    @Override
    public String resolveFilePath(InstallParams params) {
        return createSession(defaultInstaller, params);
    }

    @Override
    public void removeListener(InstallListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addListener(InstallListener listener) {
        listeners.add(listener);
    }

    public String createSessionForInstaller(int installerId, InstallParams params) {
        InstallerHost installer = installersById.get(installerId);

        // An unregistered installerId fails here with NullPointerException.
        Objects.requireNonNull(installer);
        return createSession(installer, params);
    }

    public void registerInstaller(int id, InstallerHost installer) {
        if (installersById.containsKey(id)) {
            // A duplicate id is rejected before the default installer or the listener wiring can
            // change.
            throw new IllegalStateException("Installer with this id already added");
        }
        if (null == defaultInstaller) {
            defaultInstaller = installer;
        }
        installersById.put(id, installer);
        // Routes the installer's callbacks into onInstallFinished, which forwards them to this
        // manager's listeners.
        installer.addListener(this);
    }

    private String createSession(InstallerHost installer, InstallParams params){
        String sessionId = installer.resolveFilePath(params);

        // Recorded only after the installer returns its id, so reportError works only for sessions
        // created through this manager.
        installersBySessionId.put(sessionId, installer);
        return sessionId;
    }
}
