package com.ds.luyoutools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordero.core.kuplay.DsV2RecToolBar;
import com.dordero.core.kuplay.LuyouV2RecordApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.HostTest;
import wei.mark.standout.ui.Window;

/** The floating toolbar: a small move is a tap that opens it, a drag docks it to the nearer edge. */
public class ToolbarTouchTest extends HostTest {

    @Test
    public void tapOpensDragSnaps() {
        Host host = Host.get();
        new LuyouV2RecordApi(RuntimeEnvironment.getApplication()).bindRecordService(0, true);
        host.run(3500);
        Window window = host.service(DsV2RecToolBar.class).getWindow(DsV2RecToolBar.REC_WINDOWS_ID);
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        assertEquals(0, window.getLayoutParams().x);
        // Collapsed to the logo after three seconds; a touch that moves less than the threshold opens it.
        assertTrue(Host.screen().contains("[ds_reclive_logo_gray]"));
        host.drag("ds_reclive_logo_gray", 4, 6);
        assertTrue(Host.screen().contains("[ds_rectool_start]"));
        assertEquals(0, window.getLayoutParams().x);
        // A drag past the middle docks it on the right, keeping its height; back left docks it left.
        int y = window.getLayoutParams().y;
        host.drag("ds_reclive_logo_light", width / 2, 40);
        assertEquals(width - window.getWidth(), window.getLayoutParams().x);
        assertEquals(y + 40, window.getLayoutParams().y);
        host.drag("ds_reclive_logo_light", -width / 2 - 20, 0);
        assertEquals(0, window.getLayoutParams().x);
    }
}
