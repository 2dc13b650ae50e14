// Stand-in for the MySDK server (not the real server): tells its time and checks and activates the
// promo codes of stubs/promocodes.json, counting uses in memory. It listens at the server_url of
// the app's settings file.
package com.talrator.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySDKServer {
    private static final Gson GSON = new Gson();
    private static HttpServer sServer;

    private final Map<String, PromoCode> mCodes;
    private final Map<String, Integer> mUses = new HashMap<>();

    private MySDKServer(Map<String, PromoCode> codes) {
        mCodes = codes;
    }

    /** Starts the server unless it runs already. Paths are relative to the project's root. */
    public static synchronized void main(String[] args) throws IOException {
        if (sServer != null) return;
        Settings settings = read("src/main/assets/mysdk_settings.json", Settings.class);
        MySDKServer server = new MySDKServer(read("stubs/promocodes.json",
                new TypeToken<Map<String, PromoCode>>() {}.getType()));
        URL address = new URL(settings.server_url);
        sServer = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        sServer.createContext("/time", exchange -> reply(exchange, "{\"time\":" + System.currentTimeMillis() + "}"));
        sServer.createContext(new URL(settings.promo_code_url).getPath(), exchange -> {
            try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                reply(exchange, GSON.toJson(server.answer(GSON.fromJson(body, Request.class))));
            }
        });
        sServer.start();
        System.out.println("MySDK server stand-in listening at " + settings.server_url);
    }

    public static synchronized void stop() {
        if (sServer == null) return;
        sServer.stop(0);
        sServer = null;
    }

    private synchronized Map<String, Object> answer(Request request) {
        Map<String, Object> result = new HashMap<>();
        result.put("promo_code", request.promo_code);
        List<Reward> rewards = new ArrayList<>();
        PromoCode code = mCodes.get(request.promo_code);
        int uses = mUses.getOrDefault(request.promo_code, 0);
        if (code == null) {
            result.put("error_message", "invalid");
        } else if (code.over) {
            result.put("error_message", "over");
        } else if (uses >= code.max_uses) {
            result.put("error_message", "maxreached");
        } else {
            result.put("error_message", "");
            rewards = code.rewards;
            if (request.activate) mUses.put(request.promo_code, uses + 1);
        }
        result.put("rewards", rewards);
        return result;
    }

    private static <T> T read(String path, java.lang.reflect.Type type) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        }
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Settings {
        String server_url;
        String promo_code_url;
    }

    private static class Request {
        String promo_code;
        boolean activate;
    }

    private static class Reward {
        String type;
        String amount;
    }

    private static class PromoCode {
        List<Reward> rewards;
        boolean over;
        int max_uses;
    }
}
