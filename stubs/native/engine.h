/*
 * Stand-in for the capture / encode / push engine behind libluyou and libkuplay: the part both
 * share. It keeps the media it receives in a plain container of its own, written to the record file
 * or pushed over TCP to the live URL's host, and it measures what it sends.
 *
 * Container: one text line "LUYOU-MEDIA 1 width=.. height=.. fps=.. bitrate=.. rotate=.. audio=..",
 * then chunks: kind ('V' encoded video, 'R' a frame of RGBA pixels, run-length coded: width and
 * height (2 bytes each), then runs of a count (2 bytes) and a pixel (4 bytes); 'A' audio, 'E' end),
 * pts in ms (8 bytes, little endian), length (4 bytes, little endian), the data. All numbers are
 * little endian. The end chunk carries the duration as its pts.
 * A push starts with the line "PUBLISH <path of the URL>", then the same container.
 */
#ifndef ENGINE_H
#define ENGINE_H

#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

/* What the push may hold unsent; media beyond it is dropped, as a slow network would. */
#define ENGINE_QUEUE_LIMIT (2 * 1024 * 1024)

typedef struct chunk {
    struct chunk *next;
    size_t len;
    int media;
    unsigned char data[];
} chunk;

typedef struct engine_out engine_out;

/* What the engine tells its Java side; called from the push thread, with no lock held. */
typedef struct {
    void (*connected)(engine_out *out);
    void (*streaming)(engine_out *out);
    void (*disconnected)(engine_out *out);
    void (*dropped)(engine_out *out, char kind);
    void (*speed)(engine_out *out, long long bytes_per_second);
} engine_events;

struct engine_out {
    pthread_mutex_t lock;
    pthread_cond_t wake;
    FILE *file;
    int live, sending;
    char host[256], port[16], path[512];
    pthread_t sender;
    chunk *head, *tail;
    size_t queued;
    long long video_in, video_dropped, audio_in, audio_dropped;
    long long sent_last_second;
    const engine_events *events;
};

/* Where a path is on this device: /sdcard/ is the external storage, as Environment names it. */
static void engine_device_path(JNIEnv *env, const char *path, char *out, size_t size) {
    if (strncmp(path, "/sdcard/", 8) != 0) {
        snprintf(out, size, "%s", path);
        return;
    }
    jclass environment = (*env)->FindClass(env, "android/os/Environment");
    jobject dir = (*env)->CallStaticObjectMethod(env, environment,
            (*env)->GetStaticMethodID(env, environment, "getExternalStorageDirectory", "()Ljava/io/File;"));
    jclass file = (*env)->GetObjectClass(env, dir);
    jstring root = (*env)->CallObjectMethod(env, dir, (*env)->GetMethodID(env, file, "getAbsolutePath", "()Ljava/lang/String;"));
    const char *r = (*env)->GetStringUTFChars(env, root, NULL);
    snprintf(out, size, "%s/%s", r, path + 8);
    (*env)->ReleaseStringUTFChars(env, root, r);
}

static long long engine_now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Splits scheme://host[:port]/path; the port defaults to RTMP's 1935. Returns 0 when it parses. */
static int engine_parse_url(const char *url, char *host, char *port, char *path) {
    const char *p = url ? strstr(url, "://") : NULL;
    if (p == NULL) {
        return -1;
    }
    p += 3;
    const char *slash = strchr(p, '/');
    const char *end = slash ? slash : p + strlen(p);
    const char *colon = memchr(p, ':', (size_t) (end - p));
    size_t hl = (size_t) ((colon ? colon : end) - p);
    size_t pl = colon ? (size_t) (end - colon - 1) : 0;
    if (hl == 0 || hl >= 256 || (colon && (pl == 0 || pl >= 16))) {
        return -1;
    }
    memcpy(host, p, hl);
    host[hl] = 0;
    if (colon) {
        memcpy(port, colon + 1, pl);
        port[pl] = 0;
    } else {
        strcpy(port, "1935");
    }
    snprintf(path, 512, "%s", slash ? slash : "/");
    return 0;
}

static int engine_connect(const char *host, const char *port) {
    struct addrinfo hints, *res, *ai;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) {
        return -1;
    }
    int fd = -1;
    for (ai = res; ai != NULL && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(res);
    return fd;
}

static int engine_send_all(int fd, const void *buf, size_t len) {
    const unsigned char *p = buf;
    while (len > 0) {
        ssize_t n = send(fd, p, len, MSG_NOSIGNAL);
        if (n <= 0) {
            return -1;
        }
        p += n;
        len -= (size_t) n;
    }
    return 0;
}

