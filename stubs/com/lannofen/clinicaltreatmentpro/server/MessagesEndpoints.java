package com.lannofen.clinicaltreatmentpro.server;

import android.app.ActivityThread;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's endpoints for push tokens and file downloads:
 *  - /user/updatepushtoken (MyFirebaseMessagingService.PushTokenTask, {email, token}): keeps the
 *    token as pushtoken of that user in the store's "users" table.
 *  - GET/HEAD base URL + /database/NAME (SettingsActivity's downloads): the file NAME in the folder
 *    of the setting CTP_DATABASE_DIR (default target/database); ct_v5.db, when that folder lacks
 *    it, is the app's own asset. Byte ranges are answered with 206.
 *  - GET base URL + /imgads/NAME (Home's slider pictures): the file NAME in the folder of the
 *    setting CTP_IMGADS_DIR (default target/imgads), served the same way.
 */
final class MessagesEndpoints {
    private MessagesEndpoints() { }

    static void register(Map<String, ApiServer.Handler> routes, HttpServer http, ApiStore store) {
        routes.put("/user/updatepushtoken", request -> updatePushToken(store, request));
        http.createContext("/database/", exchange -> serveFile(exchange, "/database/", ApiSettings.databaseDir()));
        http.createContext("/imgads/", exchange -> serveFile(exchange, "/imgads/", ApiSettings.imagesDir()));
    }

    static JSONObject updatePushToken(ApiStore store, ApiServer.Request request) throws Exception {
        JSONObject payload = request.payload();
        JSONArray users = store.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.optString("email").equalsIgnoreCase(payload.getString("email"))) {
                user.put("pushtoken", payload.getString("token"));
                store.save();
                return new JSONObject().put("error", false).put("msg", "Push token updated");
            }
        }
        return ApiServer.error("User not found");
    }

    private static void serveFile(HttpExchange exchange, String prefix, String folder) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(prefix.length());
        byte[] content = null;
        File file = new File(folder, name);
        if (!name.isEmpty() && !name.contains("/") && !name.startsWith(".") && file.isFile()) {
            content = Files.readAllBytes(file.toPath());
        } else if (prefix.equals("/database/") && name.equals("ct_v5.db")) {
            try (InputStream in = ActivityThread.currentApplication().getAssets().open(name)) {
                content = in.readAllBytes();
            }
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int start = 0, end = content.length - 1, status = 200;
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (range.matches()) {
            start = Integer.parseInt(range.group(1));
            if (!range.group(2).isEmpty()) end = Math.min(end, Integer.parseInt(range.group(2)));
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = Math.max(0, end - start + 1);
        if (head) exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
        exchange.sendResponseHeaders(status, head ? -1 : length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(content, start, length);
        }
    }
}
