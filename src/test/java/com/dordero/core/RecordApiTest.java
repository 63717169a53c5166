/*
 * Checks that both RecordApi implementations act only for the record type they were bound with.
 * One shared routine runs over each API with the toolbar service class it binds. The routine binds
 * with an invalid type, binds with type 0, sends calls for another type, shows and hides, and then
 * unbinds. It settles the host after each step so that the service has handled the request before
 * anything is asserted.
 */
package com.dordero.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordero.core.kuplay.DsV2RecToolBar;
import com.dordero.core.kuplay.LuyouV2RecordApi;
import com.dordero.core.luyou.DsRecToolBar;
import com.dordero.core.luyou.LuyouRecordApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.HostTest;
import wei.mark.standout.ui.Window;

/** The record APIs act only for the type they are bound to. */
public class RecordApiTest extends HostTest {

    /**
     * The service class is passed in so the same steps can assert on DsV2RecToolBar or
     * DsRecToolBar. Window id 1 stays null until showStandOutWindows is called for the bound type.
     */
    private static void typeChecks(RecordApi api, Class<? extends wei.mark.standout.StandOutWindow> service) {
        Host host = Host.get();
        // Type -1 binds nothing: no service appears, the type stays -1 and the lost-frame figure
        // reads -1.
        api.bindRecordService(-1, true);
        host.settle();
        assertNull(host.service(service));
        assertEquals(-1, api.getRecordType());
        assertEquals(-1f, api.getVideoLostFrame(), 0f);

        api.bindRecordService(0, false);
        host.settle();
        assertEquals(0, api.getRecordType());
        assertNull(host.service(service).getWindow(1));
        // A call for the live type does nothing to the bound record type.
        api.showStandOutWindows(1);
        api.startRecord(1);
        host.settle();
        assertNull(host.service(service).getWindow(1));
        api.showStandOutWindows(0);
        host.settle();
        assertEquals(Window.VISIBILITY_VISIBLE, host.service(service).getWindow(1).visibility);
        api.hideStandOutWindows(0);
        host.settle();
        assertEquals(Window.VISIBILITY_GONE, host.service(service).getWindow(1).visibility);
        assertFalse(api.isRecording());
        // After unbinding, the service is gone and the type is back to -1, as before the first
        // bind.
        api.unBindRecordService();
        host.settle();
        assertNull(host.service(service));
        assertEquals(-1, api.getRecordType());
    }

    @Test
    public void typeChecksOfBothApis() {
        typeChecks(new LuyouV2RecordApi(RuntimeEnvironment.getApplication()), DsV2RecToolBar.class);
        typeChecks(new LuyouRecordApi(RuntimeEnvironment.getApplication()), DsRecToolBar.class);
    }
}
