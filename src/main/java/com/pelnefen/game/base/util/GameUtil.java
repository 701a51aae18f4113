/*
 * Caches game details, ad settings, a whitelist, a third-party user record, lock-screen games and
 * per-user played and favorite game lists as JSON text in files, and reads them back with Gson.
 * Each reader builds a path from a key constant and fetches the text through the inherited file
 * helpers or FileUtil. It returns null when the text is empty or Gson rejects it, so callers
 * handle null rather than exceptions. Per-user lists live in a folder named after the user id
 * under the Leto cache root. saveGameRecord and removeGame read a list through loadGameList, edit
 * it, and write the whole list back through saveGameList.
 */
package com.pelnefen.game.base.util;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.LockScreenGameResultBean;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.bean.WhiteListBean;
import com.pelnefen.game.base.login.LoginManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Keep
public class GameUtil extends LetoFileUtil {
    /**
     * Selects the per-user list file for loadGameList, saveGameList, saveGameRecord and
     * removeGame: 1 maps to USER_GAME_LATEST_PLAY and 2 to USER_GAME_FAVORIT, and loadGameList
     * returns null for any other value.
     */
    public static final int USER_GAME_TYPE_PLAY = 1;
    public static final int USER_GAME_TYPE_FAVORITE = 2;

    /**
     * Names of the two list files inside a user's folder; changing either string leaves lists
     * already saved under the old name unread.
     */
    public static final String USER_GAME_LATEST_PLAY = "USER_GAME_LATEST_PLAY";
    public static final String USER_GAME_FAVORIT = "USER_GAME_FAVORIT";
    public static final String GAME_USER_INFO = "GAME_USER_INFO";
    public static final String THIRD_USER_INFO = "THIRD_USER_INFO";
    /**
     * Prefix for per-game detail files. The file name appends an underscore and the game id, so id
     * 123 gives DEFAULT_GAME_DETAIL_123 inside the game info cache dir.
     */
    public static final String DEFAULT_GAME_DETAIL = "DEFAULT_GAME_DETAIL";//游戏详情存储
    public static final String LOCK_SCREEN_LIST = "LOCK_SCREEN_LIST";
    public static final String WHITE_LIST = "WHITE_LIST";
    public static final String MORE_GAME_LIST = "MORE_MINI_GAME_LIST";
    public static final String SPLASH_AD = "SPLASH_AD";
    public static final String AD_BANNER = "AD_BANNER";
    public static final String AD_VIDEO = "AD_VIDEO";
    public static final String AD_VIDEO_DEFAULT = "AD_VIDEO_DEFAULT";

    //关键字缓存
    /**搜索关键字词库,可复数*/
    public static final String SEARCH_WORDS = "SEARCH_WORDS";
    /**搜索历史记录*/
    public static final String SEARCH_HISTORY = "SEARCH_HISTORY";

    /**
     * Returns null when the id is empty, when the file is missing or empty, or when the JSON does
     * not parse. The name built here must match the one saveGameDetail builds from
     * gameModel.getId().
     */
    public static GameModel getGameDetail(Context context, String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return null;
        }
        File gameInfoCacheDir = getGameInfoCacheDir(context);
        File gameDetailFile = new File(gameInfoCacheDir, DEFAULT_GAME_DETAIL + "_" + gameId);
        String json = loadStringFromFile(context, gameDetailFile);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            GameModel gameModel = new Gson().fromJson(json, new TypeToken<GameModel>() {
            }.getType());
            return gameModel;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serializes the whole model into its detail file, keyed by getId(); a null model is ignored.
     */
    public static void saveGameDetail(Context context, GameModel gameModel) {
        if (gameModel == null) {
            return;
        }
        File gameInfoCacheDir = getGameInfoCacheDir(context);
        File file = new File(gameInfoCacheDir, DEFAULT_GAME_DETAIL + "_" + gameModel.getId());
        String json = new Gson().toJson(gameModel);
        saveJson(json, file);
    }

