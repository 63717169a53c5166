package com.ixsatro.rectools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsatro.common.model.LocalVideo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import host.Host;
import host.HostTest;

/** Job 1: the LocalVideo table follows the .mp4 files of the video folder. */
public class AppStartTest extends HostTest {

    private static File write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** The rows' names (and new names), in order, are these. */
    private static Callable<Boolean> rows(final String... names) {
        return () -> {
            StringBuilder have = new StringBuilder();
            for (LocalVideo v : LocalVideo.listAll(LocalVideo.class, "VIDEONAME")) {
                have.append(v.getVideo_name()).append(v.getVideoNewName() == null ? "" : "/" + v.getVideoNewName()).append(',');
            }
            return have.toString().equals(String.join(",", names) + (names.length > 0 ? "," : ""));
        };
    }

    @Test
    public void tableFollowsTheVideoFolder() throws Exception {
        Host host = Host.get();
        File folder = new File(SDCardFileObserver.getVideoDefaultPath());
        // While the app runs: a written file comes in once closed, a move renames, a delete leaves.
        write(new File(folder, "b.mp4"), 2000);
        write(new File(folder, "notes.txt"), 10);
        assertTrue(host.await(rows("b"), 5000));
        assertEquals(2000, LocalVideo.listAll(LocalVideo.class).get(0).getVideo_size());
        assertTrue(new File(folder, "b.mp4").renameTo(new File(folder, "c.mp4")));
        assertTrue(host.await(rows("c/c"), 5000));
        write(new File(folder, "d.mp4"), 10);
        assertTrue(host.await(rows("c/c", "d"), 5000));
        assertTrue(new File(folder, "d.mp4").delete());
        assertTrue(host.await(rows("c/c"), 5000));

        // What start-up does with what changed meanwhile: new files added, rows of gone files dropped.
        SDCardFileObserver observer = SDCardFileObserver.getInstance(RuntimeEnvironment.getApplication());
        observer.stopWatching();
        write(new File(folder, "a.mp4"), 1000);
        assertTrue(new File(folder, "c.mp4").renameTo(new File(folder.getParentFile(), "c.mp4")));
        observer.checkSdcAndUpdateDb(RuntimeEnvironment.getApplication());
        assertTrue(rows("a").call());
    }
}
