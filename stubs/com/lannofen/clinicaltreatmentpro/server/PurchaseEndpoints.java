package com.lannofen.clinicaltreatmentpro.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The licence servers' endpoints on the API server stand-in. Licences are not sold here, so each
 * one reads its request and refuses:
 * /subscription/postkey (PurchasepakistanActivity: auth_token {keyname, email}) answers error(msg);
 * the smart-key server (SmartkeyActivity, VerifiCodeActivity; plain form, answer {status, msg}),
 * reached when the system property ctp.smartkey.server names this server's url(), answers status "error".
 */
final class PurchaseEndpoints {
    private PurchaseEndpoints() { }

    static void register(Map<String, ApiServer.Handler> routes) {
        routes.put("/subscription/postkey", PurchaseEndpoints::postKey);
        routes.put("/smartkey/registerkey.php", request -> smartKeyRefusal(request, "smartkey", "This smart key is not valid"));
        routes.put("/smartkey/registeruser.php", request -> smartKeyRefusal(request, "phone", "This phone number has no smart key"));
        routes.put("/smartkey/registertoken.php", request -> smartKeyRefusal(request, "phone", "This phone number has no smart key"));
    }

    static JSONObject postKey(ApiServer.Request request) throws JSONException {
        JSONObject key = request.payload();
        if (key.optString("keyname").isEmpty() || key.optString("email").isEmpty()) {
            throw new IllegalArgumentException("keyname and email are required");
        }
        return ApiServer.error("The key " + key.getString("keyname") + " is not valid");
    }

    static JSONObject smartKeyRefusal(ApiServer.Request request, String field, String msg) throws JSONException {
        if (request.form.getOrDefault(field, "").isEmpty()) throw new IllegalArgumentException(field + " is required");
        return new JSONObject().put("status", "error").put("msg", msg);
    }
}
