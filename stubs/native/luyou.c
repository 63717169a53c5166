/*
 * Stand-in for libluyou, the capture / encode / push engine behind com.dordero.core.AppRecorder.
 * It keeps the parameters it is given (SetParam, keys matched without regard to case; hide mode for
 * one session), answers its state, calls back the Java side as the engine does (startVideoRecord,
 * startAudioRecord, stopVideoRecord, stopAudioRecord, getLiveUrl, onPublishing, onError,
 * startLuyoucap), and writes the media that AppRecorder hands it to the record file or pushes it to
 * the live URL (engine.h).
 * Error codes given to onError: 2 the record file failed, 4 the live link failed, 5 media dropped.
 */
#include <jni.h>
#include <stdarg.h>
#include <strings.h>

#include "engine.h"

#define MAX_PARAMS 32

static JavaVM *g_vm;
static jobject g_recorder;
static pthread_mutex_t g_state = PTHREAD_MUTEX_INITIALIZER;
static engine_out g_out = {PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER};
static char g_keys[MAX_PARAMS][64];
static char g_values[MAX_PARAMS][1024];
static int g_params;
static int g_recording, g_paused, g_hide;
static long long g_started, g_paused_at, g_paused_total;

static const char *param(const char *key, const char *fallback) {
    for (int i = 0; i < g_params; i++) {
        if (strcasecmp(g_keys[i], key) == 0) {
            return g_values[i][0] ? g_values[i] : fallback;
        }
    }
    return fallback;
}

static int int_param(const char *key, int fallback) {
    const char *v = param(key, NULL);
    return v ? atoi(v) : fallback;
}

static long long duration(void) {
    if (!g_recording) {
        return 0;
    }
    long long end = g_paused ? g_paused_at : engine_now_ms();
    return end - g_started - g_paused_total;
}

/* Calls a void method of the AppRecorder, from whatever thread. */
static void call_java(const char *name, const char *sig, ...) {
    int attached;
    JNIEnv *env = engine_env(g_vm, &attached);
    jclass cls = (*env)->GetObjectClass(env, g_recorder);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, g_recorder, m, args);
    va_end(args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
    if (attached) {
        (*g_vm)->DetachCurrentThread(g_vm);
    }
}

