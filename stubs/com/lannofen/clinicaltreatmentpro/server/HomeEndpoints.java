package com.lannofen.clinicaltreatmentpro.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The API server's endpoints for the home screen: /user/getdata (the app details, and the user with
 * its subscription when the email is registered; the trial state and push token the app reports are
 * kept with the user) and /user/listadimages (the slider images of the store's "adimages" table for a
 * country, country_id 0 meaning every country).
 */
class HomeEndpoints {
    private final ApiStore store;
    private final AccountEndpoints accounts;

    private HomeEndpoints(ApiStore store) {
        this.store = store;
        this.accounts = new AccountEndpoints(store);
    }

    static void register(Map<String, ApiServer.Handler> routes, ApiStore store) {
        HomeEndpoints e = new HomeEndpoints(store);
        routes.put("/user/getdata", e::getData);
        routes.put("/user/listadimages", e::listAdImages);
    }

    /** {email, trialexpired, token}: auth_token {data: "<app details [+ user {.., subscription}]>"}. */
    JSONObject getData(ApiServer.Request request) throws Exception {
        JSONObject p = request.payload();
        JSONObject data = ApiServer.appDetailsData(store);
        JSONObject user = accounts.find("users", "email", p.optString("email"));
        if (user != null) {
            if (p.optInt("trialexpired") == 1) user.put("istrialexpired", 1);
            user.put("pushtoken", p.optString("token"));
            store.save();
            JSONObject answer = new JSONObject()
                    .put("user_id", user.getInt("user_id")).put("username", user.optString("username"))
                    .put("password", user.optString("password")).put("email", user.getString("email"))
                    .put("uuid", user.optString("uuid")).put("avatar", user.optString("avatar"))
                    .put("is_locked", user.optInt("is_locked")).put("lock_reason", user.optString("lock_reason"))
                    .put("istrialexpired", user.optInt("istrialexpired"));
            JSONObject subscription = accounts.subscription(user.getString("email"));
            if (subscription != null) answer.put("subscription", subscription);
            data.put("user", answer);
        }
        return ApiServer.ok("Data", new JSONObject().put("data", data.toString()));
    }

    /** Form field country_id: {error, msg, data: [{name}]}. */
    JSONObject listAdImages(ApiServer.Request request) throws JSONException {
        String country = request.form.getOrDefault("country_id", "0");
        JSONArray all = store.table("adimages"), data = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject image = all.getJSONObject(i);
            if (country.equals("0") || String.valueOf(image.optInt("country_id")).equals(country))
                data.put(new JSONObject().put("name", image.getString("name")));
        }
        return new JSONObject().put("error", false).put("msg", "Images").put("data", data);
    }
}
