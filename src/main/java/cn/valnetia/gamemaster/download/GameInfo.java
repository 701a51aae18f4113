/*
 * Describes a game through its names, package name, unique id, bit flag and icon URL. It also
 * groups the state enums used around it: an internal download and install state, the status shown
 * to users, and separate state sets for recovery and update flows.
 */
package cn.valnetia.gamemaster.download;

public interface GameInfo {

    //内部状态
    enum GameDownloadState {
        NONE,
        DOWNLOAD,
        DOWNLOADING,
        DOWNLOAD_PAUSE,
        UPDATE,
        UPDATE_PAUSE,
        UPDATING,
        DOWNLOAD_VERIFYING,
        UPDATE_VERIFYING,
        UNZIPPING,
        INSTALL,
        IN_INSTALL,
        INSTALLED
    }

    //对外表现
    enum GameStatus {
        /**
         * GameAddListener posts a GameStatus ordinal as a message value, so reordering these
         * constants changes the numbers that receivers get.
         */
        DOWNLOAD,
        INSTALL,
        INSTALLED,
        ADD,
        ADDED,
        UPDATE,
        DOWNLOAD_PAUSE,
        UPDATE_PAUSE,
        DOWNLOADING,
        UPDATING,
        WAITTINGDOWNLOAD,
        WAITTINGUPDATE,
        DOWNLOAD_VERIFYING,
        UPDATE_VERIFYING,
        UNZIPING
    }

    enum RecoverState {
        NONE,
        DOWNLOAD,
        WAIT_DOWNLOAD,
        DOWNLOADING,
        DOWNLOAD_PAUSE,
        DOWNLOAD_VERIFYING,
        UNZIPPING,
        COPY,
        CHINESIZATION_DONE,
        RECOVERING,
        RECOVERING_VERIFYING,
        RECOVERING_UNZIPPING,
        RECOVERING_COPY
    }

    enum UpdateState {
        NONEED,
        UPDATE_REAL,
        WAITING_UPDATE,
        UPDATING,
        UPDATE_PAUSE,
        UPDATE_VERIFYING,
        UNZIPPING,
        COPYING,
        UPDATE_DONE
    }

    String getGameName();

    String getAppLabel();

    String getAppLabelCn();

    String getAppLabelEn();

    String getPackageName();

    int getBitFlag();

    String getUniqueId();

    String getAppIconUrl();
}
