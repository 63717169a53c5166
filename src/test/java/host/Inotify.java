package host;

/** The kernel's file events, through stubs/native/inotify.c. */
final class Inotify {
    static {
        System.loadLibrary("inotify");
    }

    static native int open();

    static native int watch(int fd, String path, int mask);

    /** Each event as "mask name"; none on timeout, null once closed. */
    static native String[] read(int fd, int timeoutMillis);

    static native void close(int fd);

    private Inotify() {
    }
}
