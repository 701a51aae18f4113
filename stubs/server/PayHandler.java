/*
 * Stands in for the app's pay server (PayApi.getBaseUrl() = <base URL>/pay/): the product lists AccountApi
 * queries (Products, TranslateProducts, BigPlayProducts from the data files) and orders. An order is created
 * unpaid (status 2, as PaymentStrategy reads it) and stays so: no payment is taken here (a test may mark one
 * paid through State.orders for its own run).
 *   GET  products?channel=             -> 200 products.json (its flag-3 trial card: Products drops it from the VIP
 *        list, FreeTrialHelper's ProductListRequest finds it and orders it with POST orders?channel=)
 *   POST orders?payType=[&discountCardId=] {productId, num} -> 201 order with the pay channel's fields
 *        (OrdersResp; AliPayOrdersResp orderInfo; WXPayOrdersResp prepayid...; HuaweiPayOrdersResp)
 *   POST orders?channel= {productId}   -> 201 order (free trial)
 *   GET  orders/<orderId>, exploration/orders/<orderId> -> 200 order (OrderDetailImpl / ExploreOrderDetailImpl)
 *   GET  users/<userId>/orders?page=&size= -> 200 {orders: [...]}   VIP orders (OrderDetails)
 *   GET  users/<userId>/exploration/orders?service=&page=&size= -> 200 {orders: [...]} (TranslateOrderDetails)
 *   POST cashier (form funcode=...)     -> the pay plug-in's cashier (com.bramelio PayMethodModel, answered as
 *        key=value&... text): B001 order init (order number, sign, the channels UPMP/WeChat/Baidu/QQ/Alipay),
 *        B002 and SK001 a pay voucher for the chosen channel; the channels' SDK stand-ins take no payment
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

    private static final Pattern USER_ORDERS = Pattern.compile("^users/([^/]+)/(exploration/)?orders$");

    private static final int STATUS_UNPAID = 2;

    private PayHandler() {
    }

    static boolean handle(Call call, String part) throws IOException {
        State state = ReplacementServer.state;
        if (part.equals("products")) {
            call.reply(200, ReplacementServer.dataObject("products.json"));
        } else if (part.equals("exploration/products")) {
            call.reply(200, ReplacementServer.dataObject("exploration_" + call.query("service") + ".json"));
        } else if (part.equals("cashier") && call.method.equals("POST")) {
            cashier(call);
        } else if (part.equals("orders") && call.method.equals("POST")) {
            createOrder(call);
        } else if (part.startsWith("orders/") || part.startsWith("exploration/orders/")) {
            JsonObject order = state.orders.get(part.substring(part.lastIndexOf('/') + 1));
            call.reply(order == null ? 404 : 200, order == null ? ReplacementServer.result(404, "no such order") : order);
        } else {
            Matcher matcher = USER_ORDERS.matcher(part);
            if (!matcher.matches()) {
                return false;
            }
            String service = matcher.group(2) == null ? "" : call.query("service");
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject order : state.orders.values()) {
                if (matcher.group(1).equals(AccountHandler.text(order, "userId"))
                        && service.equals(AccountHandler.text(order, "service"))) {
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
        String service = "";
        JsonObject product = findProduct("products.json", productId);
        for (String name : new String[]{"translation", "big_play_account"}) {
            if (product == null) {
                product = findProduct("exploration_" + name + ".json", productId);
                service = name;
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
        int payType = call.query.containsKey("payType") ? Integer.parseInt(call.query("payType"))
                : body.has("payType") ? body.get("payType").getAsInt() : 0;
        int num = body.has("num") ? body.get("num").getAsInt() : 1;
        float price = product.has("discountPrice") ? product.get("discountPrice").getAsFloat() : product.get("price").getAsFloat();
        String orderId = "O" + System.currentTimeMillis() + ReplacementServer.state.orders.size();
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("userId", user.userId);
        order.addProperty("service", service);
        order.addProperty("productId", AccountHandler.text(product, "productId"));
        order.addProperty("productName", AccountHandler.text(product, "productName"));
        order.addProperty("productType", product.has("productType") ? product.get("productType").getAsInt() : 0);
        order.addProperty("description", AccountHandler.text(product, "description"));
        order.addProperty("totalFee", price * num);
        order.addProperty("num", num);
        order.addProperty("freeDays", 0);
        order.addProperty("length", product.has("accelDays") ? product.get("accelDays").getAsInt()
                : product.has("length") ? product.get("length").getAsInt() : 0);
        order.addProperty("payType", payType);
        order.addProperty("orderType", payType == 1001 || payType == 4001 || payType == 37 ? 5 : 1);
        order.addProperty("status", STATUS_UNPAID);
        order.addProperty("createTime", System.currentTimeMillis() / 1000);
        order.addProperty("paidTime", 0);
        order.addProperty("refundTime", 0);
        addChannelFields(order, payType, product, price * num);
        ReplacementServer.state.orders.put(orderId, order);
        call.reply(201, order);
    }

    private static JsonObject findProduct(String dataFile, String productId) throws IOException {
        for (JsonElement item : ReplacementServer.dataObject(dataFile).getAsJsonArray("products")) {
            JsonObject candidate = item.getAsJsonObject();
            if (productId.equals(AccountHandler.text(candidate, "productId"))
                    || productId.equals(AccountHandler.text(candidate, "partnerId"))) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * What the pay channel's SDK is handed for the order (nothing here is a real merchant's order:
     * the SDK stand-ins answer unpaid).
     */
    private static void addChannelFields(JsonObject order, int payType, JsonObject product, float fee) {
        String orderId = order.get("orderId").getAsString();
        switch (payType) {
            case 1:
            case 1001:
                order.addProperty("orderInfo", "out_trade_no=" + orderId + "&total_amount=" + fee
                        + "&subject=" + AccountHandler.text(product, "productName"));
                break;
            case 4:
            case 4001:
                order.addProperty("prepayid", "wx" + orderId);
                order.addProperty("noncestr", ReplacementServer.newToken());
                order.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                order.addProperty("sign", ReplacementServer.sha1Base64(orderId + fee));
                break;
            case 13:
            case 37:
                order.addProperty("priceType", payType == 37 ? 2 : 0);
                order.addProperty("amount", String.valueOf(fee));
                order.addProperty("country", "CN");
                order.addProperty("currency", "CNY");
                order.addProperty("sdkChannel", "1");
                order.addProperty("serviceCatalog", "X6");
                order.addProperty("developerPayload", orderId);
                break;
            default:
                break;
        }
    }

    private static void cashier(Call call) throws IOException {
        String form = new String(call.body, java.nio.charset.StandardCharsets.UTF_8);
        String funcode = form.replaceAll("^(?:.*&)?funcode=([^&]*).*$", "$1");
        String reply;
        if (funcode.equals("B001")) {
            reply = "respCode=0000&nowPayOrderNo=" + ReplacementServer.newToken() + "&orderSysReserveSign="
                    + ReplacementServer.newToken() + "&mhtName=GameMaster&channelDispOrder=11,13,20,25,12";
        } else if (funcode.equals("B002") || funcode.equals("SK001")) {
            reply = "respCode=0000&payVoucher=" + ReplacementServer.newToken();
        } else {
            reply = "respCode=9999&respMsg=unknown funcode";
        }
        call.replyBytes(200, reply.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
    }
}
