/*
 * STAND-IN, not the product: the native stream client "ga-hpsclient-lib" that
 * hik.business.ga.hpsclient.jni.GA_HPSClient loads (a device-facing renderer path of the
 * platform, which cannot be had here). Built by the pom with gcc and the JDK's JNI headers.
 * Sessions get increasing handles and remember their params; start and playback report through
 * the registered GA_HPSClientCallback, at once and on the calling thread: a header packet, then
 * stream packets made from the request. pause/resume/stop/destroy answer 0 for a known session
 * and an error code otherwise; a resume after the session's "pauseTimeout" (ms, a session param)
 * answers 28, a resume of a session that is not paused answers 23.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_SESSIONS 64
#define STREAM_PACKETS 3
#define OK 0
#define ERR_NOT_INIT 1
#define ERR_INVALID_SESSION 2
#define ERR_NO_SESSION_LEFT 3
#define ERR_BAD_URL 5
#define ERR_SEND_PLAY_FAIL 23
#define ERR_RECV_PLAY_TIMEOUT 28
#define DATATYPE_HEADER 1
#define DATATYPE_STREAM 2

enum { CREATED, PLAYING, PAUSED, STOPPED };

typedef struct {
    int handle;
    int state;
    char params[1024];
    jobject callback;
    long long pausedAt;
} Session;

static Session sessions[MAX_SESSIONS];
static int nextHandle = 1;
static int inited = 0;

static long long nowMs(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static Session *find(int handle) {
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (sessions[i].handle == handle && handle > 0) {
            return &sessions[i];
        }
    }
    return NULL;
}

static void report(JNIEnv *env, Session *s, int dataType, const char *text) {
    if (s->callback == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, s->callback);
    jmethodID m = (*env)->GetMethodID(env, cls, "onHPSClientDataCallback", "(II[BI)V");
    jsize len = (jsize) strlen(text);
    jbyteArray data = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, data, 0, len, (const jbyte *) text);
    (*env)->CallVoidMethod(env, s->callback, m, s->handle, dataType, data, len);
    (*env)->DeleteLocalRef(env, data);
}

static void reportMsg(JNIEnv *env, Session *s, int msgType) {
    if (s->callback == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, s->callback);
    jmethodID m = (*env)->GetMethodID(env, cls, "onHPSClientMsgCallback", "(II)V");
    (*env)->CallVoidMethod(env, s->callback, m, s->handle, msgType);
}

/* the header, then the stream packets of what was asked for */
static int play(JNIEnv *env, int port, jstring url, jstring user, const char *what) {
    Session *s = find(port);
    if (!inited) {
        return ERR_NOT_INIT;
    }
    if (s == NULL) {
        return ERR_INVALID_SESSION;
    }
    if (url == NULL || (*env)->GetStringUTFLength(env, url) == 0) {
        return ERR_BAD_URL;
    }
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    const char *name = user == NULL ? "" : (*env)->GetStringUTFChars(env, user, NULL);
    char text[2048];
    snprintf(text, sizeof text, "HEADER %s %s user=%s params=%s", what, u, name, s->params);
    s->state = PLAYING;
    report(env, s, DATATYPE_HEADER, text);
    for (int i = 1; i <= STREAM_PACKETS; i++) {
        snprintf(text, sizeof text, "PACKET %d/%d %s %s user=%s", i, STREAM_PACKETS, what, u, name);
        report(env, s, DATATYPE_STREAM, text);
    }
    (*env)->ReleaseStringUTFChars(env, url, u);
    if (user != NULL) (*env)->ReleaseStringUTFChars(env, user, name);
    return OK;
}

#define FN(name) Java_hik_business_ga_hpsclient_jni_GA_1HPSClient_##name

JNIEXPORT jint JNICALL FN(initLib)(JNIEnv *env, jobject self) {
    inited = 1;
    return OK;
}

JNIEXPORT jint JNICALL FN(initLibEx)(JNIEnv *env, jobject self, jobject logCallback) {
    inited = 1;
    return OK;
}

JNIEXPORT jint JNICALL FN(finiLib)(JNIEnv *env, jobject self) {
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (sessions[i].callback != NULL) {
            (*env)->DeleteGlobalRef(env, sessions[i].callback);
        }
        memset(&sessions[i], 0, sizeof(Session));
    }
    inited = 0;
    return OK;
}

JNIEXPORT jint JNICALL FN(createSession)(JNIEnv *env, jobject self) {
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (sessions[i].handle == 0) {
            memset(&sessions[i], 0, sizeof(Session));
            sessions[i].handle = nextHandle++;
            sessions[i].state = CREATED;
            return sessions[i].handle;
        }
    }
    return -1;
}

