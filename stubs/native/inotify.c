/*
 * The host's part, not the app's: the kernel's file events (inotify) for the launcher's
 * FileObserver (src/test/java/host/HostFileObserver.java). Robolectric's own FileObserver only
 * reports create, modify and delete, never close-after-write or moves.
 */
#include <jni.h>
#include <poll.h>
#include <stdio.h>
#include <sys/inotify.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_host_Inotify_open(JNIEnv *env, jclass cls) {
    return inotify_init1(IN_CLOEXEC);
}

JNIEXPORT jint JNICALL Java_host_Inotify_watch(JNIEnv *env, jclass cls, jint fd, jstring path, jint mask) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int wd = inotify_add_watch(fd, p, (uint32_t) mask);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return wd;
}

/* The events that came within the timeout, each as "mask name"; none on timeout, null once closed. */
JNIEXPORT jobjectArray JNICALL Java_host_Inotify_read(JNIEnv *env, jclass cls, jint fd, jint timeout) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    struct pollfd p = {fd, POLLIN, 0};
    int ready = poll(&p, 1, timeout);
    if (ready < 0 || (p.revents & (POLLERR | POLLNVAL))) {
        return NULL;
    }
    char buf[8192] __attribute__((aligned(__alignof__(struct inotify_event))));
    ssize_t len = ready ? read(fd, buf, sizeof buf) : 0;
    if (len < 0) {
        return NULL;
    }
    int count = 0;
    for (char *q = buf; q < buf + len; q += sizeof(struct inotify_event) + ((struct inotify_event *) q)->len) {
        count++;
    }
    jobjectArray events = (*env)->NewObjectArray(env, count, string, NULL);
    int i = 0;
    for (char *q = buf; q < buf + len; q += sizeof(struct inotify_event) + ((struct inotify_event *) q)->len) {
        struct inotify_event *e = (struct inotify_event *) q;
        char line[600];
        snprintf(line, sizeof line, "%u %s", e->mask, e->len ? e->name : "");
        jstring s = (*env)->NewStringUTF(env, line);
        (*env)->SetObjectArrayElement(env, events, i++, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return events;
}

JNIEXPORT void JNICALL Java_host_Inotify_close(JNIEnv *env, jclass cls, jint fd) {
    close(fd);
}
