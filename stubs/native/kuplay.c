/*
 * Stand-in for libkuplay, the capture / encode / push engine behind com.garnotro.core.RecordNative.
 * It keeps the session's parameters, writes the frames and audio that RecordManager's recorders
 * hand it to the record file or pushes them to the live URL (engine.h), measures what it sends, and
 * calls back RecordNative as the engine does: getLiveUrl, onConnected, onStreaming, onDisconnected,
 * onVideoPacketDropout, onAudioPacketDropout, onUpdateUpSpeed, onError.
 */
#include <jni.h>
#include <stdint.h>

#include "engine.h"

static JavaVM *g_vm;
static jobject g_native;
static pthread_mutex_t g_state = PTHREAD_MUTEX_INITIALIZER;
static engine_out g_out = {PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER};
static int g_started, g_hide, g_stride, g_width, g_height;
static long long g_last_pts;

/* Calls a no-argument void method of the RecordNative, or onUpdateUpSpeed(JI)V, from any thread. */
static void call_java(const char *name, const char *sig, long long speed) {
    int attached;
    JNIEnv *env = engine_env(g_vm, &attached);
    jclass cls = (*env)->GetObjectClass(env, g_native);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    if (strcmp(sig, "()V") == 0) {
        (*env)->CallVoidMethod(env, g_native, m);
    } else {
        (*env)->CallVoidMethod(env, g_native, m, (jlong) speed, (jint) 1000);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
    if (attached) {
        (*g_vm)->DetachCurrentThread(g_vm);
    }
}

static void ev_connected(engine_out *out) {
    call_java("onConnected", "()V", 0);
}

static void ev_streaming(engine_out *out) {
    call_java("onStreaming", "()V", 0);
}

static void ev_disconnected(engine_out *out) {
    call_java("onDisconnected", "()V", 0);
}

static void ev_dropped(engine_out *out, char kind) {
    call_java(kind == 'V' ? "onVideoPacketDropout" : "onAudioPacketDropout", "()V", 0);
}

static void ev_speed(engine_out *out, long long bytes_per_second) {
    call_java("onUpdateUpSpeed", "(JI)V", bytes_per_second);
}

static const engine_events EVENTS = {ev_connected, ev_streaming, ev_disconnected, ev_dropped, ev_speed};

JNIEXPORT jint JNICALL Java_com_garnotro_core_RecordNative_setJavaObject(JNIEnv *env, jobject self) {
    (*env)->GetJavaVM(env, &g_vm);
    if (g_native != NULL) {
        (*env)->DeleteGlobalRef(env, g_native);
    }
    g_native = (*env)->NewGlobalRef(env, self);
    return 0;
}

/* Pixels per row of the frames to come, padding included. */
JNIEXPORT jint JNICALL Java_com_garnotro_core_RecordNative_setVideoWidthStride(JNIEnv *env, jobject self, jint stride) {
    pthread_mutex_lock(&g_state);
    g_stride = stride;
    pthread_mutex_unlock(&g_state);
    return 0;
}

/*
 * Starts a session: to recordPath when recording, to the live URL when live (recordPath, or
 * getLiveUrl() when that is empty). Returns 0, or -1 when already started or the output cannot be
 * opened.
 */
JNIEXPORT jint JNICALL Java_com_garnotro_core_RecordNative_start(JNIEnv *env, jobject self, jint type, jint screenMode,
        jint width, jint height, jint left, jint right, jint bottom, jint framerate, jint bitrate,
        jboolean audioIn, jboolean live, jboolean record, jstring recordPath) {
    pthread_mutex_lock(&g_state);
    if (g_started) {
        pthread_mutex_unlock(&g_state);
        return -1;
    }
    pthread_mutex_unlock(&g_state);
    char target[1024] = "";
    if (recordPath != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, recordPath, NULL);
        snprintf(target, sizeof target, "%s", p);
        (*env)->ReleaseStringUTFChars(env, recordPath, p);
    }
    if (live && target[0] == 0) {
        jclass cls = (*env)->GetObjectClass(env, self);
        jstring s = (*env)->CallObjectMethod(env, self, (*env)->GetMethodID(env, cls, "getLiveUrl", "()Ljava/lang/String;"));
        if (s != NULL) {
            const char *u = (*env)->GetStringUTFChars(env, s, NULL);
            snprintf(target, sizeof target, "%s", u);
            (*env)->ReleaseStringUTFChars(env, s, u);
        }
    }
    char header[256];
    snprintf(header, sizeof header, "LUYOU-MEDIA 1 width=%d height=%d fps=%d bitrate=%d rotate=0 audio=%d type=%d\n",
             width, height, framerate, bitrate, audioIn ? 1 : 0, type);
    char path[1024];
    engine_device_path(env, target, path, sizeof path);
    if (engine_open(&g_out, live ? NULL : path, live ? target : NULL, header, &EVENTS) != 0) {
        return -1;
    }
    pthread_mutex_lock(&g_state);
    g_started = 1;
    g_stride = 0;
    g_width = width;
    g_height = height;
    g_last_pts = 0;
    pthread_mutex_unlock(&g_state);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_garnotro_core_RecordNative_stop(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&g_state);
    int started = g_started;
    g_started = 0;
    long long duration = g_last_pts;
    pthread_mutex_unlock(&g_state);
    if (!started) {
        return -1;
    }
    engine_close(&g_out, duration);
    return 0;
}