/* Queues bytes for the push; media that does not fit is dropped and counted. Lock held. */
static void engine_queue(engine_out *out, char kind, const unsigned char *bytes, size_t len) {
    if (kind == 'V' || kind == 'R') {
        out->video_in++;
    } else if (kind == 'A') {
        out->audio_in++;
    }
    chunk *c = out->queued + len <= ENGINE_QUEUE_LIMIT ? malloc(sizeof(chunk) + len) : NULL;
    if (c == NULL) {
        if (kind == 'V' || kind == 'R') {
            out->video_dropped++;
        } else if (kind == 'A') {
            out->audio_dropped++;
        }
        return;
    }
    c->next = NULL;
    c->len = len;
    c->media = kind == 'V' || kind == 'R' || kind == 'A';
    memcpy(c->data, bytes, len);
    if (out->tail) {
        out->tail->next = c;
    } else {
        out->head = c;
    }
    out->tail = c;
    out->queued += len;
    pthread_cond_signal(&out->wake);
}

/* Writes one chunk to the record file and to the push; NULL data is that many zero bytes. Lock held. */
static int engine_write_chunk(engine_out *out, char kind, long long pts, const void *data, size_t len) {
    unsigned char *buf = malloc(13 + len);
    if (buf == NULL) {
        return -1;
    }
    buf[0] = (unsigned char) kind;
    for (int i = 0; i < 8; i++) {
        buf[1 + i] = (unsigned char) ((unsigned long long) pts >> (8 * i));
    }
    for (int i = 0; i < 4; i++) {
        buf[9 + i] = (unsigned char) (len >> (8 * i));
    }
    if (data != NULL) {
        memcpy(buf + 13, data, len);
    } else {
        memset(buf + 13, 0, len);
    }
    int ret = 0;
    if (out->file && fwrite(buf, 1, 13 + len, out->file) != 13 + len) {
        ret = -1;
    }
    if (out->live) {
        engine_queue(out, kind, buf, 13 + len);
    }
    free(buf);
    return ret;
}

/* The push: connects, sends what is queued, reports once a second; ends on stop or a broken link. */
static void *engine_sender(void *arg) {
    engine_out *out = arg;
    const engine_events *ev = out->events;
    int fd = engine_connect(out->host, out->port);
    char line[600];
    snprintf(line, sizeof line, "PUBLISH %s\n", out->path);
    int ok = fd >= 0 && engine_send_all(fd, line, strlen(line)) == 0;
    if (ok && ev->connected) {
        ev->connected(out);
    }
    int streaming = 0;
    long long second_start = engine_now_ms(), second_bytes = 0, video_dropped = 0, audio_dropped = 0;
    pthread_mutex_lock(&out->lock);
    while (ok && (out->sending || out->head != NULL)) {
        if (out->head == NULL) {
            struct timespec ts;
            clock_gettime(CLOCK_REALTIME, &ts);
            ts.tv_nsec += 100 * 1000000L;
            if (ts.tv_nsec >= 1000000000L) {
                ts.tv_sec++;
                ts.tv_nsec -= 1000000000L;
            }
            pthread_cond_timedwait(&out->wake, &out->lock, &ts);
        }
        chunk *c = out->head;
        if (c != NULL) {
            out->head = c->next;
            if (out->head == NULL) {
                out->tail = NULL;
            }
            out->queued -= c->len;
        }
        long long vd = out->video_dropped, ad = out->audio_dropped;
        pthread_mutex_unlock(&out->lock);
        if (c != NULL) {
            ok = engine_send_all(fd, c->data, c->len) == 0;
            second_bytes += (long long) c->len;
            if (ok && c->media && !streaming) {
                streaming = 1;
                if (ev->streaming) {
                    ev->streaming(out);
                }
            }
            free(c);
        }
        long long now = engine_now_ms();
        if (now - second_start >= 1000) {
            long long rate = second_bytes * 1000 / (now - second_start);
            if (ev->speed) {
                ev->speed(out, rate);
            }
            if (vd > video_dropped && ev->dropped) {
                ev->dropped(out, 'V');
            }
            if (ad > audio_dropped && ev->dropped) {
                ev->dropped(out, 'A');
            }
            video_dropped = vd;
            audio_dropped = ad;
            second_start = now;
            second_bytes = 0;
            pthread_mutex_lock(&out->lock);
            out->sent_last_second = rate;
            pthread_mutex_unlock(&out->lock);
        }
        pthread_mutex_lock(&out->lock);
    }
    int stopped = !out->sending;
    while (out->head) {
        chunk *c = out->head;
        out->head = c->next;
        free(c);
    }
    out->tail = NULL;
    out->queued = 0;
    out->live = 0;
    pthread_mutex_unlock(&out->lock);
    if (fd >= 0) {
        close(fd);
    }
    if (!stopped && ev->disconnected) {
        ev->disconnected(out);
    }
    return NULL;
}

