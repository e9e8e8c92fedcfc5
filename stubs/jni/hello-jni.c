/*
 * Stand-in for the app's native library hello-jni (libhello-jni.so, not in the project), which
 * FullscreenActivity loads for its server address, request key part and database passphrase part.
 * Each getter but the licence key's answers an environment variable, or the default below when it is
 * unset or empty.
 * The defaults mirror stubs/com/lannofen/clinicaltreatmentpro/server/ApiSettings.java: keep them equal.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define DEFAULT_PORT "18080"       /* CTP_API_PORT */
#define DEFAULT_HOST "127.0.0.1"   /* CTP_HOST */
#define DEFAULT_API_PATH "/api"    /* CTP_API_PATH */
#define DEFAULT_REQ_AES "localreq" /* CTP_REQ_AES */
#define DEFAULT_DB_PASS "localdb"  /* CTP_DB_PASS_POSTFIX */

static const char *setting(const char *name, const char *default_value) {
    const char *value = getenv(name);
    return value != NULL && *value != '\0' ? value : default_value;
}

static jstring answer(JNIEnv *env, const char *name, const char *default_value) {
    return (*env)->NewStringUTF(env, setting(name, default_value));
}

#define GETTER(method) JNIEXPORT jstring JNICALL \
    Java_com_lannofen_clinicaltreatmentpro_FullscreenActivity_##method(JNIEnv *env, jobject self)

/* CTP_BASE_URL, by default http://127.0.0.1:<CTP_API_PORT>, as ApiSettings.baseUrl() */
GETTER(getBaseUrl) {
    char url[256];
    snprintf(url, sizeof url, "http://" DEFAULT_HOST ":%s", setting("CTP_API_PORT", DEFAULT_PORT));
    return answer(env, "CTP_BASE_URL", url);
}

GETTER(getApiVersion) { return answer(env, "CTP_API_PATH", DEFAULT_API_PATH); }

GETTER(getHostName) { return answer(env, "CTP_HOST", DEFAULT_HOST); }

GETTER(getReqAes) { return answer(env, "CTP_REQ_AES", DEFAULT_REQ_AES); }

GETTER(getDbPassPostFix) { return answer(env, "CTP_DB_PASS_POSTFIX", DEFAULT_DB_PASS); }

/* The licence public key: always empty, so no purchase signature verifies (no setting passes the check). */
GETTER(getBase64PublicKey) { return (*env)->NewStringUTF(env, ""); }
