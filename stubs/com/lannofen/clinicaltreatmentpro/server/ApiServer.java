package com.lannofen.clinicaltreatmentpro.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.lannofen.clinicaltreatmentpro.database.AesCrypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's API server. It listens on 127.0.0.1 and answers POST form requests under
 * ApiSettings.apiPath(). A request's payload is its form field auth_token: JSON encrypted with
 * AesCrypto under the app's request key (ApiSettings.requestKey()). Answers are JSON
 * {error, msg, ...}, with auth_token = the AesCrypto-encrypted JSON where the app reads one.
 * Each endpoint is a Handler in routes, working over the store (ApiStore).
 * Tests and the app driver call start() and stop(); start().store seeds or resets the data.
 * Runs where AesCrypto runs: in a Robolectric-hosted JVM (android.util.Base64, org.json).
 */
public class ApiServer {
    /** One endpoint: reads the request, returns the JSON answer. */
    interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** A request's form fields. */
    static class Request {
        final Map<String, String> form;

        Request(Map<String, String> form) {
            this.form = form;
        }

        /** The auth_token field, decrypted: the JSON the app sent. */
        JSONObject payload() throws JSONException {
            String token = form.get("auth_token");
            String json = token == null ? null : AesCrypto.decrypt(ApiSettings.requestKey(), token);
            if (json == null) throw new IllegalArgumentException("missing or undecryptable auth_token");
            return new JSONObject(json);
        }
    }

    private static ApiServer running;

    public final ApiStore store;
    private final HttpServer http;
    final Map<String, Handler> routes = new HashMap<>();

    private ApiServer(int port, ApiStore store) throws IOException {
        this.store = store;
        routes.put("/user/getappdetails", this::appDetails);
        PurchaseEndpoints.register(routes);
        AccountEndpoints.register(routes, store);
        HomeEndpoints.register(routes, store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(ApiSettings.apiPath() + "/", this::serve);
        MessagesEndpoints.register(routes, http, store);
        http.start();
    }

    /** Starts the server on the port setting, or returns the one already running. */
    public static ApiServer start() throws IOException {
        return start(ApiSettings.port());
    }

    /** Starts the server on that port (0: any free one), or returns the one already running. */
    public static synchronized ApiServer start(int port) throws IOException {
        if (running == null) running = new ApiServer(port, new ApiStore(ApiSettings.storeFile()));
        return running;
    }

    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Where the app's requests go: base URL + API path. */
    public String url() {
        return "http://127.0.0.1:" + port() + ApiSettings.apiPath();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ApiSettings.apiPath().length());
        Handler handler = routes.get(path);
        int status = 200;
        JSONObject answer;
        try {
            if (handler == null) {
                status = 404;
                answer = error("no endpoint " + path);
            } else {
                answer = handler.handle(new Request(form(exchange)));
            }
        } catch (Exception e) {
            status = e instanceof IllegalArgumentException ? 400 : 500;
            answer = error(String.valueOf(e.getMessage()));
        }
        byte[] body = answer.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return form;
    }

    /** {error: false, msg, auth_token: the payload encrypted as the app decrypts it}. */
    static JSONObject ok(String msg, JSONObject payload) throws JSONException {
        String token = AesCrypto.encrypt(ApiSettings.requestKey(), ApiSettings.REQUEST_IV, payload.toString());
        return new JSONObject().put("error", false).put("msg", msg).put("auth_token", token);
    }

    /** {error: true, msg}; a handler may add errorCode. */
    static JSONObject error(String msg) {
        try {
            return new JSONObject().put("error", true).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * /user/getappdetails (FullscreenActivity.FetchAppDetailsTask, empty form): the "appdetails"
     * record, plain defaults for what it lacks, and the content keys from the settings; sent as
     * auth_token {data: "<that JSON as a string>"}.
     */
    JSONObject appDetails(Request request) throws JSONException {
        JSONObject data = appDetailsData(store)
                .put("app_key", ApiSettings.appKey())
                .put("app_salt", ApiSettings.appSalt())
                .put("app_cifer", ApiSettings.appCifer());
        return ok("App details", new JSONObject().put("data", data.toString()));
    }

    /** The store's "appdetails" record as the app reads it, plain defaults for what it lacks. */
    static JSONObject appDetailsData(ApiStore store) throws JSONException {
        JSONObject stored = store.record("appdetails");
        return new JSONObject()
                .put("appdetails_id", stored.optInt("appdetails_id", 1))
                .put("bannertext", stored.optString("bannertext", ""))
                .put("version_app", stored.optInt("version_app", 1))
                .put("version_db", stored.optInt("version_db", 1))
                .put("paidcountries", stored.optString("paidcountries", ""))
                .put("trialdays", stored.optInt("trialdays", 7))
                .put("whatsapp", stored.optString("whatsapp", ""))
                .put("bankdetails", stored.optString("bankdetails", ""));
    }
}
