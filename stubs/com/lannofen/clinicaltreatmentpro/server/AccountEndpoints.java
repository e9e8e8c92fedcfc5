package com.lannofen.clinicaltreatmentpro.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The API server's account endpoints, over the store's tables: "users" (the account, with its
 * password as a SHA-256 hash, its device uuid, lock state), "devices" (each device a user signed
 * in from), "subscriptions" (by user_email), "countries" and "occupations" (seeded with a few rows
 * when empty). Signing in from a device makes it the account's device: the app signs out any other
 * (HomeActivity compares the user's uuid with its own). Errors carry the errorCode the app reads:
 * 1001 invalid credentials / user not registered, 1002 incomplete form, 1003 email taken.
 */
class AccountEndpoints {
    private final ApiStore store;

    AccountEndpoints(ApiStore store) {
        this.store = store;
    }

    static void register(Map<String, ApiServer.Handler> routes, ApiStore store) {
        AccountEndpoints e = new AccountEndpoints(store);
        routes.put("/user/listcountries", e::listCountries);
        routes.put("/user/logindefault", e::login);
        routes.put("/user/checkuser", e::checkUser);
        routes.put("/user/registeruser", e::registerUser);
        routes.put("/user/changepassword", e::changePassword);
        routes.put("/subscription/getactivesubscription", e::activeSubscription);
    }

    /** Plain {error, msg, data: [{id, name, phonecode, iso2, iso3}]} (LoginActivity reads no auth_token). */
    JSONObject listCountries(ApiServer.Request request) throws JSONException {
        return new JSONObject().put("error", false).put("msg", "Countries").put("data", countries());
    }

    /** {email, password, uuid, device_details, pushtoken}: the user and subscription, or 1001. */
    JSONObject login(ApiServer.Request request) throws Exception {
        JSONObject p = request.payload();
        JSONObject user = find("users", "email", p.optString("email"));
        if (user == null || !user.getString("password").equals(hash(p.optString("password")))) {
            return ApiServer.error("Invalid credentials").put("errorCode", 1001);
        }
        return signedIn(user, p, "Login successful");
    }

    /** {user_phone or user_email, uuid, device_details, pushtoken}: as login, or 1001 with the registration lists. */
    JSONObject checkUser(ApiServer.Request request) throws Exception {
        JSONObject p = request.payload();
        JSONObject user = p.has("user_phone") ? find("users", "user_phone", p.optString("user_phone"))
                : find("users", "email", p.optString("user_email"));
        if (user == null) {
            return ApiServer.error("User not registered").put("errorCode", 1001)
                    .put("occupations", occupations()).put("countries", countries());
        }
        return signedIn(user, p, "User found");
    }

    /** {username, password, user_phone, email, avatar, country_id, oc_id, octitle, uuid, device_details, pushtoken}. */
    JSONObject registerUser(ApiServer.Request request) throws Exception {
        JSONObject p = request.payload();
        String email = p.optString("email");
        if (email.isEmpty() || p.optString("password").isEmpty()) {
            return ApiServer.error("Email and password are required").put("errorCode", 1002);
        }
        if (find("users", "email", email) != null) {
            return ApiServer.error("This email is already registered. Kindly login with it").put("errorCode", 1003);
        }
        JSONArray users = store.table("users");
        int id = 1;
        for (int i = 0; i < users.length(); i++) id = Math.max(id, users.getJSONObject(i).getInt("user_id") + 1);
        JSONObject user = new JSONObject().put("user_id", id).put("username", p.optString("username"))
                .put("password", hash(p.getString("password"))).put("email", email).put("avatar", p.optString("avatar"))
                .put("user_phone", p.optString("user_phone")).put("country_id", p.optInt("country_id"))
                .put("state_id", 0).put("city_id", 0).put("occupation_id", p.optInt("oc_id"))
                .put("occupationtitle", p.optString("octitle")).put("is_locked", 0).put("created", today())
                .put("istrialexpired", 0);
        users.put(user);
        return signedIn(user, p, "Registered successfully");
    }

    /** {email, password}: sets the new password. */
    JSONObject changePassword(ApiServer.Request request) throws Exception {
        JSONObject p = request.payload();
        JSONObject user = find("users", "email", p.optString("email"));
        if (user == null) return ApiServer.error("No account with this email");
        user.put("password", hash(p.getString("password")));
        store.save();
        return ApiServer.ok("Password changed. Kindly login again with the new password", new JSONObject());
    }

    /** {email}: the user's subscription that has not ended, as auth_token {subscription: "<JSON>"}. */
    JSONObject activeSubscription(ApiServer.Request request) throws Exception {
        JSONObject subscription = subscription(request.payload().optString("email"));
        if (subscription == null || subscription.getInt("is_expired") == 1) return ApiServer.error("No active subscription");
        return ApiServer.ok("Active subscription", new JSONObject().put("subscription", subscription.toString()));
    }

    /** Records the device, makes it the account's device, and answers the user as the app stores it. */
    private JSONObject signedIn(JSONObject user, JSONObject p, String msg) throws JSONException {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        store.table("devices").put(new JSONObject().put("user_id", user.getInt("user_id")).put("uuid", p.optString("uuid"))
                .put("device_details", p.optString("device_details")).put("pushtoken", p.optString("pushtoken"))
                .put("lastlogin", now));
        user.put("uuid", p.optString("uuid")).put("lastlogin", now);
        store.save();
        JSONObject answer = new JSONObject(user.toString());
        answer.remove("user_phone");
        if (!answer.has("lock_reason") || answer.getInt("is_locked") == 0) answer.remove("lock_reason");
        JSONObject subscription = subscription(user.getString("email"));
        if (subscription != null) answer.put("subscription", subscription.toString());
        return ApiServer.ok(msg, new JSONObject().put("user", answer.toString()));
    }

    /** The user's latest subscription, is_expired worked out from its end date. */
    JSONObject subscription(String email) throws JSONException {
        JSONArray all = store.table("subscriptions");
        JSONObject latest = null;
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (s.optString("user_email").equalsIgnoreCase(email)
                    && (latest == null || s.getString("date_end").compareTo(latest.getString("date_end")) > 0)) latest = s;
        }
        if (latest == null) return null;
        return new JSONObject(latest.toString()).put("is_expired", latest.getString("date_end").compareTo(today()) < 0 ? 1 : 0);
    }

    JSONObject find(String table, String field, String value) throws JSONException {
        JSONArray rows = store.table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!value.isEmpty() && row.optString(field).equalsIgnoreCase(value)) return row;
        }
        return null;
    }

    private JSONArray countries() throws JSONException {
        JSONArray rows = store.table("countries");
        if (rows.length() == 0) {
            rows.put(country(167, "Pakistan", "92", "PK", "PAK")).put(country(101, "India", "91", "IN", "IND"))
                    .put(country(230, "United Kingdom", "44", "GB", "GBR")).put(country(231, "United States", "1", "US", "USA"));
        }
        return rows;
    }

    private static JSONObject country(int id, String name, String phonecode, String iso2, String iso3) throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("phonecode", phonecode).put("iso2", iso2).put("iso3", iso3);
    }

    private JSONArray occupations() throws JSONException {
        JSONArray rows = store.table("occupations");
        if (rows.length() == 0) {
            String[] names = {"Doctor", "Nurse", "Pharmacist", "Medical student"};
            for (int i = 0; i < names.length; i++) rows.put(new JSONObject().put("occupation_id", i + 1).put("name", names[i]));
        }
        return rows;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    static String hash(String password) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
