package com.lannofen.clinicaltreatmentpro.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lannofen.clinicaltreatmentpro.database.AesCrypto;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {
    @After
    public void stopServer() {
        ApiServer.stop();
    }

    private static Response post(String url) throws Exception {
        Request request = new Request.Builder().url(url).post(new FormBody.Builder().build()).build();
        return new OkHttpClient().newCall(request).execute();
    }

    @Test
    public void answersAppDetailsFromTheStore() throws Exception {
        ApiServer server = ApiServer.start(0);   // any free port: other builds may run the tests too
        server.store.reset();
        server.store.seed("{\"appdetails\": {\"bannertext\": \"Welcome\", \"trialdays\": 14}}");

        JSONObject answer = new JSONObject(post(server.url() + "/user/getappdetails").body().string());
        assertFalse(answer.getBoolean("error"));
        // decrypted as FetchAppDetailsTask does, with the key the app builds from hello-jni's getReqAes()
        String appKey = new StringBuilder(ApiSettings.DEFAULT_REQ_AES).reverse() + "TEY_PARK";
        String token = AesCrypto.decrypt(appKey, answer.getString("auth_token"));
        JSONObject data = new JSONObject(new JSONObject(token).getString("data"));
        assertEquals(ApiSettings.DEFAULT_APP_KEY, data.getString("app_key"));
        assertEquals(ApiSettings.DEFAULT_APP_SALT, data.getString("app_salt"));
        assertEquals(ApiSettings.DEFAULT_APP_CIFER, data.getString("app_cifer"));
        assertEquals("Welcome", data.getString("bannertext"));
        assertEquals(14, data.getInt("trialdays"));
        assertEquals(1, data.getInt("version_db"));
        assertEquals("", data.getString("bankdetails"));

        assertEquals(404, post(server.url() + "/user/nothing").code());
    }
}
