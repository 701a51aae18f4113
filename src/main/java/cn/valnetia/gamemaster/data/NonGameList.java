/*
 * Loads package names from the non_games asset once at construction and answers membership checks
 * against them. Each line is trimmed and blank lines are skipped, and lookups are exact,
 * case-sensitive string matches.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * 非游戏名单
 */
public class NonGameList {

    private final Set<String> nonGames;

    public NonGameList(@NonNull Context context) {
        this.nonGames = loadNonGames(context);
    }

    /**
     * On IOException the set is null if opening failed, or holds only the lines read so far; the
     * reader is closed either way.
     */
    private static Set<String> loadNonGames(@NonNull Context context) {
        BufferedReader reader = null;
        Set<String> result = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(FileUtils.openAsset(context, "non_games")), 4096);
            result = new HashSet<>(1024);
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String s = line.trim();
                if (s.length() > 0) {
                    result.add(s);
                }
            }
        } catch (IOException e) {
            DalvolinLog.error("", "", e);
        } finally {
            CommonUtils.closeQuietly(reader);
        }
        return result;
    }

    public boolean isNonGame(@NonNull String pkg) {
        // A null set from a failed load makes every package count as a game.
        return this.nonGames != null && this.nonGames.contains(pkg);
    }
}