/* Codes a frame of RGBA rows as runs of equal pixels; NULL pixels are a blank frame. */
static unsigned char *encode_frame(const unsigned char *pixels, size_t size, int width, int height, int stride,
                                   size_t *len) {
    if (stride < width || (pixels != NULL && ((size_t) (height - 1) * stride + width) * 4 > size)) {
        stride = width;
        height = pixels != NULL ? (int) (size / 4 / (size_t) width) : height;
    }
    unsigned char *out = malloc(4 + (size_t) width * height * 6 + 6);
    unsigned char *p = out;
    p[0] = (unsigned char) width, p[1] = (unsigned char) (width >> 8);
    p[2] = (unsigned char) height, p[3] = (unsigned char) (height >> 8);
    p += 4;
    uint32_t run_pixel = 0;
    int run = 0;
    for (long i = 0; i < (long) width * height; i++) {
        uint32_t px = 0;
        if (pixels != NULL) {
            memcpy(&px, pixels + ((i / width) * stride + i % width) * 4, 4);
        }
        if (run > 0 && (px != run_pixel || run == 65535)) {
            p[0] = (unsigned char) run, p[1] = (unsigned char) (run >> 8);
            memcpy(p + 2, &run_pixel, 4);
            p += 6;
            run = 0;
        }
        run_pixel = px;
        run++;
    }
    if (run > 0) {
        p[0] = (unsigned char) run, p[1] = (unsigned char) (run >> 8);
        memcpy(p + 2, &run_pixel, 4);
        p += 6;
    }
    *len = (size_t) (p - out);
    return out;
}

/* Keeps media while started: frames run-length coded (blank in hide mode), audio as it comes. */
static jint input(char kind, const void *data, size_t len, long long pts) {
    pthread_mutex_lock(&g_state);
    int started = g_started;
    int blank = kind == 'R' && g_hide;
    int width = g_width, height = g_height, stride = g_stride;
    if (started && pts > g_last_pts) {
        g_last_pts = pts;
    }
    pthread_mutex_unlock(&g_state);
    if (!started || width <= 0 || height <= 0) {
        return -1;
    }
    unsigned char *frame = NULL;
    if (kind == 'R') {
        frame = encode_frame(blank ? NULL : data, len, width, height, stride, &len);
        data = frame;
    }
    pthread_mutex_lock(&g_out.lock);
    int failed = engine_write_chunk(&g_out, kind, pts, data, len);
    pthread_mutex_unlock(&g_out.lock);
    free(frame);
    if (failed) {
        call_java("onError", "()V", 0);
    }
    return failed ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_garnotro_core_RecordNative_inputVideoData(JNIEnv *env, jobject self, jobject data, jint size, jlong pts) {
    return input('R', (*env)->GetDirectBufferAddress(env, data), (size_t) size, pts);
}

JNIEXPORT jint JNICALL Java_com_garnotro_core_RecordNative_inputAudioData(JNIEnv *env, jobject self, jbyteArray data, jint size, jlong pts) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    jint ret = input('A', bytes, (size_t) size, pts);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return ret;
}

/* While on, frames go out blank: viewers of a live stream see nothing of the screen. */
JNIEXPORT void JNICALL Java_com_garnotro_core_RecordNative_setHideMode(JNIEnv *env, jobject self, jboolean hide) {
    pthread_mutex_lock(&g_state);
    g_hide = hide;
    pthread_mutex_unlock(&g_state);
}

JNIEXPORT jlongArray JNICALL Java_com_garnotro_core_RecordNative_upSpeedTest(JNIEnv *env, jobject self, jstring url, jint seconds) {
    return engine_speed_test_java(env, url, seconds);
}

JNIEXPORT jfloat JNICALL Java_com_garnotro_core_RecordNative_getVideoFrameDropRate(JNIEnv *env, jobject self) {
    return engine_drop_rate(&g_out, 1);
}

JNIEXPORT jfloat JNICALL Java_com_garnotro_core_RecordNative_getAudioFrameDropRate(JNIEnv *env, jobject self) {
    return engine_drop_rate(&g_out, 0);
}

/* Bytes per second that went out over the last second of a live stream. */
JNIEXPORT jlong JNICALL Java_com_garnotro_core_RecordNative_getSendRate(JNIEnv *env, jobject self) {
    return engine_send_rate(&g_out);
}
