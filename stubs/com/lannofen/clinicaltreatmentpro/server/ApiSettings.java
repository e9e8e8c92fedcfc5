package com.lannofen.clinicaltreatmentpro.server;

/**
 * Stand-in for the app's server configuration and for the values its native library (hello-jni)
 * holds: every setting is an environment variable, and the defaults below are the one place they
 * are kept in Java. stubs/jni/hello-jni.c mirrors them; keep the two equal.
 */
public final class ApiSettings {
    public static final int DEFAULT_PORT = 18080;                 // CTP_API_PORT
    public static final String DEFAULT_HOST = "127.0.0.1";        // CTP_HOST
    public static final String DEFAULT_API_PATH = "/api";         // CTP_API_PATH
    public static final String DEFAULT_REQ_AES = "localreq";      // CTP_REQ_AES
    // app_key + "90L" and app_salt + "90jgY" become the 16-character content key and IV
    public static final String DEFAULT_APP_KEY = "localappkey00"; // CTP_APP_KEY
    public static final String DEFAULT_APP_SALT = "localsalt00";  // CTP_APP_SALT
    public static final String DEFAULT_APP_CIFER = "localcifer";  // CTP_APP_CIFER

    /** The IV the app encrypts its requests with (FullscreenActivity.InitConfigTask). */
    public static final String REQUEST_IV = "YOUR_AES_IV_HERE";

    private ApiSettings() { }

    static String env(String name, String defaultValue) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public static int port() {
        return Integer.parseInt(env("CTP_API_PORT", String.valueOf(DEFAULT_PORT)));
    }

    /** What the app's getBaseUrl() answers. */
    public static String baseUrl() {
        return env("CTP_BASE_URL", "http://" + DEFAULT_HOST + ":" + port());
    }

    /** What the app's getApiVersion() answers: requests go to baseUrl() + apiPath() + "/user/...". */
    public static String apiPath() {
        return env("CTP_API_PATH", DEFAULT_API_PATH);
    }

    /** The AesCrypto key the app computes: reverse(getReqAes()) + swapEdgeChars("KEY_PART"). */
    public static String requestKey() {
        return new StringBuilder(env("CTP_REQ_AES", DEFAULT_REQ_AES)).reverse() + "TEY_PARK";
    }

    public static String appKey() { return env("CTP_APP_KEY", DEFAULT_APP_KEY); }

    public static String appSalt() { return env("CTP_APP_SALT", DEFAULT_APP_SALT); }

    public static String appCifer() { return env("CTP_APP_CIFER", DEFAULT_APP_CIFER); }

    /** The JSON file the store is kept in; null (the default): kept in memory only. */
    public static String storeFile() { return env("CTP_STORE_FILE", null); }

    /** The folder the files under base URL + /database/ are served from. */
    public static String databaseDir() { return env("CTP_DATABASE_DIR", "target/database"); }

    /** The folder the files under base URL + /imgads/ (Home's slider pictures) are served from. */
    public static String imagesDir() { return env("CTP_IMGADS_DIR", "target/imgads"); }
}