JNIEXPORT jint JNICALL FN(setSessionParams)(JNIEnv *env, jobject self, jint port, jstring json) {
    Session *s = find(port);
    if (s == NULL) {
        return ERR_INVALID_SESSION;
    }
    const char *p = json == NULL ? "" : (*env)->GetStringUTFChars(env, json, NULL);
    snprintf(s->params, sizeof s->params, "%s", p);
    if (json != NULL) {
        (*env)->ReleaseStringUTFChars(env, json, p);
    }
    return OK;
}

JNIEXPORT jint JNICALL FN(setHPSClientCallBack)(JNIEnv *env, jobject self, jint port, jobject callback) {
    Session *s = find(port);
    if (s == NULL) {
        return ERR_INVALID_SESSION;
    }
    if (s->callback != NULL) {
        (*env)->DeleteGlobalRef(env, s->callback);
        s->callback = NULL;
    }
    if (callback != NULL) {
        s->callback = (*env)->NewGlobalRef(env, callback);
    }
    return OK;
}

JNIEXPORT jint JNICALL FN(start)(JNIEnv *env, jobject self, jint port, jstring url, jstring netType,
                                 jint channel, jstring user, jstring pwd) {
    return play(env, port, url, user, "live");
}

JNIEXPORT jint JNICALL FN(playBackByTimeEx)(JNIEnv *env, jobject self, jint port, jstring url, jstring netType,
                                            jint channel, jstring user, jstring pwd, jstring begin, jstring end) {
    const char *b = begin == NULL ? "" : (*env)->GetStringUTFChars(env, begin, NULL);
    const char *e = end == NULL ? "" : (*env)->GetStringUTFChars(env, end, NULL);
    char what[256];
    snprintf(what, sizeof what, "playback %s~%s", b, e);
    if (begin != NULL) (*env)->ReleaseStringUTFChars(env, begin, b);
    if (end != NULL) (*env)->ReleaseStringUTFChars(env, end, e);
    return play(env, port, url, user, what);
}

/* "yyyyMMddTHHmmssZ" from a GA_ABSTime */
static void absTime(JNIEnv *env, jobject t, char *out, size_t size) {
    if (t == NULL) {
        snprintf(out, size, "");
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, t);
    int v[6];
    const char *names[6] = {"year", "month", "day", "hour", "minute", "second"};
    for (int i = 0; i < 6; i++) {
        v[i] = (*env)->GetIntField(env, t, (*env)->GetFieldID(env, cls, names[i], "I"));
    }
    snprintf(out, size, "%04d%02d%02dT%02d%02d%02dZ", v[0], v[1], v[2], v[3], v[4], v[5]);
}

JNIEXPORT jint JNICALL FN(playBackByTime)(JNIEnv *env, jobject self, jint port, jstring url, jstring netType,
                                          jint channel, jstring user, jstring pwd, jobject begin, jobject end) {
    char b[32], e[32], what[128];
    absTime(env, begin, b, sizeof b);
    absTime(env, end, e, sizeof e);
    snprintf(what, sizeof what, "playback %s~%s", b, e);
    return play(env, port, url, user, what);
}

JNIEXPORT jint JNICALL FN(pause)(JNIEnv *env, jobject self, jint port) {
    Session *s = find(port);
    if (s == NULL) {
        return ERR_INVALID_SESSION;
    }
    if (s->state != PLAYING) {
        return ERR_SEND_PLAY_FAIL;
    }
    s->state = PAUSED;
    s->pausedAt = nowMs();
    return OK;
}

JNIEXPORT jint JNICALL FN(resume)(JNIEnv *env, jobject self, jint port) {
    Session *s = find(port);
    if (s == NULL) {
        return ERR_INVALID_SESSION;
    }
    if (s->state != PAUSED) {
        return ERR_SEND_PLAY_FAIL;
    }
    const char *key = strstr(s->params, "\"pauseTimeout\":\"");
    long long timeout = key == NULL ? 60000 : atoll(key + strlen("\"pauseTimeout\":\""));
    if (nowMs() - s->pausedAt > timeout) {
        reportMsg(env, s, ERR_RECV_PLAY_TIMEOUT);
        return ERR_RECV_PLAY_TIMEOUT;
    }
    s->state = PLAYING;
    return OK;
}

JNIEXPORT jint JNICALL FN(stop)(JNIEnv *env, jobject self, jint port) {
    Session *s = find(port);
    if (s == NULL) {
        return ERR_INVALID_SESSION;
    }
    s->state = STOPPED;
    return OK;
}

JNIEXPORT jint JNICALL FN(destroySession)(JNIEnv *env, jobject self, jint port) {
    Session *s = find(port);
    if (s == NULL) {
        return ERR_INVALID_SESSION;
    }
    if (s->callback != NULL) {
        (*env)->DeleteGlobalRef(env, s->callback);
    }
    memset(s, 0, sizeof(Session));
    return OK;
}