/*
 * Opens the outputs: the record file when path is given, the push when url is, each starting with
 * the header line. Returns 0, or -1 when the file cannot be opened or the URL does not parse.
 */
static int engine_open(engine_out *out, const char *path, const char *url, const char *header,
                       const engine_events *events) {
    pthread_mutex_lock(&out->lock);
    out->events = events;
    out->video_in = out->video_dropped = out->audio_in = out->audio_dropped = 0;
    out->sent_last_second = 0;
    int ret = 0;
    if (url != NULL && engine_parse_url(url, out->host, out->port, out->path) != 0) {
        ret = -1;
    } else if (path != NULL && (out->file = fopen(path, "wb")) == NULL) {
        ret = -1;
    } else {
        if (out->file) {
            fputs(header, out->file);
        }
        if (url != NULL) {
            out->live = out->sending = 1;
            engine_queue(out, 'H', (const unsigned char *) header, strlen(header));
            pthread_create(&out->sender, NULL, engine_sender, out);
        }
    }
    pthread_mutex_unlock(&out->lock);
    return ret;
}

/* Writes the end chunk and closes the file; the push ends once what is queued has gone out. */
static void engine_close(engine_out *out, long long duration) {
    pthread_mutex_lock(&out->lock);
    engine_write_chunk(out, 'E', duration, NULL, 0);
    if (out->file) {
        fclose(out->file);
        out->file = NULL;
    }
    int pushing = out->sending;
    out->sending = 0;
    pthread_cond_signal(&out->wake);
    pthread_mutex_unlock(&out->lock);
    if (pushing) {
        /* A stop that the push itself caused (its link broke) cannot wait for the push to end. */
        if (pthread_equal(pthread_self(), out->sender)) {
            pthread_detach(out->sender);
        } else {
            pthread_join(out->sender, NULL);
        }
    }
}

/* The JNIEnv of this thread, which is attached to the VM if it was not; *attached tells. */
static JNIEnv *engine_env(JavaVM *vm, int *attached) {
    JNIEnv *env;
    *attached = 0;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
        *attached = 1;
    }
    return env;
}

/* The share of video (or audio) chunks that the push dropped. */
static float engine_drop_rate(engine_out *out, int video) {
    pthread_mutex_lock(&out->lock);
    long long dropped = video ? out->video_dropped : out->audio_dropped;
    long long total = video ? out->video_in : out->audio_in;
    pthread_mutex_unlock(&out->lock);
    return total == 0 ? 0.0f : (float) dropped / (float) total;
}

/* Bytes that went out over the last second of a push. */
static long long engine_send_rate(engine_out *out) {
    pthread_mutex_lock(&out->lock);
    long long rate = out->sent_last_second;
    pthread_mutex_unlock(&out->lock);
    return rate;
}

/*
 * Pushes filler to the URL's host for the given seconds and measures it: bytes per second of the
 * slowest, the average and the fastest second. All zero when the host cannot be reached.
 */
static void engine_speed_test(const char *url, int seconds, long long result[3]) {
    char host[256], port[16], path[512];
    result[0] = result[1] = result[2] = 0;
    if (seconds <= 0 || engine_parse_url(url, host, port, path) != 0) {
        return;
    }
    int fd = engine_connect(host, port);
    if (fd < 0 || engine_send_all(fd, "SPEEDTEST\n", 10) != 0) {
        if (fd >= 0) {
            close(fd);
        }
        return;
    }
    static unsigned char filler[16384];
    long long total = 0, min = -1, max = 0;
    int measured = 0, ok = 1;
    for (int s = 0; s < seconds && ok; s++) {
        long long start = engine_now_ms(), bytes = 0;
        while (ok && engine_now_ms() - start < 1000) {
            ok = engine_send_all(fd, filler, sizeof filler) == 0;
            bytes += ok ? (long long) sizeof filler : 0;
        }
        long long elapsed = engine_now_ms() - start;
        long long rate = elapsed > 0 ? bytes * 1000 / elapsed : bytes;
        total += rate;
        measured++;
        min = min < 0 || rate < min ? rate : min;
        max = rate > max ? rate : max;
    }
    close(fd);
    result[0] = min < 0 ? 0 : min;
    result[1] = measured ? total / measured : 0;
    result[2] = max;
}

/* The speed test for a Java caller, its answer as long[] {slowest, average, fastest}. */
static jlongArray engine_speed_test_java(JNIEnv *env, jstring url, jint seconds) {
    long long speed[3];
    const char *u = url ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
    engine_speed_test(u, seconds, speed);
    if (u) {
        (*env)->ReleaseStringUTFChars(env, url, u);
    }
    jlongArray result = (*env)->NewLongArray(env, 3);
    jlong values[3] = {speed[0], speed[1], speed[2]};
    (*env)->SetLongArrayRegion(env, result, 0, 3, values);
    return result;
}

#endif