    /**
     * The caller supplies the Gson Type, so a generic target such as a List needs a TypeToken
     * type. The result is returned as T without a checked cast, so a type mismatch surfaces only
     * where the caller uses the value.
     */
    public static <T> T loadType(Context context, String fileName, Type type) {
        String userJson = loadStringFromFile(context, fileName);
        if (TextUtils.isEmpty(userJson)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(userJson, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same as loadType, but reads through loadStringForCurrentUser, so one fileName can hold
     * different data for each user.
     */
    public static <T> T loadTypeForCurrentUser(Context context, String fileName, Type type) {
        String userJson = loadStringForCurrentUser(context, fileName);
        if (TextUtils.isEmpty(userJson)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(userJson, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Missing, empty and non-numeric content all yield 0, because Integer.parseInt throws
     * NumberFormatException for null as well as for text like "12a". A stored 0 cannot be told
     * apart from no value.
     */
    public static int loadInt(Context context, String fileName) {
        String data = loadStringFromFile(context, fileName);
        int value = 0;
        try {
            value = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            value = 0;
        }
        return value;
    }

    public static int loadIntForCurrentUser(Context context, String fileName) {
        String data = loadStringForCurrentUser(context, fileName);
        int value = 0;
        try {
            value = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            value = 0;
        }
        return value;
    }

    /**
     * Empty content returns defValue before any parsing. Unparsable content such as "abc" also
     * falls back to defValue.
     */
    public static int loadIntForCurrentUser(Context context, String fileName, int defValue) {
        String data = loadStringForCurrentUser(context, fileName);
        if (TextUtils.isEmpty(data)) {
            return defValue;
        }
        int value = defValue;
        try {
            value = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            value = defValue;
        }
        return value;
    }

    /**
     * Absent or unparsable content leaves value at 0, because the empty catch keeps the initial
     * value.
     */
    public static long loadLongForCurrentUser(Context context, String fileName) {
        String data = loadStringForCurrentUser(context, fileName);
        long value = 0;
        try {
            value = Long.parseLong(data);
        } catch (NumberFormatException e) {

        }
        return value;
    }

    /**
     * Follows the same fallback rule as the int overload; the empty catch keeps defValue.
     */
    public static long loadLongForCurrentUser(Context context, String fileName, long defValue) {
        String data = loadStringForCurrentUser(context, fileName);
        if (TextUtils.isEmpty(data)) {
            return defValue;
        }
        long value = defValue;
        try {
            value = Long.parseLong(data);
        } catch (NumberFormatException e) {

        }
        return value;
    }

    /**
     * Parses the WHITE_LIST text as one WhiteListBean, or returns null when it is absent or
     * malformed.
     */
    public static WhiteListBean loadWhiteList(Context pContext) {
        String json = loadStringFromFile(pContext, WHITE_LIST);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            WhiteListBean arrayList = new Gson().fromJson(json,
                    new TypeToken<WhiteListBean>() {
                    }.getType());
            return arrayList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The splash, banner, video and default ad loaders share one pattern: each reads its own key
     * file and parses a single MgcAdBean, returning null on empty or malformed text.
     */
    public static MgcAdBean loadSplashAdView(Context pContext) {
        String json = loadStringFromFile(pContext, SPLASH_AD);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            MgcAdBean arrayList = new Gson().fromJson(json,
                    new TypeToken<MgcAdBean>() {
                    }.getType());
            return arrayList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static MgcAdBean loadBannerAdView(Context pContext) {
        String json = loadStringFromFile(pContext, AD_BANNER);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            MgcAdBean arrayList = new Gson().fromJson(json,
                    new TypeToken<MgcAdBean>() {
                    }.getType());
            return arrayList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static MgcAdBean loadVideoAdView(Context pContext) {
        String json = loadStringFromFile(pContext, AD_VIDEO);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            MgcAdBean arrayList = new Gson().fromJson(json,
                    new TypeToken<MgcAdBean>() {
                    }.getType());
            return arrayList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static MgcAdBean loadDefaultAd(Context pContext) {
        String json = loadStringFromFile(pContext, AD_VIDEO_DEFAULT);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            MgcAdBean arrayList = new Gson().fromJson(json,
                    new TypeToken<MgcAdBean>() {
                    }.getType());
            return arrayList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the user's folder under the app's internal files dir, creating it and any parents if
     * absent. A failed mkdirs is not reported, so the returned File may not exist. The game list
     * methods use getLetoCacheDir as their root instead.
     */
    public static File getUserDir(Context context, String userId) {
        File cacheRoot = new File(context.getFilesDir(), userId);
        if (!cacheRoot.exists() || !cacheRoot.isDirectory()) {
            cacheRoot.mkdirs();
        }
        return cacheRoot;
    }

    /**
     * Returns null when the cache root is unavailable, the user folder did not exist yet, type is
     * neither constant, or the file is empty or unparsable. For example, type 2 reads
     * cacheRoot/userId/USER_GAME_FAVORIT.
     */
    public static List<GameModel> loadGameList(Context pContext, String userId, int type) {

        File cacheRoot = getLetoCacheDir(pContext);
        if (cacheRoot == null) {
            return null;
        }
        File userRoot = new File(cacheRoot, userId);
        // A folder created just now cannot hold a list yet, so returning null right after mkdirs
        // skips a read that would find nothing.
        if (!(userRoot.exists() && userRoot.isDirectory())) {
            userRoot.mkdirs();
            return null;
        }

        File file = null;
        if (type == USER_GAME_TYPE_PLAY) {
            file = new File(userRoot, USER_GAME_LATEST_PLAY);
        } else if (type == USER_GAME_TYPE_FAVORITE) {
            file = new File(userRoot, USER_GAME_FAVORIT);
        } else {
            return null;
        }
        String json = FileUtil.readContent(file);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson builds an ArrayList by default for a List type, which the assignment to
            // ArrayList relies on.
            ArrayList<GameModel> arrayList = new Gson().fromJson(json,
                    new TypeToken<List<GameModel>>() {
                    }.getType());
            return arrayList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The caller builds the JSON text; this only picks the file from type and writes it. A failed
     * write is logged, not thrown.
     */
    public static void saveGameList(Context pContext, String userId, int type, String json) {

        File cacheRoot = getLetoCacheDir(pContext);
        if (cacheRoot == null) {
            return;
        }
        File userRoot = new File(cacheRoot, userId);
        if (!userRoot.exists() || !userRoot.isDirectory()) {
            userRoot.mkdirs();
        }
        File file = null;
        if (type == USER_GAME_TYPE_PLAY) {
            file = new File(userRoot, USER_GAME_LATEST_PLAY);
        } else if (type == USER_GAME_TYPE_FAVORITE) {
            file = new File(userRoot, USER_GAME_FAVORIT);
        }

        Boolean success = FileUtil.write(file, json, "utf-8", false);
        if (!success) {
            LetoTrace.d("Page", "save game list fail." + " user= " + userId + "----type = " + type);
        }
    }

    /**
     * Moves gameModel to the front of the user's list of this type, drops any earlier entry with
     * the same id, and keeps at most 50 entries. For example, [7,3,9] plus game 3 gives [3,7,9],
     * and a 51st distinct game pushes out the last, oldest entry. Any exception is caught and
     * printed, so the call never throws.
     */
    public static void saveGameRecord(Context pContext, String userId, int type, GameModel gameModel) {
        if (gameModel == null) {
            return;
        }
        try {
            List<GameModel> gameModels = loadGameList(pContext, userId, type);
            // A null list covers a missing file, a missing folder and bad JSON alike. Each case
            // starts a new one-element list, which replaces whatever text the file held.
            if (gameModels == null || gameModels.size() == 0) {
                List<GameModel> gameModels1 = new ArrayList<>();
                gameModels1.add(gameModel);
                saveGameList(pContext, userId, type, new Gson().toJson(gameModels1));
                return;
            }
            int index = -1;
            for (int i = 0; i < gameModels.size(); i++) {
                GameModel gm = gameModels.get(i);
                if (gm.getId() == gameModel.getId()) {
                    index = i;
                    break;
                }
            }
            // Skips removal when the loop found no match and index is still -1.
            if (index != -1 && index < gameModels.size()) {
                gameModels.remove(index);
            }
            // Inserting at 0 happens after the removal, so the list never holds the same id twice
            // from this path.
            gameModels.add(0, gameModel);
            // subList is a view of the first 50 entries; it is only serialized here and not kept.
            List<GameModel> currList = gameModels.size() > 50 ? gameModels.subList(0, 50) : gameModels;
            saveGameList(pContext, userId, type, new Gson().toJson(currList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the more-games, splash, banner, video and user-info files under the cache root, the
     * whole game info cache dir, and the current user's two list files. THIRD_USER_INFO,
     * LOCK_SCREEN_LIST and the user folder itself are not deleted here.
     */
    public static void clearAllFiles(Context context) {
        File cacheRoot = getLetoCacheDir(context);
        if (cacheRoot == null) {
            return;
        }
        File moreGames = new File(cacheRoot, GameUtil.MORE_GAME_LIST);
        FileUtil.deleteFile(moreGames.getPath());

        File splashAd = new File(cacheRoot, GameUtil.SPLASH_AD);
        FileUtil.deleteFile(splashAd.getPath());

        File bannerAd = new File(cacheRoot, GameUtil.AD_BANNER);
        FileUtil.deleteFile(bannerAd.getPath());

        File videoAd = new File(cacheRoot, GameUtil.AD_VIDEO);
        FileUtil.deleteFile(videoAd.getPath());

        File gameUserInfo = new File(cacheRoot, GameUtil.GAME_USER_INFO);
        FileUtil.deleteFile(gameUserInfo.getPath());

        File gameInfoCacheDir = GameUtil.getGameInfoCacheDir(context);
        FileUtil.deleteFile(gameInfoCacheDir.getPath());


        // The user id is read at call time, so lists stored under other user ids stay on disk.
        String userId = LoginManager.getUserId(context);
        File userRoot = new File(cacheRoot, userId);

        File userLatestPlay = new File(userRoot, USER_GAME_LATEST_PLAY);
        FileUtil.deleteFile(userLatestPlay.getPath());

        File userFavorite = new File(userRoot, USER_GAME_FAVORIT);
        FileUtil.deleteFile(userFavorite.getPath());
    }

    /**
     * A null context yields null; otherwise returns the favorites of the user that LoginManager
     * reports now.
     */
    public static List<GameModel> getFavorites(Context ctx) {
        if (ctx == null) {
            return null;
        }
        return loadGameList(ctx, LoginManager.getUserId(ctx), USER_GAME_TYPE_FAVORITE);
    }

    /**
     * A null context yields null; otherwise returns the played list of the current user, newest
     * first as saveGameRecord orders it.
     */
    public static List<GameModel> getRecentApps(Context ctx) {
        if (ctx == null) {
            return null;
        }
        return loadGameList(ctx, LoginManager.getUserId(ctx), USER_GAME_TYPE_PLAY);
    }

    /**
     * Removes the first entry whose id, turned into a string, matches gameId ignoring case, and
     * rewrites the file only when something was removed. For example, gameId "42" matches a model
     * whose getId() prints as 42. An empty id, a missing list or no match leaves the file
     * untouched.
     */
    public static void removeGame(Context pContext, int type, String gameId) {
        try {
            if (TextUtils.isEmpty(gameId)) {
                return;
            }
            String userId = LoginManager.getUserId(pContext);
            List<GameModel> gameModels = loadGameList(pContext, userId, type);
            if (gameModels == null || gameModels.size() == 0) {
                return;
            }
            int index = -1;
            for (int i = 0; i < gameModels.size(); i++) {
                GameModel gm = gameModels.get(i);
                if (gameId.equalsIgnoreCase(String.valueOf(gm.getId()))) {
                    index = i;
                    break;
                }
            }
            if (index != -1 && index < gameModels.size()) {
                gameModels.remove(index);
                saveGameList(pContext, userId, type, new Gson().toJson(gameModels));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the stored record when its guid matches ignoring case and only replaces the nickname.
     * A different guid or no stored record starts a fresh ThirdUser. guid must be non-null,
     * because equalsIgnoreCase is called on it.
     */
    public static void setThirdUserInfo(Context ctx, String guid, String nickName) {
        ThirdUser user = getThirdUserInfo(ctx);
        if (user == null || !guid.equalsIgnoreCase(user.getGuid())) {
            user = new ThirdUser(guid, nickName);
        }
        user.setNickname(nickName);
        setThirdUserInfo(ctx, user);
    }

    /**
     * Serializes the whole record and writes it to THIRD_USER_INFO in the cache root, where
     * getThirdUserInfo reads it.
     */
    public static void setThirdUserInfo(Context ctx, ThirdUser userInfo) {
        String json = new Gson().toJson(userInfo);
        File cacheRoot = LetoFileUtil.getLetoCacheDir(ctx);
        FileUtil.write(new File(cacheRoot, THIRD_USER_INFO), json, "utf-8");
    }

    /**
     * Returns null when the file is missing, empty or unparsable, which setThirdUserInfo treats as
     * having no stored user.
     */
    public static ThirdUser getThirdUserInfo(Context ctx) {
        File cacheRoot = LetoFileUtil.getLetoCacheDir(ctx);
        String data = FileUtil.readContent(new File(cacheRoot, THIRD_USER_INFO));
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            ThirdUser user = new Gson().fromJson(data, new TypeToken<ThirdUser>() {
            }.getType());
            return user;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing file is a no-op, and any Throwable raised while deleting is swallowed.
     */
    public static void deleteThirdUserInfo(Context ctx) {
        File cacheRoot = LetoFileUtil.getLetoCacheDir(ctx);
        File file = new File(cacheRoot, THIRD_USER_INFO);
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Parses the LOCK_SCREEN_LIST file in the cache root as a list, or returns null when it is
     * empty or malformed.
     */
    public static List<LockScreenGameResultBean> getLockScreenGame(Context context){
        File cacheRoot = LetoFileUtil.getLetoCacheDir(context);
        String data = FileUtil.readContent(new File(cacheRoot, LOCK_SCREEN_LIST));
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            List<LockScreenGameResultBean> lockScreenGameResultBeanList = new Gson().fromJson(data, new TypeToken<List<LockScreenGameResultBean>>() {
            }.getType());
            return lockScreenGameResultBeanList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
}
