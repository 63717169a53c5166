/*
 * Drives a full recording from the main screen on the path for API above 20. It chooses HD and
 * passes the intro steps, then starts, pauses, continues and stops from the floating toolbar.
 * Screen capture is refused once first, to check the failure path, and then granted. After the
 * stop, the result is checked three ways: the header of the .mp4 file in the default video folder,
 * the single LocalVideo row with its duration and thumbnail, and the name shown in the local
 * videos list.
 */
package com.dordero.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ds.luyoutools.RecordConfig;
import com.ds.luyoutools.RecordListener;
import com.ixsatro.common.model.LocalVideo;
import com.ixsatro.rectools.SDCardFileObserver;
import com.ixsatro.rectools.ui.RecActivity;
import com.ixsatro.rectools.ui.RecordVideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;

import host.Host;
import host.HostTest;

/** Job 3: recording from the main screen through the floating toolbar (API above 20). */
public class RecordTest extends HostTest {
    private final Host host = Host.get();

    @Test
    public void recordPauseContinueStop() throws Exception {
        RecActivity activity = Host.launch(RecActivity.class);
        final RecordModeManager recorder = RecordModeManager.getInstance(activity);
        host.click("高清");
        host.click("开始录制");
        host.click("下一步");
        host.click("我知道了");
        assertEquals("hd", RecordConfig.getConfig(activity).videoQuality);
        assertTrue(Host.screen().contains("[ds_rectool_start]"));

        // Refused, the capture does not start, the toolbar says so, and the listener hears it.
        final int[] failed = {0};
        // A dynamic proxy implements RecordListener so that only onRecordFail has to be handled.
        // Every other method returns null, which suits them because they are void.
        recorder.registerListener((RecordListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RecordListener.class}, (proxy, method, args) -> {
                    // Any other method keeps the previous value, so failed[0] ends up holding the
                    // last failure code, expected to be 600 for a refused capture.
                    failed[0] = method.getName().equals("onRecordFail") ? (Integer) args[0] : failed[0];
                    return null;
                }));
        // With grantCapture false, the host refuses the capture request, so the start button must
        // fail and show a toast.
        host.grantCapture = false;
        host.click("ds_rectool_start");
        assertTrue(host.await(Host.showing("Toast\\] 没有获取到录屏权限"), 3000));
        assertFalse(recorder.isRecording());
        assertEquals(600, failed[0]);

        host.grantCapture = true;
        host.click("ds_rectool_start");
        assertTrue(host.await(() -> recorder.isRecording(), 3000));
        // The toolbar's timer counts the recorded seconds.
        assertTrue(host.await(Host.showing("\\| 00:0[2-9]"), 5000));
        // The logo is dragged by zero pixels before each toolbar button. A touch with no movement
        // opens the collapsed toolbar, so its buttons can then be clicked.
        View circle = Host.find("ds_reclive_logo_light");
        host.drag(circle, 0, 0);
        host.click("ds_rectool_pause");
        assertTrue(host.await(Host.showing("ds_rectool_continue"), 3000));
        // The record time is sampled here and again after 1.5 s of host time; it must not grow
        // while paused.
        long paused = recorder.getRecordTime();
        host.run(1500);
        assertEquals(paused, recorder.getRecordTime());
        host.click("ds_rectool_continue");
        // Paused and continued again within a second, the timer goes on.
        host.drag(circle, 0, 0);
        host.click("ds_rectool_pause");
        assertTrue(host.await(Host.showing("ds_rectool_continue"), 3000));
        host.click("ds_rectool_continue");
        host.run(1500);
        // After the quick second pause and 1.5 s more, the time must be over a second past the
        // first paused value, so a short pause does not stop the clock.
        assertTrue(recorder.getRecordTime() > paused + 1000);
        assertTrue(host.await(Host.showing("\\| 00:0[5-9]"), 5000));
        host.drag(circle, 0, 0);
        host.click("ds_rectool_stop");
        assertTrue(host.await(Host.showing("录制视频成功"), 6000));
        assertFalse(recorder.isRecording());

        // The recording is in the folder, in the table and in the list.
        final File[] files = new File(SDCardFileObserver.getVideoDefaultPath()).listFiles();
        File video = null;
        for (File f : files) {
            video = f.getName().endsWith(".mp4") ? f : video;
        }
        // Reads exactly 11 bytes, the length of the ASCII marker expected at the start of the
        // file.
        byte[] head = new byte[11];
        try (FileInputStream in = new FileInputStream(video)) {
            assertEquals(11, in.read(head));
        }
        assertEquals("LUYOU-MEDIA", new String(head, "UTF-8"));
        assertTrue(host.await(() -> LocalVideo.count(LocalVideo.class) == 1, 5000));
        LocalVideo row = LocalVideo.first(LocalVideo.class);
        // The row's duration must exceed 2500, and the thumbnail path it records must exist on
        // disk.
        assertTrue(row.getVideo_duration() > 2500);
        assertTrue(new File(row.getVideo_icon_url()).exists());
        host.resumeApp();
        host.click("查看视频");
        RecordVideoActivity list = host.top(RecordVideoActivity.class);
        assertTrue(((TextView) list.findViewById(com.ixsatro.rectools.R.id.video_name)).getText().toString()
                .startsWith("录屏专家"));
    }
}
