package cn.valnetia.gamemaster.ui.snackbarutils;

/**
 * One queued top snackbar of the home page. SnackbarManager orders the queue by priority (lower
 * numbers first) and calls display when the snackbar's turn comes, or display(true) when its
 * type is cancelled while it is on screen.
 */
public abstract class Snackbar {

    /**
     * Priority and type of a snackbar; SnackbarManager.containsType and cancelType match on it.
     */
    public @interface Priority {
    }

    @Priority
    private final int priority;

    public Snackbar(@Priority int priority) {
        this.priority = priority;
    }

    @Priority
    public int getPriority() {
        return priority;
    }

    public void display(boolean isFirst) {
        onShow(isFirst);
    }

    /**
     * @param isFirst true when the snackbar is being cancelled and should only hide its bar
     */
    public abstract void onShow(boolean isFirst);
}
