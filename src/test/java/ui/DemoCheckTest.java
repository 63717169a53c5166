package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ds.luyoutools.LuYouCheck;
import com.ds.luyoutools.RecToolBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import host.HostTest;

/** Jobs 10 and 11: LuYouCheck's paths, and the test button. */
public class DemoCheckTest extends HostTest {

    @Test
    public void permissionSupportAndTestButton() {
        MainActivity activity = Host.launch(MainActivity.class);
        Host host = Host.get();
        RecToolBar service = host.service(RecToolBar.class);
        assertNull(ReflectionHelpers.getField(service, "mMediaProjection"));

        // "PERMISSON": bound to RecToolBar, the consent asked, the projection handed to the service.
        host.click("check permission");
        LuYouCheck check = host.top(LuYouCheck.class);
        assertNull(check);
        assertNotNull(ReflectionHelpers.getField(service, "mMediaProjection"));

        // "SUPPORT": the service's support value comes back as the result.
        LuYouCheck.checkSupport(activity, 7);
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(Activity.RESULT_OK, host.lastResultCode);
        assertEquals(service.getSupport(), host.lastResultData.getIntExtra("DATA", -1));

        host.click("test");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("luyoutest")) {
            logged |= item.msg.equals("liveToolbar.getRecTime = 0");
        }
        assertTrue(logged);
    }
}
