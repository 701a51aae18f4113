/*
 * Host contract: resolving a file path from InstallParams, reporting error text, registering and
 * removing InstallListener instances, and listing session tasks.
 */
package app.installer;

import cn.valnetia.gamemaster.apksinstaller.installer2.model.InstallParams;
import cn.valnetia.gamemaster.apksinstaller.installer2.model.SessionInfo;

import java.util.List;

public interface InstallerHost {
    String resolveFilePath(InstallParams installParams);

    void reportError(String error);

    void addListener(InstallListener listener);

    void removeListener(InstallListener listener);

    List<SessionInfo> getTasks();
}
