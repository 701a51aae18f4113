package cn.valnetia.gamemaster.ui.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.NewUserTaskRecords;
import cn.valnetia.gamemaster.debugger.DebugFlags;

/**
 * Follows the new-user task of a logged-in new user: each state the task dialogs report is kept
 * in the user's task record (and handed to the listener, when there is one).
 */
public class NewUserTaskChecker {

    /** Told each state the task reaches. */
    public interface Listener {
        void onStateChanged(@NonNull NewUserTaskRecords.NewUserTaskState state);
    }

    @NonNull
    private final NewUserTaskRecords.UserTaskRecord record;
    @Nullable
    private final Listener listener;

    private NewUserTaskChecker(@NonNull NewUserTaskRecords.UserTaskRecord record, @Nullable Listener listener) {
        this.record = record;
        this.listener = listener;
    }

    /**
     * A checker for the user, or null when the task does not apply: not logged in, not a new
     * user, or no task record.
     */
    @Nullable
    public static NewUserTaskChecker create(boolean loggedIn, boolean newUser, @Nullable String abTestGroup,
                                            @Nullable NewUserTaskRecords.UserTaskRecord record,
                                            @Nullable Listener listener) {
        DebugFlags.log("DalvolinUser", String.format("NewTask : logged in = %s, new user = %s, group = %s",
                loggedIn, newUser, abTestGroup));
        if (!loggedIn || !newUser || record == null) {
            return null;
        }
        return new NewUserTaskChecker(record, listener);
    }

    public void onStateChanged(@NonNull NewUserTaskRecords.NewUserTaskState state) {
        record.setState(state);
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }
}
