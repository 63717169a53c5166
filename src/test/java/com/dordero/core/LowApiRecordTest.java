package com.dordero.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dordero.core.luyou.DsRecToolBar;
import com.ds.luyoutools.RecordConfig;
import com.ixsatro.rectools.R;
import com.ixsatro.rectools.ui.RecActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import host.Host;
import host.HostTest;

/**
 * Job 3 on the API 20 family, chosen with setPlanChanged(false): LuyouRecordApi, DsRecToolBar and
 * LuYouService on AppRecorder; stopped from the main screen's button.
 */
public class LowApiRecordTest extends HostTest {
    private final Host host = Host.get();

    @Test
    public void recordAndStopFromTheMainScreen() throws Exception {
        final RecordModeManager recorder = RecordModeManager.getInstance(RuntimeEnvironment.getApplication());
        recorder.setPlanChanged(false);
        // A saved quality that is none of the four is recorded as the first.
        RecordConfig config = RecordConfig.getConfig(RuntimeEnvironment.getApplication());
        config.videoQuality = "ld";
        config.saveConfig(RuntimeEnvironment.getApplication());
        RecActivity activity = Host.launch(RecActivity.class);
        // The HD answer comes from the engine through the bound DsRecToolBar.
        assertTrue(host.await(() -> host.service(DsRecToolBar.class) != null, 3000));
        host.run(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iconradiobutton_2_2).getVisibility());

        host.click("开始录制");
        host.click("下一步");
        host.click("我知道了");
        assertEquals("fd", RecordConfig.getConfig(activity).videoQuality);
        host.click("ds_rectool_start");
        assertTrue(host.await(() -> recorder.isRecording(), 3000));
        assertTrue(host.await(Host.showing("\\| 00:0[2-9]"), 5000));
        host.resumeApp();
        host.click("停止录制");
        assertTrue(host.await(Host.showing("录制成功"), 5000));
        assertFalse(recorder.isRecording());
        // Turned while the dialog shows, the screen comes back.
        host.rotate();
        Host.find("开始录制");
    }
}
