package com.pelnefen.game.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.login.LoginManager;

import java.io.File;

/**
 * Files of the mini-game SDK under the app's files folder: the cache root, the game-info folder,
 * per-user files, and the signed-in user's record.
 */
public class LetoFileUtil {

    private static final String USER_INFO = "GAME_USER_INFO";

    public static File getLetoCacheDir(Context context) {
        File dir = new File(context.getFilesDir(), "leto");
        dir.mkdirs();
        return dir;
    }

    public static File getGameInfoCacheDir(Context context) {
        File dir = new File(getLetoCacheDir(context), "gameinfo");
        dir.mkdirs();
        return dir;
    }

    /** Text of a file under the cache root; null when absent. */
    public static String loadStringFromFile(Context context, String fileName) {
        return FileUtil.readContent(new File(getLetoCacheDir(context), fileName));
    }

    public static String loadStringFromFile(Context context, File file) {
        return FileUtil.readContent(file);
    }

    /** Text of a file in the current user's folder under the cache root; null when absent. */
    public static String loadStringForCurrentUser(Context context, String fileName) {
        File userDir = new File(getLetoCacheDir(context), LoginManager.getUserId(context));
        return FileUtil.readContent(new File(userDir, fileName));
    }

    /** Writes a number to a file in the current user's folder (read back by GameUtil.loadLongForCurrentUser). */
    public static void saveLongForCurrentUser(Context context, long value, String fileName) {
        File userDir = new File(getLetoCacheDir(context), LoginManager.getUserId(context));
        FileUtil.write(new File(userDir, fileName), String.valueOf(value), "utf-8");
    }

    public static void saveJson(String json, File file) {
        FileUtil.write(file, json, "utf-8");
    }

    /** Writes the text to a file under the cache root. */
    public static void saveJson(Context context, String json, String fileName) {
        saveJson(json, new File(getLetoCacheDir(context), fileName));
    }

    public static LoginResultBean loadUserInfo(Context context) {
        String json = loadStringFromFile(context, USER_INFO);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, LoginResultBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static void saveUserInfo(Context context, LoginResultBean info) {
        saveJson(new Gson().toJson(info), new File(getLetoCacheDir(context), USER_INFO));
    }
}
