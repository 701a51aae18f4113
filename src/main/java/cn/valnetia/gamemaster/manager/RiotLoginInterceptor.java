package cn.valnetia.gamemaster.manager;

/**
 * State of the Riot sign-up page opened through the acceleration proxy: whether the config asks
 * for the page to be turned to Chinese (set by RiotSignUpHelper before it opens the page).
 */
public class RiotLoginInterceptor {

    private static final RiotLoginInterceptor INSTANCE = new RiotLoginInterceptor();

    private volatile boolean loggedIn;

    public static RiotLoginInterceptor getInstance() {
        return INSTANCE;
    }

    private RiotLoginInterceptor() {
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
