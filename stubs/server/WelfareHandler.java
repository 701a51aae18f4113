/*
 * Stands in for the app's welfare server: tasks, points, coupons, privileges and growth, discount cards, in the
 * paths of AccountApi and the reply shapes of TaskBriefs, AccomplishTasksResponse, PointsChangeRecordsResponse,
 * AppCouponsResponse, PointsExchangeResult, ExchangeRecordsResponse, GrowthUpgradeInfo, UserLevelData and
 * GrowthHistoryResponse. The task, coupon, privilege and level catalogues come from the data files.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ReplacementServer.Call;
import server.State.User;

final class WelfareHandler {

    private static final Pattern USER_PATH = Pattern.compile("^users/([^/]+)/(tasks|tasks/[^/]+|history/points|history/coupons"
            + "|coupons/[^/]+|privilege/growth|privilege/growth/history|privilege/package|privilege/points)$");

    private WelfareHandler() {
    }

    static boolean handle(Call call, String part) throws IOException {
        State state = ReplacementServer.state;
        switch (part) {
            case "tasks":
                call.reply(200, tasks(state.userByHeaders(call)));
                return true;
            case "coupons":
                JsonObject coupons = ReplacementServer.dataObject("coupons.json");
                coupons.addProperty("resultCode", 0);
                call.reply(200, coupons);
                return true;
            case "privileges":
                JsonObject privileges = ReplacementServer.dataObject("privileges.json");
                privileges.addProperty("resultCode", 0);
                call.replySecret(200, privileges);
                return true;
            default:
                break;
        }
        if (part.matches("^accounts/[^/]+/subscribe_contract_message$")) {
            // Contract (auto-renew) messages come only with paid orders.
            call.reply(200, new JsonArray());
            return true;
        }
        if (part.matches("^discount_card/[^/]+/history$")) {
            // Discount cards (DiscountCards) come only with paid orders, and orders here stay unpaid: only a
            // test's own state file gives a user cards.
            User owner = state.user(part.split("/")[1]);
            JsonArray details = new JsonArray();
            if (owner != null) {
                owner.discountCards.forEach(details::add);
            }
            JsonObject cards = ReplacementServer.result(0, null);
            cards.add("details", details);
            call.reply(200, cards);
            return true;
        }
        Matcher matcher = USER_PATH.matcher(part);
        if (!matcher.matches()) {
            return false;
        }
        User user = state.user(matcher.group(1));
        if (user == null) {
            call.reply(404, ReplacementServer.result(404, "no such user"));
            return true;
        }
        String sub = matcher.group(2);
        switch (sub) {
            case "tasks":
                call.reply(200, tasks(user));
                break;
            case "history/points":
                JsonObject points = ReplacementServer.result(0, null);
                points.add("userPointsHistory", page(user.pointsHistory, "timestamp", call));
                call.reply(200, points);
                break;
            case "history/coupons":
                JsonArray records = page(user.couponHistory, "createTime", call);
                if (!call.query("couponType").isEmpty()) {
                    records.asList().removeIf(record -> !call.query("couponType").equals(
                            AccountHandler.text(record.getAsJsonObject(), "couponType")));
                }
                JsonObject coupons = ReplacementServer.result(0, null);
                coupons.add("exchangeHistoryList", records);
                call.reply(200, coupons);
                break;
            case "privilege/growth":
                call.replySecret(200, levelData(user));
                break;
            case "privilege/growth/history":
                int skip = Integer.parseInt(call.query.getOrDefault("skip", "0"));
                int limit = Integer.parseInt(call.query.getOrDefault("limit", "20"));
                JsonArray history = new JsonArray();
                user.growthHistory.stream().skip(skip).limit(limit).forEach(history::add);
                JsonObject growth = ReplacementServer.result(0, null);
                growth.addProperty("total", user.growthHistory.size());
                growth.add("history", history);
                call.replySecret(200, growth);
                break;
            case "privilege/package":
                JsonObject cardPackage = ReplacementServer.dataObject("privilege_package.json");
                cardPackage.addProperty("resultCode", 0);
                call.replySecret(200, cardPackage);
                break;
            case "privilege/points":
                JsonObject total = ReplacementServer.result(0, null);
                total.addProperty("totalPoints", user.totalPoints);
                call.reply(200, total);
                break;
            default:
                if (sub.startsWith("tasks/")) {
                    accomplishTask(call, user, sub.substring("tasks/".length()));
                } else {
                    exchangeCoupon(call, user, sub.substring("coupons/".length()));
                }
                break;
        }
        return true;
    }

    /** TaskBriefs, each task with the times this user completed it. */
    private static JsonObject tasks(User user) throws IOException {
        JsonObject tasks = ReplacementServer.dataObject("tasks.json");
        for (JsonElement task : tasks.getAsJsonArray("taskList")) {
            String taskId = task.getAsJsonObject().get("taskId").getAsString();
            task.getAsJsonObject().addProperty("completedTimes", user == null ? 0 : user.taskTimes.getOrDefault(taskId, 0));
        }
        tasks.addProperty("resultCode", 0);
        return tasks;
    }

    private static JsonObject find(String dataFile, String listName, String idName, String id) throws IOException {
        for (JsonElement item : ReplacementServer.dataObject(dataFile).getAsJsonArray(listName)) {
            if (id.equals(AccountHandler.text(item.getAsJsonObject(), idName))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** A task counts up to its allTimes (once when unset); each time credits its points and growth. */
    private static void accomplishTask(Call call, User user, String taskId) throws IOException {
        JsonObject task = find("tasks.json", "taskList", "taskId", taskId);
        if (task == null) {
            call.reply(404, ReplacementServer.result(404, "no such task"));
            return;
        }
        int times = user.taskTimes.getOrDefault(taskId, 0);
        int allTimes = task.has("allTimes") ? task.get("allTimes").getAsInt() : 0;
        if (times >= Math.max(allTimes, 1)) {
            call.reply(409, ReplacementServer.result(409, "task already accomplished"));
            return;
        }
        int points = task.get("points").getAsInt();
        String taskName = AccountHandler.text(task, "taskName");
        user.taskTimes.put(taskId, times + 1);
        ReplacementServer.state.addPoints(user, points, taskName);
        user.growth += points;
        JsonObject growthRecord = new JsonObject();
        growthRecord.addProperty("name", taskName);
        growthRecord.addProperty("obtainTime", System.currentTimeMillis());
        growthRecord.addProperty("value", points);
        growthRecord.addProperty("growthType", 1);
        user.growthHistory.add(0, growthRecord);
        JsonObject result = ReplacementServer.result(0, null);
        result.addProperty("acquiredPoints", points);
        result.addProperty("totalPoints", user.totalPoints);
        result.addProperty("timeStamp", String.valueOf(System.currentTimeMillis()));
        result.add("taskProgress", new JsonArray());
        call.reply(202, result);
    }

    /** Takes the coupon's needPoints and issues its code (PointsExchangeResult); 409 when points fall short. */
    private static void exchangeCoupon(Call call, User user, String couponId) throws IOException {
        JsonObject coupon = find("coupons.json", "couponList", "couponId", couponId);
        if (coupon == null) {
            call.reply(404, ReplacementServer.result(404, "no such coupon"));
            return;
        }
        int needPoints = coupon.has("needPoints") ? coupon.get("needPoints").getAsInt() : 0;
        if (needPoints > user.totalPoints) {
            call.reply(409, ReplacementServer.result(1, "not enough points"));
            return;
        }
        String couponName = AccountHandler.text(coupon, "couponName");
        ReplacementServer.state.addPoints(user, -needPoints, couponName);
        String content = ReplacementServer.newToken().substring(0, 12).toUpperCase();
        long now = System.currentTimeMillis();
        JsonObject record = new JsonObject();
        for (String name : new String[]{"couponId", "couponType", "gameName", "couponName", "couponDescription", "howToUse", "useTime"}) {
            if (coupon.has(name)) {
                record.add(name, coupon.get(name));
            }
        }
        record.addProperty("couponStatus", 2);
        record.addProperty("timestamp", String.valueOf(now));
        record.addProperty("usedPoints", needPoints);
        record.addProperty("couponContent", content);
        record.addProperty("serverTime", String.valueOf(now));
        record.addProperty("createTime", now);
        user.couponHistory.add(0, record);
        JsonObject result = ReplacementServer.result(0, null);
        result.addProperty("couponContent", content);
        result.addProperty("usedPoints", needPoints);
        result.addProperty("remainPoints", user.totalPoints);
        call.reply(202, result);
    }

    /** UserLevelData: the level is the number of thresholds in levels.json the user's growth reached. */
    private static JsonObject levelData(User user) throws IOException {
        int level = 0;
        for (JsonElement threshold : ReplacementServer.dataObject("levels.json").getAsJsonArray("growthThresholds")) {
            if (user.growth >= threshold.getAsInt()) {
                level++;
            }
        }
        JsonObject data = ReplacementServer.result(0, null);
        data.addProperty("level", level);
        data.addProperty("permanentGrowthValue", user.growth);
        data.addProperty("temporaryGrowthValue", 0);
        data.addProperty("levelValidTime", 0);
        data.addProperty("totalMonth", 0);
        return data;
    }

    /** Newest first: the records older than ?before= (a time in ms, 0 for none), at most ?n= of them. */
    private static JsonArray page(List<JsonObject> records, String timeName, Call call) {
        long before = Long.parseLong(call.query.getOrDefault("before", "0"));
        int n = Integer.parseInt(call.query.getOrDefault("n", "1000"));
        JsonArray page = new JsonArray();
        records.stream().filter(record -> before <= 0 || record.get(timeName).getAsLong() < before).limit(n).forEach(page::add);
        return page;
    }
}
