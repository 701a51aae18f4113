/*
 * Callback receiving an install session's SessionInfo once it finishes.
 */
package app.installer;

import cn.valnetia.gamemaster.apksinstaller.installer2.model.SessionInfo;

public interface InstallListener {
    void onInstallFinished(SessionInfo sessionInfo);
}
