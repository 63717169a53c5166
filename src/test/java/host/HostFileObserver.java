/*
 * Makes startWatching open an inotify descriptor on the stored path and mask and start a daemon
 * thread that reads events and passes each to the observer's onEvent. stopWatching closes that
 * descriptor. mFd links the two: the reader loops only while mFd still holds the descriptor it was
 * started with.
 */
package host;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.util.List;

/**
 * FileObserver on the kernel's own events (inotify), as on a device: Robolectric's reports only
 * create, modify and delete. Events reach onEvent on a thread of their own.
 */
@Implements(FileObserver.class)
public class HostFileObserver {
    @RealObject
    private FileObserver mObserver;
    private String mPath;
    private int mMask;
    private Thread mThread;
    /**
     * -1 while not watching; volatile so the reader thread sees stopWatching's reset.
     */
    private volatile int mFd = -1;

    @Implementation
    protected void __constructor__(String path, int mask) {
        mPath = path;
        mMask = mask;
    }

    @Implementation
    protected void __constructor__(List<File> files, int mask) {
        // Only the first file is watched; an empty list throws.
        __constructor__(files.get(0).getPath(), mask);
    }

    @Implementation
    protected synchronized void startWatching() {
        if (mThread != null) {
            return;
        }
        final int fd = Inotify.open();
        Inotify.watch(fd, mPath, mMask);
        mFd = fd;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String[] events;
                while (mFd == fd && (events = Inotify.read(fd, 200)) != null) {
                    for (String event : events) {
                        int space = event.indexOf(' ');
                        String name = event.substring(space + 1);
                        // An event "256 a.txt" gives onEvent 256 and "a.txt"; an empty name after
                        // the space becomes null.
                        mObserver.onEvent((int) Long.parseLong(event.substring(0, space)), name.isEmpty() ? null : name);
                    }
                }
            }
        }, "FileObserver");
        mThread.setDaemon(true);
        mThread.start();
    }

    @Implementation
    protected synchronized void stopWatching() {
        if (mThread != null) {
            int fd = mFd;
            mFd = -1;
            Inotify.close(fd);
            mThread = null;
        }
    }

    @Implementation
    protected void finalize() {
        stopWatching();
    }
}
