package cn.valnetia.gamemaster.apksinstaller.installer2.model;

/**
 * Steps of an install session, in order; a session ends SUCCEEDED or FAILED.
 */
public enum SessionState {
    CREATED,
    QUEUED,
    INSTALLING,
    SUCCEEDED,
    FAILED
}
