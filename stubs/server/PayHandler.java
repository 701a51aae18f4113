/*
 * Stands in for the app's pay server (PayApi.getBaseUrl() = <base URL>/pay/): the product lists AccountApi
 * queries (Products, TranslateProducts, BigPlayProducts from the data files) and orders. An order is created
 * unpaid (status 2, as PaymentStrategy reads it) and stays so: no payment is taken here.
 *   POST orders {productId}            -> 201 {orderId, ...}        (OrdersResp / PayOrdersResp)
 *   GET  orders/<orderId>              -> 200 order                 (OrderDetailImpl / ExploreOrderDetailImpl)
 *   GET  users/<userId>/orders?page=&size= -> 200 {orders: [...]}   (OrderDetails / TranslateOrderDetails)
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ReplacementServer.Call;
import server.State.User;

final class PayHandler {

    private static final Pattern USER_ORDERS = Pattern.compile("^users/([^/]+)/orders$");

    private static final int STATUS_UNPAID = 2;

    private PayHandler() {
    }

    static boolean handle(Call call, String part) throws IOException {
        State state = ReplacementServer.state;
        if (part.equals("products")) {
            call.reply(200, ReplacementServer.dataObject("products.json"));
        } else if (part.equals("exploration/products")) {
            call.reply(200, ReplacementServer.dataObject("exploration_" + call.query("service") + ".json"));
        } else if (part.equals("orders") && call.method.equals("POST")) {
            createOrder(call);
        } else if (part.startsWith("orders/")) {
            JsonObject order = state.orders.get(part.substring("orders/".length()));
            call.reply(order == null ? 404 : 200, order == null ? ReplacementServer.result(404, "no such order") : order);
        } else {
            Matcher matcher = USER_ORDERS.matcher(part);
            if (!matcher.matches()) {
                return false;
            }
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject order : state.orders.values()) {
                if (matcher.group(1).equals(AccountHandler.text(order, "userId"))) {
                    orders.add(order);
                }
            }
            Collections.reverse(orders);
            int size = Integer.parseInt(call.query.getOrDefault("size", "20"));
            int page = Integer.parseInt(call.query.getOrDefault("page", "0"));
            JsonArray list = new JsonArray();
            orders.stream().skip((long) page * size).limit(size).forEach(list::add);
            JsonObject result = ReplacementServer.result(0, null);
            result.add("orders", list);
            call.reply(200, result);
        }
        return true;
    }

    private static void createOrder(Call call) throws IOException {
        JsonObject body = call.json();
        String productId = AccountHandler.text(body, "productId");
        if (productId.isEmpty()) {
            productId = call.query("productId");
        }
        JsonObject product = null;
        for (JsonElement item : ReplacementServer.dataObject("products.json").getAsJsonArray("products")) {
            JsonObject candidate = item.getAsJsonObject();
            if (productId.equals(AccountHandler.text(candidate, "productId"))
                    || productId.equals(AccountHandler.text(candidate, "partnerId"))) {
                product = candidate;
            }
        }
        User user = ReplacementServer.state.userByHeaders(call);
        if (user == null) {
            user = ReplacementServer.state.users.get(AccountHandler.text(body, "userId"));
        }
        if (product == null || user == null) {
            call.reply(400, ReplacementServer.result(400, product == null ? "no such product" : "no such user"));
            return;
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "O" + System.currentTimeMillis() + ReplacementServer.state.orders.size());
        order.addProperty("userId", user.userId);
        order.addProperty("productId", AccountHandler.text(product, "productId"));
        order.addProperty("productName", AccountHandler.text(product, "productName"));
        order.addProperty("description", AccountHandler.text(product, "description"));
        order.addProperty("totalFee", product.has("discountPrice") ? product.get("discountPrice").getAsFloat() : product.get("price").getAsFloat());
        order.addProperty("length", product.has("accelDays") ? product.get("accelDays").getAsInt() : 0);
        order.addProperty("payType", body.has("payType") ? body.get("payType").getAsInt() : 0);
        order.addProperty("status", STATUS_UNPAID);
        order.addProperty("createTime", System.currentTimeMillis());
        order.addProperty("paidTime", 0);
        order.addProperty("refundTime", 0);
        ReplacementServer.state.orders.put(order.get("orderId").getAsString(), order);
        call.reply(201, order);
    }
}
