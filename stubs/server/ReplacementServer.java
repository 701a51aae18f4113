/*
 * Stands in for the app's own servers (account, portal config, pay/order, log upload, region by IP), which
 * cannot be reached here: a small HTTP server on 127.0.0.1 that does the work itself. Its state lives in a
 * folder given at start; its game list and configs come from the data files in stubs/server/data.
 *
 * Start: ReplacementServer.start(stateDir) returns the base URL (tests, the app's start command), or standalone
 * java -cp target/classes:$(cat target/jar-classpath.txt) server.ReplacementServer --port 0 --data DIR
 * [--data-files stubs/server/data] [--cipher-key KEY]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ReplacementServer {

    /** "/api/<version>/<platform>/<part>", the form of AccountApi.buildVersionedUrl and the portal loaders. */
    private static final Pattern API_PATH = Pattern.compile("^/api/(v\\d+)/(android|_all)/(.+)$");

    static final Gson GSON = new Gson();

    /** Folder of the game list and configs. */
    static File dataFiles = new File("stubs/server/data");

    /**
     * Key of the format CipherUtils.encryptWithKey shows (AES/CBC/PKCS5, IV first, Base64). The app's key is
     * hidden; while none is given, bodies the app would encrypt are served and read plain.
     */
    static String cipherKey;

    static String baseUrl;

    private static final Map<String, String> dataOverrides = new java.util.concurrent.ConcurrentHashMap<>();

    static State state;

    private static HttpServer httpServer;

    private static ExecutorService executor;

    private ReplacementServer() {
    }

    public static String start(File stateDir) throws IOException {
        return start(stateDir, 0);
    }

    /**
     * Listens on 127.0.0.1 (port 0: a free one) and returns the base URL, e.g. "http://127.0.0.1:40123".
     */
    public static synchronized String start(File stateDir, int port) throws IOException {
        if (httpServer != null) {
            return baseUrl;
        }
        state = State.load(stateDir);
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", ReplacementServer::dispatch);
        executor = Executors.newCachedThreadPool();
        httpServer.setExecutor(executor);
        httpServer.start();
        baseUrl = "http://127.0.0.1:" + httpServer.getAddress().getPort();
        log("listening on " + baseUrl + ", state in " + stateDir.getAbsolutePath());
        return baseUrl;
    }

    /** The verification code last sent to the phone (a test reads it as the user reads the SMS); null if none. */
    public static synchronized String smsCode(String phoneNumber) {
        State.SmsCode code = state == null ? null : state.smsCodes.get(phoneNumber);
        return code == null ? null : code.code;
    }

    /** The app events received so far, each as the JSON text the app sent. */
    public static synchronized List<String> appEvents() {
        List<String> events = new ArrayList<>();
        if (state != null) {
            synchronized (state) {
                for (JsonObject event : state.appEvents) {
                    events.add(event.toString());
                }
            }
        }
        return events;
    }

    public static synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            executor.shutdownNow();
            dataOverrides.clear();
            httpServer = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 0;
        File stateDir = new File("target/server-state");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(args[i + 1]);
                    break;
                case "--data":
                    stateDir = new File(args[i + 1]);
                    break;
                case "--data-files":
                    dataFiles = new File(args[i + 1]);
                    break;
                case "--cipher-key":
                    cipherKey = args[i + 1];
                    break;
                default:
                    throw new IllegalArgumentException(args[i]);
            }
        }
        System.out.println(start(stateDir, port));
    }

    static void log(String message) {
        System.out.println("[server] " + message);
    }

    private static void dispatch(HttpExchange exchange) {
        try {
            Call call = new Call(exchange);
            log(call.method + " " + exchange.getRequestURI());
            boolean handled;
            synchronized (state) {
                Matcher api = API_PATH.matcher(call.path);
                if (call.path.startsWith("/mgc/")) {
                    handled = MiniGameHandler.handle(call, call.path.substring("/mgc/".length()));
                } else if (call.path.startsWith("/pay/")) {
                    handled = PayHandler.handle(call, call.path.substring("/pay/".length()));
                } else if (call.path.startsWith("/upload/")) {
                    handled = AccountHandler.handleUpload(call, call.path.substring("/upload/".length()));
                } else if (call.path.startsWith("/files/")) {
                    handled = PortalHandler.serveFile(call, call.path.substring("/files/".length()));
                } else if (call.path.startsWith("/static/icons/")) {
                    handled = PortalHandler.serveFile(call, call.path.substring("/static/icons/".length()));
                } else if (call.path.equals("/v3/report/client/log")) {
                    handled = ReportHandler.storeLog(call);
                } else if (call.path.equals("/v3/report/client/app/app_event")) {
                    handled = ReportHandler.storeAppEvent(call);
                } else if (api.matches()) {
                    String part = api.group(3);
                    handled = TranslateHandler.handle(call, part)
                            || AccountHandler.handle(call, part)
                            || WelfareHandler.handle(call, part)
                            || ReportHandler.handle(call, part)
                            || PortalHandler.handle(call, part);
                } else {
                    handled = false;
                }
                if (!"GET".equals(call.method)) {
                    state.save();
                }
            }
            if (!handled) {
                call.reply(404, result(404, "no such path"));
            }
        } catch (IOException | RuntimeException e) {
            log("failed: " + e);
        } finally {
            exchange.close();
        }
    }

    static JsonObject result(int resultCode, String errorInfo) {
        JsonObject json = new JsonObject();
        json.addProperty("resultCode", resultCode);
        if (errorInfo != null) {
            json.addProperty("errorInfo", errorInfo);
        }
        return json;
    }

    /**
     * A data file as text, with "${baseUrl}" replaced by this server's base URL and "${port}" by its port; null if
     * absent.
     */
    static String dataText(String name) throws IOException {
        File file = new File(dataFiles, name);
        String text = dataOverrides.get(name);
        if (text == null && !file.isFile()) {
            return null;
        }
        if (text == null) {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        return text.replace("${baseUrl}", baseUrl)
                .replace("${port}", String.valueOf(httpServer.getAddress().getPort()));
    }

    /**
     * Serves the text in place of data file NAME until the server stops (a test's phone whose servers answer
     * otherwise, e.g. portal/configs/h5Game.json hiding H5 games from the channel).
     */
    public static synchronized void overrideData(String name, String text) {
        dataOverrides.put(name, text);
    }

    static JsonObject dataObject(String name) throws IOException {
        String text = dataText(name);
        return text == null ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    static String sha1Base64(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            return Base64.getEncoder().encodeToString(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String newToken() {
        byte[] bytes = new byte[18];
        new SecureRandom().nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** One request and its reply. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            this.body = exchange.getRequestBody().readAllBytes();
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }

        String query(String name) {
            return query.getOrDefault(name, "");
        }

        /** The body as a JSON object: plain JSON, or the app's cipher format when a key is set; else empty. */
        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.startsWith("{") && cipherKey != null && !text.isEmpty()) {
                text = decrypt(text);
            }
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** Every request header value, with a leading "Bearer " taken off (token and nonce look-ups). */
        List<String> headerValues() {
            return exchange.getRequestHeaders().values().stream().flatMap(List::stream)
                    .map(value -> value.startsWith("Bearer ") ? value.substring(7) : value).toList();
        }

        String remoteAddress() {
            return exchange.getRemoteAddress().getAddress().getHostAddress();
        }

        void reply(int code, JsonElement json) throws IOException {
            replyBytes(code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        }

        /** Replies in the app's cipher format when a key is set (the client decrypts these bodies), else plain. */
        void replySecret(int code, JsonElement json) throws IOException {
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            replyBytes(code, cipherKey == null ? bytes : encrypt(bytes), "text/plain;charset=UTF-8");
        }

        /** A portal config: ETag for conditional GETs; gzip in the body where the client's loader unzips it. */
        void replyConfig(byte[] bytes, boolean gzip) throws IOException {
            String etag = '"' + sha1Base64(new String(bytes, StandardCharsets.UTF_8)) + '"';
            exchange.getResponseHeaders().set("ETag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            if (gzip) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(bytes);
                }
                bytes = zipped.toByteArray();
            }
            replyBytes(200, bytes, "application/octet-stream");
        }

        void replyBytes(int code, byte[] bytes, String contentType) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }

    private static byte[] encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey.getBytes(), "AES"), new IvParameterSpec(iv));
            byte[] raw = cipher.doFinal(plain);
            byte[] merged = new byte[iv.length + raw.length];
            System.arraycopy(iv, 0, merged, 0, iv.length);
            System.arraycopy(raw, 0, merged, iv.length, raw.length);
            return Base64.getEncoder().encode(merged);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String base64) {
        try {
            byte[] merged = Base64.getMimeDecoder().decode(base64);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cipherKey.getBytes(), "AES"), new IvParameterSpec(merged, 0, 16));
            return new String(cipher.doFinal(merged, 16, merged.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
