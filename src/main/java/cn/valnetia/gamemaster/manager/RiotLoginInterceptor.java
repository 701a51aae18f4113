package cn.valnetia.gamemaster.manager;

/**
 * The Riot sign-up page: whether the page opened for it is to be turned into Chinese (as the
 * sign-up config asks for the game's region).
 */
public class RiotLoginInterceptor {

    private static final RiotLoginInterceptor INSTANCE = new RiotLoginInterceptor();

    private boolean chineseTurn;

    public static RiotLoginInterceptor getInstance() {
        return INSTANCE;
    }

    public void setLoggedIn(boolean chineseTurn) {
        this.chineseTurn = chineseTurn;
    }
}
