/*
 * Exercises the test screen's MediaCodec record method end to end. It covers a local recording
 * with pause and resume, a live push to the backend server, the upload-speed probe, and closing
 * the screen while live. Button states are read from the host's screen text. Output files are
 * checked by their text header line and by reading the chunk stream that follows it. The static
 * readers are also used by Method2Test.
 */
package com.example.luyoutest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;
import host.HostTest;
import server.BackendServer;

/** Job 12: the test screen's "MediaCodec" method, on AppRecorder and libluyou. */
public class MediaCodecTest extends HostTest {
    private final Host host = Host.get();

    /**
     * Returns the first text line of the file, the header that carries the format marker, the
     * size, fps and bitrate.
     */
    public static String header(File file) throws Exception {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            return in.readLine();
        }
    }

    /** How many colours the last video chunk of the given kind has: 1 for a blank one, 0 if there is none. */
    public static int lastFrameColours(File stream, char kind) throws Exception {
        Set<Integer> colours = new HashSet<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(stream)))) {
            // Skips the header line byte by byte. Each chunk after it is one kind byte, an 8-byte
            // field that is read and dropped, a little-endian int length, and then that many
            // bytes.
            while (in.read() != '\n') {
                continue;
            }
            while (true) {
                int chunk = in.read();
                in.readLong();
                // readInt is big-endian, so reverseBytes turns the stored little-endian length
                // into the count; the bytes 10 00 00 00 give 16.
                byte[] data = new byte[Integer.reverseBytes(in.readInt())];
                in.readFully(data);
                // Each chunk of the wanted kind clears the set first, so only the last such chunk
                // decides the result.
                if (chunk == kind) {
                    colours.clear();
                    // Skips 4 bytes, then reads 6-byte entries and takes bytes 2 to 5 of each as
                    // an int colour. A 16-byte payload gives entries at offsets 4 and 10, so at
                    // most two colours.
                    for (int i = 4; i + 6 <= data.length; i += 6) {
                        colours.add(ByteBuffer.wrap(data, i + 2, 4).getInt());
                    }
                }
            }
        } catch (EOFException end) {
            // The loop leaves only at end of file, and that is also the return path. A stream with
            // no chunk of the kind gives 0.
            return colours.size();
        }
    }

    /**
     * Scans every log line under the luyoutest tag for a partial match of the regex.
     */
    static boolean logged(String regex) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("luyoutest")) {
            if (Pattern.compile(regex).matcher(item.msg).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asserts the toast and the run of button states together, and passes the whole screen text as
     * the failure message.
     */
    private void expect(String toast, String buttons) {
        String screen = Host.screen();
        assertTrue(screen, screen.contains("[Toast] " + toast) && screen.contains(buttons));
    }

    @Test
    public void mediaCodecMethod() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class);
        assertTrue(host.service(MyService.class) != null);
        host.select(R.id.record_method, 1);
        host.type("definition", "hd");
        host.click("start");
        expect("start record success.", "start [off] | live [off] | pause | resume [off] | stop |");
        host.run(1500);
        host.click("pause");
        expect("pause record success.", "pause [off] | resume | stop |");
        host.click("resume");
        expect("resume record success.", "pause | resume [off] | stop |");
        host.click("stop");
        expect("stop record success.", "start | live | pause [off] | resume [off] | stop [off] |");
        File file = new File(Environment.getExternalStorageDirectory(), "luyou.mp4");
        // On this method, hd gives 480 by 854.
        assertTrue(header(file).startsWith("LUYOU-MEDIA 1 width=480 height=854"));
        assertTrue(lastFrameColours(file, 'V') > 1);
        // An empty field sends nothing: the engine keeps the definition it had.
        host.type("hd", "");
        host.click("start");
        host.click("stop");
        // Still 480 by 854 after the second start, so the earlier definition held.
        assertTrue(header(file).startsWith("LUYOU-MEDIA 1 width=480 height=854"));

        host.click("live");
        expect("start record success.", "start [off] | live | pause | resume [off] | stop |");
        host.run(2500);
        // The live push logs its drop rates; 0.0 for both means nothing was dropped.
        assertTrue(logged("drop rate, video:0.0, audio:0.0"));
        // The server's saved stream ends in a video chunk with more than one colour, so real
        // frames arrived.
        assertTrue(lastFrameColours(BackendServer.saved("/live/luyoutest"), 'V') > 1);
        host.click("hide mode off");
        host.click("stop");
        assertTrue(BackendServer.saved("/live/luyoutest").length() > 20000);

        host.click("upload speed");
        // Each of min, avg and max must be a positive integer without a leading zero.
        assertTrue(host.await(() -> logged("Test upload speed return, min:[1-9]\\d*, avg:[1-9]\\d*, max:[1-9]\\d*"), 8000));

        // Closed while live, the screen's polling threads end without touching the cleared recorder.
        host.click("live");
        host.run(1500);
        activity.finish();
        host.settle();
        host.run(1500);
        // No thread may have thrown after the finish, and the service must be gone.
        assertNull(host.crashed);
        assertNull(host.service(MyService.class));
    }
}