static void on_error(int code, const char *msg) {
    int attached;
    JNIEnv *env = engine_env(g_vm, &attached);
    jclass cls = (*env)->GetObjectClass(env, g_recorder);
    jmethodID m = (*env)->GetMethodID(env, cls, "onError", "(ILjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, msg);
    (*env)->CallVoidMethod(env, g_recorder, m, code, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
    if (attached) {
        (*g_vm)->DetachCurrentThread(g_vm);
    }
}

static void ev_connected(engine_out *out) {
    call_java("onPublishing", "()V");
}

static void ev_disconnected(engine_out *out) {
    on_error(4, "live link to the server failed");
}

static void ev_dropped(engine_out *out, char kind) {
    on_error(5, kind == 'V' ? "network too slow, video dropped" : "network too slow, audio dropped");
}

static const engine_events EVENTS = {ev_connected, NULL, ev_disconnected, ev_dropped, NULL};

JNIEXPORT jint JNICALL Java_com_dordero_core_AppRecorder_support(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dordero_core_AppRecorder_setJavaObject(JNIEnv *env, jobject self) {
    (*env)->GetJavaVM(env, &g_vm);
    if (g_recorder != NULL) {
        (*env)->DeleteGlobalRef(env, g_recorder);
    }
    g_recorder = (*env)->NewGlobalRef(env, self);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dordero_core_AppRecorder_setParam(JNIEnv *env, jobject self, jstring key, jstring value) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    const char *v = value ? (*env)->GetStringUTFChars(env, value, NULL) : "";
    pthread_mutex_lock(&g_state);
    int i = 0;
    while (i < g_params && strcasecmp(g_keys[i], k) != 0) {
        i++;
    }
    int ret = -1;
    if (i < MAX_PARAMS) {
        snprintf(g_keys[i], sizeof g_keys[i], "%s", k);
        snprintf(g_values[i], sizeof g_values[i], "%s", v);
        g_params = i == g_params ? g_params + 1 : g_params;
        ret = 0;
    }
    pthread_mutex_unlock(&g_state);
    (*env)->ReleaseStringUTFChars(env, key, k);
    if (value) {
        (*env)->ReleaseStringUTFChars(env, value, v);
    }
    return ret;
}

/*
 * Starts recording or live streaming with the parameters set, at the size the definition names
 * (portrait, turned for 90 and 270), with the bitrate and frame rate that size asks for unless a
 * bitrate was set. Returns 0, or -1 when recording already or the output cannot be opened.
 */
JNIEXPORT jint JNICALL Java_com_dordero_core_AppRecorder_start(JNIEnv *env, jobject self, jint screenWidth, jint screenHeight) {
    pthread_mutex_lock(&g_state);
    if (g_recording) {
        pthread_mutex_unlock(&g_state);
        return -1;
    }
    const char *definition = param("videoDefinition", "sd");
    int width = 360, height = 640;
    if (strcasecmp(definition, "fd") == 0) {
        width = 270, height = 480;
    } else if (strcasecmp(definition, "hd") == 0) {
        width = 480, height = 854;
    } else if (strcasecmp(definition, "uhd") == 0) {
        width = 720, height = 1280;
    }
    int rotate = int_param("videoRotate", 0);
    if (rotate == 90 || rotate == 270) {
        int t = width;
        width = height;
        height = t;
    }
    int side = width < height ? width : height;
    int bitrate = int_param("videoBitrate", 0);
    if (bitrate <= 0) {
        bitrate = side >= 720 ? 2000000 : side >= 480 ? 800000 : side >= 360 ? 600000 : 500000;
    }
    int fps = side >= 480 ? 12 : side >= 360 ? 13 : 14;
    int audio = int_param("audioEnable", 1);
    int live = int_param("liveEnable", 0);
    char header[256];
    snprintf(header, sizeof header, "LUYOU-MEDIA 1 width=%d height=%d fps=%d bitrate=%d rotate=%d audio=%d screen=%dx%d hide=%d\n",
             width, height, fps, bitrate, rotate, audio, screenWidth, screenHeight, g_hide);
    char url[1024];
    snprintf(url, sizeof url, "%s", param("liveUrl", ""));
    char method[64];
    snprintf(method, sizeof method, "%s", param("videoCaptureMethod", "MediaCodec"));
    const char *dst = live ? NULL : param("videoDstFilePath", NULL);
    char path[1024];
    if (dst != NULL) {
        engine_device_path(env, dst, path, sizeof path);
    }
    pthread_mutex_unlock(&g_state);

    if (live && url[0] == 0) {
        jclass cls = (*env)->GetObjectClass(env, self);
        jstring s = (*env)->CallObjectMethod(env, self, (*env)->GetMethodID(env, cls, "getLiveUrl", "()Ljava/lang/String;"));
        if (s != NULL) {
            const char *u = (*env)->GetStringUTFChars(env, s, NULL);
            snprintf(url, sizeof url, "%s", u);
            (*env)->ReleaseStringUTFChars(env, s, u);
        }
    }
    if ((!live && dst == NULL) || engine_open(&g_out, live ? NULL : path, live ? url : NULL, header, &EVENTS) != 0) {
        on_error(live ? 4 : 2, live ? "bad live url" : "cannot open the record file");
        return -1;
    }
    pthread_mutex_lock(&g_state);
    g_recording = 1;
    g_paused = 0;
    g_paused_total = 0;
    g_started = engine_now_ms();
    pthread_mutex_unlock(&g_state);

    /* Below API 21 the screen comes from luyoucap (gpu / mem), from 21 on from AppRecorder's threads. */
    if (strcasecmp(method, "gpu") == 0 || strcasecmp(method, "mem") == 0) {
        jclass cls = (*env)->GetObjectClass(env, self);
        (*env)->CallIntMethod(env, self, (*env)->GetMethodID(env, cls, "startLuyoucap", "()I"));
    } else {
        jstring def = (*env)->NewStringUTF(env, definition);
        call_java("startVideoRecord", "(IIIIILjava/lang/String;)V", width, height, bitrate, fps, rotate, def);
        (*env)->DeleteLocalRef(env, def);
    }
    if (audio) {
        call_java("startAudioRecord", "()V");
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dordero_core_AppRecorder_stop(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&g_state);
    if (!g_recording) {
        pthread_mutex_unlock(&g_state);
        return -1;
    }
    long long d = duration();
    g_recording = 0;
    g_paused = 0;
    /* Hide mode is for one session: set before a start, it ends with it. */
    g_hide = 0;
    pthread_mutex_unlock(&g_state);
    call_java("stopAudioRecord", "()V");
    engine_close(&g_out, d);
    call_java("stopVideoRecord", "()V");
    return 0;
}

JNIEXPORT void JNICALL Java_com_dordero_core_AppRecorder_SetHideMode(JNIEnv *env, jobject self, jboolean hide) {
    pthread_mutex_lock(&g_state);
    g_hide = hide;
    pthread_mutex_unlock(&g_state);
}

JNIEXPORT jboolean JNICALL Java_com_dordero_core_AppRecorder_isRecording(JNIEnv *env, jobject self) {
    return (jboolean) g_recording;
}

JNIEXPORT jboolean JNICALL Java_com_dordero_core_AppRecorder_isPaused(JNIEnv *env, jobject self) {
    return (jboolean) g_paused;
}

/* The stand-in writes any size it is given, UHD too. */
JNIEXPORT jint JNICALL Java_com_dordero_core_AppRecorder_supportUhd(JNIEnv *env, jobject self) {
    return 1;
}

/* Milliseconds recorded, pauses left out. */
JNIEXPORT jint JNICALL Java_com_dordero_core_AppRecorder_getDuration(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&g_state);
    long long d = duration();
    pthread_mutex_unlock(&g_state);
    return (jint) d;
}

JNIEXPORT jint JNICALL Java_com_dordero_core_AppRecorder_pause(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&g_state);
    int ret = -1;
    if (g_recording && !g_paused) {
        g_paused = 1;
        g_paused_at = engine_now_ms();
        ret = 0;
    }
    pthread_mutex_unlock(&g_state);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_dordero_core_AppRecorder_resume(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&g_state);
    int ret = -1;
    if (g_recording && g_paused) {
        g_paused = 0;
        g_paused_total += engine_now_ms() - g_paused_at;
        ret = 0;
    }
    pthread_mutex_unlock(&g_state);
    return ret;
}

/* Keeps media while recording and not paused; in hide mode video goes out blank. -1 once stopped. */
static jint write_media(char kind, const void *data, size_t len) {
    pthread_mutex_lock(&g_state);
    if (!g_recording) {
        pthread_mutex_unlock(&g_state);
        return -1;
    }
    int keep = !g_paused;
    long long pts = duration();
    int blank = kind == 'V' && g_hide;
    pthread_mutex_unlock(&g_state);
    if (keep) {
        pthread_mutex_lock(&g_out.lock);
        int failed = engine_write_chunk(&g_out, kind, pts, blank ? NULL : data, len);
        pthread_mutex_unlock(&g_out.lock);
        if (failed) {
            on_error(2, "writing the record file failed");
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dordero_core_AppRecorder_writeAudioData(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    jint ret = write_media('A', bytes, (size_t) len);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_dordero_core_AppRecorder_writeVideoData(JNIEnv *env, jobject self, jobject buffer, jint offset, jint size) {
    unsigned char *bytes = (*env)->GetDirectBufferAddress(env, buffer);
    return write_media('V', bytes ? bytes + offset : NULL, (size_t) size);
}

/* Bits per second that went out over the last second of a live stream. */
JNIEXPORT jlong JNICALL Java_com_dordero_core_AppRecorder_getSendBitrate(JNIEnv *env, jobject self) {
    return engine_send_rate(&g_out) * 8;
}

JNIEXPORT jlongArray JNICALL Java_com_dordero_core_AppRecorder_testUploadSpeed(JNIEnv *env, jobject self, jstring url, jint seconds) {
    return engine_speed_test_java(env, url, seconds);
}

JNIEXPORT jfloat JNICALL Java_com_dordero_core_AppRecorder_getVideoFrameDropRate(JNIEnv *env, jobject self) {
    return engine_drop_rate(&g_out, 1);
}

JNIEXPORT jfloat JNICALL Java_com_dordero_core_AppRecorder_getAudioFrameDropRate(JNIEnv *env, jobject self) {
    return engine_drop_rate(&g_out, 0);
}
