/*
 * Stands in for the app's log server and IP-region server: stores the archives LogReporter uploads
 * (POST /v3/report/client/log) under logs/ in the state folder, and answers IpInfoService's region query
 * (GET /api/v1/android/ip_info -> {ip, region, adminCode}) from the request's address and the ranges in
 * data/regions.json; keeps the app events AppEventReporter posts (POST /v3/report/client/app/app_event).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ReplacementServer.Call;

final class ReportHandler {

    private ReportHandler() {
    }

    static boolean storeLog(Call call) throws IOException {
        File logs = new File(ReplacementServer.state.folder, "logs");
        logs.mkdirs();
        String name = System.currentTimeMillis() + "_" + new File(call.query.getOrDefault("sid", "log")).getName();
        Files.write(new File(logs, name).toPath(), call.body);
        ReplacementServer.log("stored log " + name + " (" + call.body.length + " bytes)");
        call.reply(200, ReplacementServer.result(0, null));
        return true;
    }

    static boolean storeAppEvent(Call call) throws IOException {
        ReplacementServer.state.appEvents.add(JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject());
        call.reply(200, ReplacementServer.result(0, null));
        return true;
    }

    static boolean handle(Call call, String part) throws IOException {
        if (!part.equals("ip_info")) {
            return false;
        }
        String ip = call.remoteAddress();
        JsonObject regions = ReplacementServer.dataObject("regions.json");
        JsonObject match = regions.getAsJsonObject("default");
        for (JsonElement range : regions.getAsJsonArray("ranges")) {
            if (contains(range.getAsJsonObject().get("cidr").getAsString(), ip)) {
                match = range.getAsJsonObject();
                break;
            }
        }
        JsonObject result = ReplacementServer.result(0, null);
        result.addProperty("ip", ip);
        result.add("region", match.get("region"));
        result.add("adminCode", match.get("adminCode"));
        call.reply(200, result);
        return true;
    }

    /** Whether the address lies in the range "a.b.c.d/bits" (both of one family). */
    private static boolean contains(String cidr, String ip) throws IOException {
        String[] parts = cidr.split("/");
        byte[] network = InetAddress.getByName(parts[0]).getAddress();
        byte[] address = InetAddress.getByName(ip).getAddress();
        if (network.length != address.length) {
            return false;
        }
        int bits = Integer.parseInt(parts[1]);
        for (int i = 0; i < bits; i++) {
            int mask = 0x80 >> (i % 8);
            if ((network[i / 8] & mask) != (address[i / 8] & mask)) {
                return false;
            }
        }
        return true;
    }
}
