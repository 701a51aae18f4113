/*
 * Downloads the recommended-games list, parses it into HotGame entries, drops repeats by gameUid
 * and broadcasts the result through HotGameObservable. fetch starts the download, and the base
 * GameListDownloader then calls onDataDownloaded, which streams the JSON through HotGameListParser
 * and reads only the gameList array of the top-level object. Parse failures are logged and become
 * a null list, which removeDuplicateGames turns into an empty list. Observers therefore always
 * receive a non-null list, possibly empty, even when no response arrived.
 */
package cn.valnetia.gamemaster.portal;

import android.content.Context;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.portal.data.HotGame;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.data.GameListDownloader;
import com.dalvolin.common.utils.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import helper.AppContextHelper;

/**
 * 热门游戏信息下载器
 */
public class HotGamesDownloader extends GameListDownloader {

    private static final String TAG = "DalvolinData";
    public static final String DOWNLOADER_NAME = "PortalHotGamesDownloader";

    protected HotGamesDownloader(final ConfigDownloader.DownloadRequest request) {
        super(request, 16, null);
    }

    public static class HotGameListParser {

        private HotGameListParser() {
        }

        /**
         * 从输入流的 JSON 对象中解析 gameList 字段，未找到时返回 null
         */
        @Nullable
        public static List<HotGame> parseGameList(InputStream inputStream, int sizeHint) throws IOException {
            // The bytes are read as UTF-8 and the top-level value must be a JSON object.
            JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            try {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    // Returns at the first gameList key and skips every other value whole. If no
                    // such key exists the method returns null rather than an empty list.
                    if ("gameList".equals(name)) {
                        return readGameList(jsonReader, sizeHint);
                    }
                    jsonReader.skipValue();
                }
                return null;
            } catch (RuntimeException e) {
                DalvolinLog.error("", "", e);
                throw new IOException(e);
            } finally {
                CommonUtils.close(jsonReader);
            }

        }

        @NonNull
        private static List<HotGame> readGameList(@NonNull JsonReader jsonReader, int sizeHint) throws IOException {
            List<HotGame> ret = new ArrayList<>(sizeHint);
            jsonReader.beginArray();
            // gid counts only games that parsed to non-null, so ids stay consecutive. For example,
            // if the second element yields null, the third element gets id 1.
            int gid = 0;
            HotGame game;
            while (jsonReader.hasNext()) {
                game = HotGame.HotGameJsonParser.parseGame(jsonReader, gid);
                if (game != null) {
                    gid += 1;
                    ret.add(game);
                }
            }
            jsonReader.endArray();
            return ret;
        }
    }

    private static List<HotGame> parseHotGames(byte[] binJson, int sizeHint) {
        // Input of two bytes or fewer, such as "{}", cannot hold a game list and is rejected
        // before parsing.
        if (binJson == null || binJson.length <= 2) {
            return null;
        }
        List<HotGame> hotGameList = null;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(binJson);
        try {
            hotGameList = HotGameListParser.parseGameList(inputStream, sizeHint);
        } catch (IOException ioe) {
            DalvolinLog.error("", "", ioe);
        } finally {
            CommonUtils.close(inputStream);
        }
        if (hotGameList == null) {
            DalvolinLog.warn(TAG, String.format("[%s] - Parse Subscribe game list fail", DOWNLOADER_NAME));
        } else {
            DalvolinLog.debug(TAG, String.format("[%s] - Parse %d games from JSON", DOWNLOADER_NAME, hotGameList.size()));
        }
        return hotGameList;

    }

    protected static List<HotGame> parseHotGamesFromResponse(ConfigResponse configResponse, int sizeHint) {
        if (configResponse == null || configResponse.getData() == null) {
            return null;
        }
        return parseHotGames(configResponse.getData(), sizeHint);
    }

    /**
     * 去掉重复的游戏
     *
     * @param hotGames 热门游戏List
     * @return List 更新后的去重好的热门游戏列表
     */
    @NonNull
    public static List<HotGame> removeDuplicateGames(List<HotGame> hotGames) {
        if (hotGames == null) {
            return new ArrayList<>();
        }
        // Works on a copy, so the caller's list is left unchanged.
        List<HotGame> aim = new ArrayList<>(hotGames);
        for (Iterator<HotGame> it = aim.iterator(); it.hasNext(); ) {
            AccelGame g1 = it.next();
            // Only entries before g1's position are compared, so the first occurrence of each
            // gameUid is kept and later ones are removed. For example, uids [a, b, a] become [a,
            // b]. The cost grows with the square of the list size.
            int indexOf = aim.indexOf(g1);
            for (int i = 0; i < indexOf; ++i) {
                AccelGame g2 = aim.get(i);
                if (StringUtils2.isEqual(g2.gameUid, g1.gameUid)) {
                    it.remove();
                    break;
                }
            }
        }
        return aim;
    }

    public static HotGamesDownloader fetch(Context context) {
        final ConfigDownloader.DownloadRequest request = AppContextHelper.createDownloadRequest(context);
        HotGamesDownloader ret = new HotGamesDownloader(request);
        ret.execute(null, true);
        return ret;
    }

    @Override
    protected @NonNull
    String getId() {
        return "hot_game";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        // Asks the server for recommended games only.
        return "games?only_recommend=true";
    }

    @Override
    protected void onDataDownloaded(ConfigResponse configResponse) {
        List<HotGame> hotGames = null;
        if (configResponse != null) {
            hotGames = parseHotGamesFromResponse(configResponse, maxGameCount);
        }
        // Runs even when the response was null, which maps a missing list to an empty one before
        // observers are notified.
        hotGames = removeDuplicateGames(hotGames);
        HotGameObservable.getInstance().notifyHotGamesDownloaded(hotGames);
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }
}
