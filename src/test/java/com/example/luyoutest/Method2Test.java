/*
 * Runs the test screen's second record method with its fields left empty. A local recording with
 * pause and resume must have the fd header. A live push has its last raw-frame chunk checked
 * before and after the hide-mode button, and then the upload-speed probe runs. It reuses
 * MediaCodecTest's header, chunk and log readers.
 */
package com.example.luyoutest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;

import host.Host;
import host.HostTest;
import server.BackendServer;

/** Job 13: the test screen's "method2", on RecordManager and libkuplay. */
public class Method2Test extends HostTest {
    private final Host host = Host.get();

    @Test
    public void method2() throws Exception {
        Host.launch(MainActivity.class);
        // Empty fields fall back to rotate 0, "fd" and 1000000.
        host.click("start");
        assertTrue(Host.screen().contains("[Toast] start record success."));
        host.run(1500);
        host.click("pause");
        assertTrue(Host.screen().contains("[Toast] pause record success."));
        host.click("resume");
        host.click("stop");
        File file = new File(Environment.getExternalStorageDirectory(), "luyou.mp4");
        // 270 by 480 at 14 fps is the fd size, and 1000000 is the default bitrate.
        assertTrue(MediaCodecTest.header(file).startsWith("LUYOU-MEDIA 1 width=270 height=480 fps=14 bitrate=1000000"));

        host.click("live");
        assertTrue(Host.screen().contains("start [off] | live | pause | resume [off] | stop |"));
        host.run(1500);
        File stream = BackendServer.saved("/live/luyoutest");
        // Frames on this method are 'R' chunks; more than one colour means live picture content.
        assertTrue(MediaCodecTest.lastFrameColours(stream, 'R') > 1);
        host.click("hide mode off");
        host.run(1000);
        host.click("stop");
        // After the hide-mode button, the last frame has a single colour, a blank frame.
        assertEquals(1, MediaCodecTest.lastFrameColours(stream, 'R'));

        host.click("upload speed");
        assertTrue(host.await(() -> MediaCodecTest.logged("Test upload speed return, min:[1-9]\\d*, avg:[1-9]\\d*, max:[1-9]\\d*"), 8000));
    }
}
