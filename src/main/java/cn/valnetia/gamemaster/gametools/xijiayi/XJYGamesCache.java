/*
 * Keeps the last games result in a static field. refreshGames replaces it when the download
 * reports back, even with null after a failure, and a null entry reads as create time 0.
 */
package cn.valnetia.gamemaster.gametools.xijiayi;

public class XJYGamesCache {

    private static XJYGames cachedGames = null;

    public static long getCachedCreateTime() {
        return cachedGames == null ? 0 : cachedGames.getLastCreateTime();
    }

    private static void setCachedGames(XJYGames games) {
        cachedGames = games;
        XJYHelper.logInfo("games:" + games);
    }

    public static void refreshGames() {
        XJYGamesTask.fetchGames(games -> setCachedGames(games));
    }

}
