package app.intent;

/**
 * One activity in a task of the space, kept in the task's stack until it is removed; a finished
 * one no longer counts as the top.
 */
public class TaskEntry {
    public boolean finished;
}
