/*
 * Stands in for the mini-game server (SdkApi, under "<base URL>/mgc/"): the game centre's tabs, pages and
 * rank lists, game details, search and recommendations from data/minigame.json, the game pages themselves from data/minigame/
 * ("/mgc/play/<file>"; "/mgc/play/<folder>.zip" zips a packaged game's folder, or the games' runtime framework), the weekly-challenge and training lists, the challenge coupons, pools and awards, the ladder
 * season, ranks and awards, the games' reward tasks and each account's task states, SMS sign-in to a mini-game account, the coin system (config, balance, coins earned
 * while playing, kept in the state by the account's mobile), the withdraw amounts and banks (a withdrawal is always refused) and the statistics reports. Replies have the
 * shape the SDK reads: {"code":200,"msg":"ok","data":...}; a request's own values come as the "data" JSON,
 * in the query (GET) or the form body (POST), or as plain query parameters.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class MiniGameHandler {

    /** Coins a game may still add, by the token pre_add gave: [mobile, coins]. */
    private static final Map<String, String[]> coinTokens = new HashMap<>();

    /** Signed-in mini-game accounts by their token: the mobile. */
    private static final Map<String, String> tokens = new HashMap<>();

    private MiniGameHandler() {
    }

    /** A game's package (or the runtime framework): its folder's files, zipped. */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles();
            java.util.Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    static boolean handle(ReplacementServer.Call call, String part) throws IOException {
        if (part.startsWith("play/") && part.endsWith(".zip")) {
            String name = new File(part.substring(5)).getName();
            File folder = new File(new File(ReplacementServer.dataFiles, "minigame"), name.substring(0, name.length() - 4));
            if (!folder.isDirectory()) {
                return false;
            }
            call.replyBytes(200, zip(folder), "application/zip");
            return true;
        }
        if (part.startsWith("play/")) {
            File page = new File(new File(ReplacementServer.dataFiles, "minigame"), new File(part.substring(5)).getName());
            if (!page.isFile()) {
                return false;
            }
            call.replyBytes(200, Files.readAllBytes(page.toPath()), "text/html;charset=UTF-8");
            return true;
        }
        JsonObject request = request(call);
        JsonObject data = ReplacementServer.dataObject("minigame.json");
        JsonArray games = data.getAsJsonArray("games");
        JsonElement reply;
        switch (part) {
            case "gamecenter/tabs":
                reply = data.get("tabs");
                break;
            case "gamecenter/data":
                reply = gameCenter(text(request, "gc_id"), games);
                break;
            case "game/list":
                reply = categories(data);
                break;
            case "game/info":
                reply = game(games, text(request, "game_id"));
                if (reply == null) {
                    call.reply(200, result(404, "game is not exist", JsonNull.INSTANCE));
                    return true;
                }
                break;
            case "game/search":
                reply = search(games, text(request, "key"));
                break;
            case "game/guess":
                JsonArray others = new JsonArray();
                for (JsonElement game : games) {
                    if (!text(game.getAsJsonObject(), "id").equals(text(request, "app_id"))) {
                        others.add(game);
                    }
                }
                reply = others;
                break;
            case "game/category":
                JsonArray inCategory = new JsonArray();
                for (JsonElement game : games) {
                    if (text(game.getAsJsonObject(), "category_id").equals(text(request, "category_id"))
                            && "0".equals(text(request, "page"))) {
                        inCategory.add(game);
                    }
                }
                reply = inCategory;
                break;
            case "game/search/words":
                JsonObject words = new JsonObject();
                words.add("gameList", games);
                words.add("hotWords", data.get("hotWords"));
                reply = words;
                break;
            case "challenge/games":
            case "training/games":
                reply = listed(games, data.getAsJsonArray(part.startsWith("challenge") ? "challengeGames" : "trainingGames"),
                        text(request, "page"));
                break;
            case "challenge/coupons":
                reply = data.get("challengeCoupons");
                break;
            case "challenge/pools":
                reply = data.get("challengePools");
                break;
            case "ladder/season":
                reply = data.get("ladderSeason");
                break;
            case "ladder/rank":
                reply = page(ladderRanks(data, text(request, "game_id")), text(request, "page"), text(request, "offset"));
                break;
            case "ladder/rank/mine":
                reply = myLadderRanks(data, text(request, "game_id"), text(request, "mobile"));
                break;
            case "ladder/awards":
                reply = ladderAwards(data, games, text(request, "mobile"));
                break;
            case "task/list":
                JsonElement tasks = data.getAsJsonObject("gameTasks").get(text(request, "game_id"));
                reply = tasks == null ? new JsonArray() : tasks;
                break;
            case "task/status":
                JsonObject states = taskStates(text(request, "mobile")).getAsJsonObject(text(request, "game_id"));
                JsonArray stateList = new JsonArray();
                if (states != null) {
                    states.entrySet().forEach(state -> stateList.add(state.getValue()));
                }
                reply = stateList;
                break;
            case "task/update":
                JsonObject state = new JsonObject();
                state.addProperty("task_id", Integer.parseInt(text(request, "task_id")));
                state.addProperty("current_progress", text(request, "progress"));
                state.addProperty("status", 1);
                JsonObject ofUser = taskStates(text(request, "mobile"));
                if (!ofUser.has(text(request, "game_id"))) {
                    ofUser.add(text(request, "game_id"), new JsonObject());
                }
                ofUser.getAsJsonObject(text(request, "game_id")).add(text(request, "task_id"), state);
                reply = new JsonObject();
                break;
            case "challenge/awards":
                reply = data.get("challengeAwards");
                break;
            case "coin/spend":
                JsonObject record = coinRecord(text(request, "mobile"));
                int spend = Integer.parseInt(text(request, "coins"));
                if (spend <= 0 || record.get("coins").getAsInt() < spend) {
                    call.reply(200, result(400, "金币不足", JsonNull.INSTANCE));
                    return true;
                }
                record.addProperty("coins", record.get("coins").getAsInt() - spend);
                reply = new JsonObject();
                break;
            case "coin/config":
                reply = data.get("coinConfig");
                break;
            case "coin/user":
            case "coin/user/third":
                reply = coins(text(request, "mobile"), data.getAsJsonObject("coinConfig"));
                break;
            case "coin/pre_add":
            case "coin/pre_add/third":
                reply = preAddCoin(text(request, "mobile"), data.getAsJsonObject("coinConfig"));
                break;
            case "coin/add":
                reply = addCoin(text(request, "mobile"), text(request, "coins_token"), data.getAsJsonObject("coinConfig"));
                if (reply == null) {
                    call.reply(200, result(400, "invalid coin token", JsonNull.INSTANCE));
                    return true;
                }
                break;
            case "withdraw/list":
                reply = data.get("withdrawItems");
                break;
            case "bank/get":
                JsonObject bankInfo = new JsonObject();
                bankInfo.add("banks", data.get("banks"));
                reply = bankInfo;
                break;
            case "bank/set":
                reply = new JsonObject();
                break;
            case "withdraw":
                // no cash leaves this stand-in: the user's coins never cover a withdrawal
                call.reply(200, result(400, "金币不足", JsonNull.INSTANCE));
                return true;
            case "user/sms/send":
                sendCode(text(request, "mobile"));
                reply = new JsonObject();
                break;
            case "user/login/sms":
                reply = login(text(request, "mobile"), text(request, "code"));
                if (reply == null) {
                    call.reply(200, result(400, "验证码错误", JsonNull.INSTANCE));
                    return true;
                }
                break;
            case "user/status":
            case "user/info":
                String mobile = tokens.get(text(request, "user_token"));
                if (mobile == null) {
                    call.reply(200, result(401, "not signed in", JsonNull.INSTANCE));
                    return true;
                }
                reply = account(mobile, text(request, "user_token"));
                break;
            case "report/event":
                ReplacementServer.log("mini-game event " + request);
                reply = new JsonObject();
                break;
            default:
                return false;
        }
        call.reply(200, result(200, "ok", reply));
        return true;
    }

    static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", data);
        return result;
    }

    /** The request's "data" JSON, from the query or the form body; empty when there is none. */
    private static JsonObject request(ReplacementServer.Call call) {
        String data = call.query("data");
        String body = new String(call.body, StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.startsWith("data=")) {
                data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        if (data.isEmpty()) {
            // the search and category lists send their values as plain query parameters
            JsonObject values = new JsonObject();
            call.query.forEach(values::addProperty);
            return values;
        }
        try {
            return JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject game(JsonArray games, String id) {
        for (JsonElement game : games) {
            if (text(game.getAsJsonObject(), "id").equals(id)) {
                return game.getAsJsonObject();
            }
        }
        return null;
    }

    /** A game-centre page: one rank section whose two lists are the games by plays and the newest first. */
    private static JsonObject gameCenter(String id, JsonArray games) {
        JsonArray byPlays = new JsonArray();
        games.forEach(byPlays::add);
        byPlays.asList().sort((a, b) -> Integer.parseInt(text(b.getAsJsonObject(), "play_num"))
                - Integer.parseInt(text(a.getAsJsonObject(), "play_num")));
        JsonArray newest = new JsonArray();
        for (int i = games.size() - 1; i >= 0; i--) {
            newest.add(games.get(i));
        }
        JsonArray ranks = new JsonArray();
        ranks.add(section("热门榜", byPlays));
        ranks.add(section("新游榜", newest));
        JsonObject page = section("排行榜", games);
        page.add("rankList", ranks);
        JsonArray sections = new JsonArray();
        sections.add(page);
        JsonObject center = new JsonObject();
        center.addProperty("gameCenterID", id.isEmpty() ? "0" : id);
        center.add("gameCenterData", sections);
        return center;
    }

    private static JsonObject section(String name, JsonArray games) {
        JsonObject section = new JsonObject();
        section.addProperty("name", name);
        section.add("gameList", games);
        return section;
    }

    private static JsonObject categories(JsonObject data) {
        JsonObject group = section("分类", data.getAsJsonArray("games"));
        group.add("categoryList", data.get("categories"));
        JsonArray sections = new JsonArray();
        sections.add(group);
        JsonObject center = new JsonObject();
        center.add("gameCenterData", sections);
        return center;
    }

    /** The games a list (weekly challenge, training) names by id, all on its first page. */
    private static JsonArray listed(JsonArray games, JsonArray ids, String page) {
        JsonArray found = new JsonArray();
        for (JsonElement game : games) {
            if ("1".equals(page) && ids.contains(game.getAsJsonObject().get("id"))) {
                found.add(game);
            }
        }
        return found;
    }

    private static JsonArray search(JsonArray games, String key) {
        JsonArray found = new JsonArray();
        for (JsonElement game : games) {
            if (!key.isEmpty() && text(game.getAsJsonObject(), "name").contains(key)) {
                found.add(game);
            }
        }
        return found;
    }

    /** One page (from 1) of a list, pageSize entries a page. */
    private static JsonArray page(JsonArray list, String page, String pageSize) {
        JsonArray found = new JsonArray();
        int size = Integer.parseInt(pageSize);
        int from = (Integer.parseInt(page) - 1) * size;
        for (int i = Math.max(0, from); i < Math.min(list.size(), from + size); i++) {
            found.add(list.get(i));
        }
        return found;
    }

    /** A ladder game's players, best score first, each with its game and its place. */
    private static JsonArray ladderRanks(JsonObject data, String gameId) {
        JsonArray players = data.getAsJsonObject("ladderPlayers").getAsJsonArray(gameId);
        JsonArray ranks = new JsonArray();
        if (players == null) {
            return ranks;
        }
        players.forEach(player -> ranks.add(player.deepCopy()));
        ranks.asList().sort((a, b) -> Integer.parseInt(text(b.getAsJsonObject(), "score"))
                - Integer.parseInt(text(a.getAsJsonObject(), "score")));
        for (int i = 0; i < ranks.size(); i++) {
            ranks.get(i).getAsJsonObject().addProperty("game_id", gameId);
            ranks.get(i).getAsJsonObject().addProperty("rank", i + 1);
        }
        return ranks;
    }

    /** The account's places in one ladder game ("0": in every ladder game); none when it has not played. */
    private static JsonArray myLadderRanks(JsonObject data, String gameId, String mobile) {
        JsonArray mine = new JsonArray();
        State.User user = ReplacementServer.state.userByPhone(mobile);
        if (user == null) {
            return mine;
        }
        for (String game : data.getAsJsonObject("ladderPlayers").keySet()) {
            if ("0".equals(gameId) || game.equals(gameId)) {
                for (JsonElement player : ladderRanks(data, game)) {
                    if (text(player.getAsJsonObject(), "mem_id").equals(user.userId)) {
                        mine.add(player);
                    }
                }
            }
        }
        return mine;
    }

    /** The awards of the account's places this season (by place, from the season's award list); the last season's are over. */
    private static JsonObject ladderAwards(JsonObject data, JsonArray games, String mobile) {
        JsonArray awards = data.getAsJsonArray("ladderRankAwards");
        JsonArray now = new JsonArray();
        for (JsonElement place : myLadderRanks(data, "0", mobile)) {
            int rank = place.getAsJsonObject().get("rank").getAsInt();
            JsonObject game = game(games, text(place.getAsJsonObject(), "game_id"));
            JsonObject award = new JsonObject();
            award.addProperty("game_id", text(place.getAsJsonObject(), "game_id"));
            award.addProperty("game_name", game == null ? "" : text(game, "name"));
            award.addProperty("game_icon", game == null ? "" : text(game, "icon"));
            award.addProperty("rank", rank);
            award.addProperty("award", rank <= awards.size() ? awards.get(rank - 1).getAsString() : "");
            now.add(award);
        }
        JsonObject seasons = new JsonObject();
        seasons.add("now_season", now);
        seasons.add("prev_season", new JsonArray());
        return seasons;
    }

    /** The account's reward-task states: game id → task id → {task_id, current_progress, status}. */
    private static JsonObject taskStates(String mobile) {
        return ReplacementServer.state.mgcTasks.computeIfAbsent(mobile, m -> new JsonObject());
    }

    /** The account's coin record, today's count starting again on a new day. */
    private static JsonObject coinRecord(String mobile) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        JsonObject record = ReplacementServer.state.mgcCoins.computeIfAbsent(mobile, m -> new JsonObject());
        if (!today.equals(text(record, "day"))) {
            record.addProperty("day", today);
            record.addProperty("today_coins", 0);
        }
        if (!record.has("coins")) {
            record.addProperty("coins", 0);
        }
        return record;
    }

    private static JsonObject coins(String mobile, JsonObject config) {
        JsonObject record = coinRecord(mobile);
        int today = record.get("today_coins").getAsInt();
        JsonObject coins = new JsonObject();
        coins.addProperty("coins", record.get("coins").getAsInt());
        coins.addProperty("today_coins", today);
        coins.addProperty("receivable_coins", Math.max(0, config.get("day_max_coins").getAsInt() - today));
        coins.addProperty("video_max_num", 0);
        coins.addProperty("history_coins", record.get("coins").getAsInt());
        return coins;
    }

    /** The coins a round of play earns, with the token the game adds them with. */
    private static JsonObject preAddCoin(String mobile, JsonObject config) {
        String token = ReplacementServer.newToken();
        int coins = config.get("one_coins").getAsInt();
        coinTokens.put(token, new String[]{mobile, String.valueOf(coins * config.get("coins_multiple").getAsInt())});
        JsonObject pre = new JsonObject();
        pre.addProperty("add_coins", coins);
        pre.addProperty("coins_multiple", config.get("coins_multiple").getAsInt());
        pre.addProperty("coins_token", token);
        return pre;
    }

    /** Adds the coins a token allows (once), up to the day's limit; null for an unknown token. */
    private static JsonObject addCoin(String mobile, String token, JsonObject config) {
        String[] allowed = coinTokens.remove(token);
        if (allowed == null || !allowed[0].equals(mobile)) {
            return null;
        }
        JsonObject record = coinRecord(mobile);
        int today = record.get("today_coins").getAsInt();
        int add = Math.max(0, Math.min(Integer.parseInt(allowed[1]), config.get("day_max_coins").getAsInt() - today));
        record.addProperty("today_coins", today + add);
        record.addProperty("coins", record.get("coins").getAsInt() + add);
        JsonObject added = new JsonObject();
        added.addProperty("add_coins", add);
        added.addProperty("total_coins", record.get("coins").getAsInt());
        added.addProperty("left_coins", config.get("day_max_coins").getAsInt() - today - add);
        return added;
    }

    private static void sendCode(String mobile) {
        // Nothing is texted here either: the code goes into the same smsCodes map that
        // AccountHandler uses and into the log, so login checks it through
        // AccountHandler.takeCode.
        String code = String.format("%04d", new SecureRandom().nextInt(10000));
        ReplacementServer.state.smsCodes.put(mobile, new State.SmsCode(code, System.currentTimeMillis() + 5 * 60 * 1000));
        ReplacementServer.log("mini-game SMS code for " + mobile + ": " + code);
    }

    /** Signs in with a texted code: the account of that mobile (made on first sign-in) and a new token. */
    private static JsonObject login(String mobile, String code) {
        if (!AccountHandler.takeCode(mobile, code)) {
            return null;
        }
        String token = ReplacementServer.newToken();
        tokens.put(token, mobile);
        return account(mobile, token);
    }

    private static JsonObject account(String mobile, String token) {
        State.User user = ReplacementServer.state.userByPhone(mobile);
        if (user == null) {
            user = ReplacementServer.state.newUser(mobile);
        }
        JsonObject account = new JsonObject();
        account.addProperty("mem_id", user.userId);
        account.addProperty("user_token", token);
        account.addProperty("mobile", mobile);
        account.addProperty("nickname", user.nickName);
        return account;
    }
}
