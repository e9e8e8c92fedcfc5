package com.lannofen.clinicaltreatmentpro.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lannofen.clinicaltreatmentpro.database.AesCrypto;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountEndpointsTest {
    @After
    public void stopServer() {
        ApiServer.stop();
    }

    private static JSONObject post(ApiServer server, String path, JSONObject payload) throws Exception {
        String token = AesCrypto.encrypt(ApiSettings.requestKey(), ApiSettings.REQUEST_IV, payload.toString());
        Request request = new Request.Builder().url(server.url() + path)
                .post(new FormBody.Builder().add("auth_token", token).build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    private static JSONObject user(JSONObject answer) throws Exception {
        return new JSONObject(new JSONObject(AesCrypto.decrypt(ApiSettings.requestKey(), answer.getString("auth_token"))).getString("user"));
    }

    @Test
    public void signingInFromAnotherDeviceMakesItTheAccountsDevice() throws Exception {
        ApiServer server = ApiServer.start(0);
        server.store.reset();
        JSONObject form = new JSONObject().put("username", "Omar").put("password", "omar-pass-1").put("email", "omar@example.com")
                .put("user_phone", "+923005555555").put("oc_id", "2").put("octitle", "Nurse").put("uuid", "phone-a");
        assertEquals("phone-a", user(post(server, "/user/registeruser", form)).getString("uuid"));

        JSONObject login = new JSONObject().put("email", "omar@example.com").put("password", "omar-pass-1").put("uuid", "phone-b");
        assertEquals("phone-b", user(post(server, "/user/logindefault", login)).getString("uuid"));
        assertEquals("phone-b", server.store.table("users").getJSONObject(0).getString("uuid"));
        assertEquals(2, server.store.table("devices").length());
        assertFalse(server.store.table("users").getJSONObject(0).getString("password").contains("omar-pass-1"));

        JSONObject check = new JSONObject().put("user_phone", "+923005555555").put("uuid", "phone-c");
        assertEquals("phone-c", user(post(server, "/user/checkuser", check)).getString("uuid"));
        assertEquals(1001, post(server, "/user/checkuser", check.put("user_phone", "+923000000000")).getInt("errorCode"));
    }
}
