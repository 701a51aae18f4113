/*
 * Runs one package file through InstallerManager. install registers this object as a listener,
 * builds the ApkSource for the file, gets a session id from resolveFilePath and starts the session
 * with reportError. Updates are matched against that one id. Only SUCCEEDED or FAILED end the
 * wait: they unregister this object and are passed to its own InstallListener, while QUEUED and
 * INSTALLING are ignored.
 */
package cn.valnetia.gamemaster.apksinstaller.model;

import android.app.Application;

import androidx.annotation.NonNull;

import app.installer.ApkSourceBuilder;
import cn.valnetia.gamemaster.apksinstaller.installer2.impl.InstallerManager;
import cn.valnetia.gamemaster.apksinstaller.installer2.model.InstallParams;
import cn.valnetia.gamemaster.apksinstaller.installer2.model.SessionInfo;
import cn.valnetia.gamemaster.apksinstaller.installer2.model.SessionState;

import java.io.File;

/**
 * Installs one package file (.apk, or a split package .apks) through InstallerManager and tells
 * its listener how the session ended.
 */
public class InstallerViewModel implements app.installer.InstallListener {

    private final Application application;
    private final InstallListener listener;
    private final InstallerManager installerManager;
    private String sessionId;

    public InstallerViewModel(@NonNull Application application, @NonNull InstallListener listener) {
        this.application = application;
        this.listener = listener;
        this.installerManager = InstallerManager.getInstance(application);
    }

    public void install(@NonNull File file) {
        // Registered before the session starts, so no update for it can be missed.
        installerManager.addListener(this);
        // A second install call replaces sessionId, after which updates of the earlier session are
        // ignored.
        sessionId = installerManager.resolveFilePath(new InstallParams(new ApkSourceBuilder(application).setFile(file).build()));
        installerManager.reportError(sessionId);
    }

    @Override
    public void onInstallFinished(SessionInfo sessionInfo) {
        // sessionId is null until install runs, and updates of other sessions are skipped.
        if (sessionId == null || !sessionId.equals(sessionInfo.getSessionId())) {
            return;
        }
        if (sessionInfo.getState() == SessionState.SUCCEEDED) {
            installerManager.removeListener(this);
            listener.onSuccess();
        } else if (sessionInfo.getState() == SessionState.FAILED) {
            installerManager.removeListener(this);
            listener.onFailure(sessionInfo.getErrorCode(), sessionInfo.getErrorMessage());
        }
    }

    public interface InstallListener {
        void onSuccess();

        void onFailure(int code, String info);
    }
}
