/*
 * Sets the demo screen's rotation, definition, audio and colour options, then opens the record
 * toolbar and checks that they were saved. It then records, pauses and continues, stops, and
 * inspects the newest .mp4 in external storage. Finally it checks that both share and back put the
 * toolbar away.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.Spinner;

import com.ds.luyoutools.R;
import com.ds.luyoutools.RecToolBar;
import com.ds.luyoutools.RecordConfig;
import com.ds.luyoutools.utils.PreferencesUtils;
import com.example.luyoutest.MediaCodecTest;

import org.junit.Test;

import java.io.File;

import host.Host;
import host.HostTest;

/** Job 8: the demo screen's settings are saved, and its record toolbar records a file. */
public class DemoRecordTest extends HostTest {

    @Test
    public void settingsThenRecordToolbar() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class);
        Host host = Host.get();
        ((Spinner) activity.findViewById(R.id.rotate_spinner)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.definition_spinner)).setSelection(2);
        // Clicking "audio" is expected to leave audio disabled, and clicking "reverse colour" to
        // turn colour inversion on.
        host.click("audio");
        host.click("reverse colour");
        host.click("录制");
        Context context = activity.getApplicationContext();
        // The preferences are read only after "录制" is clicked. Index 2 of the rotation spinner is
        // expected to be saved as 180, and index 2 of the definition spinner as "hd".
        assertEquals(180, PreferencesUtils.getInt(context, "video_rotate", 0));
        assertEquals("hd", PreferencesUtils.getString(context, "rec_video_quality", null));
        assertEquals("MediaCodec", PreferencesUtils.getString(context, "rec_method_highthan_21", null));
        RecordConfig config = RecordConfig.getConfig(context);
        assertFalse(config.audioEnable);
        assertTrue(config.colorInverse);
        assertEquals("hd", config.liveQuality);

        host.click("left_start_record_normal");
        final RecToolBar service = host.service(RecToolBar.class);
        assertTrue(host.await(() -> service.isRecording(), 3000));
        // The pattern accepts "| 00:01" through "| 00:09".
        assertTrue(host.await(Host.showing("\\| 00:0[1-9]"), 4000));
        // A zero-distance drag on the focus control comes before each toolbar button is clicked.
        host.drag("left_recording_focus", 0, 0);
        host.click("left_pause_live_normal");
        assertTrue(host.await(Host.showing("left_continue_live_normal"), 3000));
        assertTrue(service.isPaused());
        host.click("left_continue_live_normal");
        // Continued within a second of the pause, the timer goes on.
        assertTrue(host.await(Host.showing("\\| 00:0[3-9]"), 4000));
        host.drag("left_recording_focus", 0, 0);
        host.click("left_stop_record_normal");
        assertTrue(host.await(Host.showing("录制视频成功"), 5000));
        assertFalse(service.isRecording());
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        File video = null;
        // If several .mp4 files exist, the one listed last is kept, and listFiles gives no fixed
        // order. If there is none, video stays null.
        for (File f : files) {
            video = f.getName().endsWith(".mp4") ? f : video;
        }
        // A recording made at "hd" is expected to have a 480 by 854 header.
        assertTrue(MediaCodecTest.header(video).startsWith("LUYOU-MEDIA 1 width=480 height=854"));
        // More than one colour in the last frame shows that real screen content was recorded.
        assertTrue(MediaCodecTest.lastFrameColours(video, 'V') > 1);

        // Share and back both put the toolbar away.
        host.run(2500);
        host.click("left_share_bg_normal");
        // A missing "left_logo" on screen means the toolbar has been put away.
        assertFalse(Host.screen().contains("left_logo"));
        host.click("录制");
        host.click("left_break_normal");
        assertFalse(Host.screen().contains("left_logo"));
    }
}
