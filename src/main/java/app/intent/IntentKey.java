/*
 * Key made of a task id, an action, intents and flags. Equality and hashing use only taskId and
 * action, so keys differing only in intents or flags are equal.
 */
package app.intent;

import android.content.Intent;

import java.util.Objects;

public class IntentKey {
    public Intent[] intents;
    public String action;
    public int flags;
    public int taskId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IntentKey)) return false;
        IntentKey intentKey = (IntentKey) o;
        return taskId == intentKey.taskId && Objects.equals(action, intentKey.action);
    }

    @Override
    public int hashCode() {
        return Objects.hash(taskId, action);
    }
}
