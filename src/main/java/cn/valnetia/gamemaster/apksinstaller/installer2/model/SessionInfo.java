/*
 * Immutable snapshot of one install session: its state, plus the package name and error details
 * when they are known. The nested Builder takes the id and state up front and the other fields
 * optionally. RootlessInstaller builds a new snapshot for every state change instead of changing
 * an old one.
 */
package cn.valnetia.gamemaster.apksinstaller.installer2.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Snapshot of one install session. Sessions sort by their id.
 */
public class SessionInfo implements Comparable<SessionInfo> {

    private final String sessionId;
    private final SessionState state;
    @Nullable
    private final String packageName;
    /**
     * Stays 0 when error was never called on the builder, as in QUEUED or SUCCEEDED snapshots.
     */
    private final int errorCode;
    @Nullable
    private final String errorMessage;

    private SessionInfo(Builder builder) {
        this.sessionId = builder.sessionId;
        this.state = builder.state;
        this.packageName = builder.packageName;
        this.errorCode = builder.errorCode;
        this.errorMessage = builder.errorMessage;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionState getState() {
        return state;
    }

    @Nullable
    public String getPackageName() {
        return packageName;
    }

    /**
     * The package installer's status code of a failed session.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The package installer's message of a failed session, e.g. "INSTALL_FAILED_ABORTED".
     */
    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int compareTo(@NonNull SessionInfo other) {
        // Ids compare as strings, so the order is lexicographic: "10" sorts before "9".
        return sessionId.compareTo(other.sessionId);
    }

    /**
     * Fields left unset stay null or 0 in the built snapshot; build copies them into the final
     * fields.
     */
    public static class Builder {
        private final String sessionId;
        private final SessionState state;
        private String packageName;
        private int errorCode;
        private String errorMessage;

        public Builder(String sessionId, SessionState state) {
            this.sessionId = sessionId;
            this.state = state;
        }

        public Builder packageName(@Nullable String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * The code and message are set together; RootlessInstaller passes a PackageInstaller
         * status here.
         */
        public Builder error(int errorCode, @Nullable String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            return this;
        }

        public SessionInfo build() {
            return new SessionInfo(this);
        }
    }
}
