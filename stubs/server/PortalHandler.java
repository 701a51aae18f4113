/*
 * Stands in for the app's portal config server (AppContextHelper.getConfig().serverAddress): the game lists and
 * details from data/games.json, and every other config from data/portal/<url part>.json (sundry, eip, ab_test,
 * accel_configs/general, popup_windows, messages, h5Common, versions, ...), and the files of data/files. Each reply carries an ETag and answers
 * If-None-Match with 304. Bodies are gzipped where the client's loader unzips them (isGZipCompress); the portal
 * encryption is hidden in the app (ConfigDownloader.Decryptor), so bodies are served unencrypted.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ReplacementServer.Call;

final class PortalHandler {

    /** The url parts whose loaders unzip the body. */
    private static final Pattern GZIP_PARTS = Pattern.compile("^(configs/sundry|configs/eip|accel_configs/general"
            + "|game_detail_info/.+|games/.+/accel_config|jcc/onlineSeasons|versions|game_devices|plugin_configs)$");

    private static final Pattern GAME_PART = Pattern.compile("^(?:game_detail_info/([^/]+)|games/([^/]+)/accel_config)$");

    private PortalHandler() {
    }

    static boolean handle(Call call, String part) throws IOException {
        boolean gzip = GZIP_PARTS.matcher(part).matches();
        JsonElement reply;
        Matcher game = GAME_PART.matcher(part);
        if (part.equals("games/updateLists")) {
            reply = games("display", false);
        } else if (part.equals("games")) {
            JsonObject hot = new JsonObject();
            hot.add("gameList", games("hot", "true".equals(call.query("only_recommend"))));
            reply = hot;
        } else if (game.matches()) {
            reply = null;
            String gameId = game.group(1) != null ? game.group(1) : game.group(2);
            for (JsonElement item : ReplacementServer.dataObject("games.json").getAsJsonArray("games")) {
                if (gameId.equals(item.getAsJsonObject().get("gameId").getAsString())) {
                    reply = item.getAsJsonObject().get(game.group(1) != null ? "detail" : "accelConfig");
                }
            }
        } else if (part.startsWith("h5Common/")) {
            JsonObject groups = ReplacementServer.dataObject("portal/h5Common.json");
            String group = part.substring("h5Common/".length());
            reply = groups.has(group) ? groups.get(group) : groups.get("default");
        } else {
            String text = ReplacementServer.dataText("portal/" + part + ".json");
            if (text == null) {
                return false;
            }
            call.replyConfig(text.getBytes(StandardCharsets.UTF_8), gzip);
            return true;
        }
        if (reply == null) {
            return false;
        }
        call.replyConfig(reply.toString().getBytes(StandardCharsets.UTF_8), gzip);
        return true;
    }

    /** A download (the app's upgrade package) from data/files; names with a path are refused. */
    static boolean serveFile(Call call, String name) throws IOException {
        java.io.File file = new java.io.File(new java.io.File(ReplacementServer.dataFiles, "files"), name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            return false;
        }
        call.replyBytes(200, java.nio.file.Files.readAllBytes(file.toPath()), "application/vnd.android.package-archive");
        return true;
    }

    /** One view (display, hot) of each game in data/games.json, or of the recommended ones only. */
    private static JsonArray games(String view, boolean recommendedOnly) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement item : ReplacementServer.dataObject("games.json").getAsJsonArray("games")) {
            JsonObject game = item.getAsJsonObject();
            if (!recommendedOnly || game.get("recommend").getAsBoolean()) {
                list.add(game.get(view));
            }
        }
        return list;
    }
}
