package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ds.luyoutools.LuYouCheck;
import com.ds.luyoutools.RecToolBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import host.HostTest;

/** Jobs 10 and 11: LuYouCheck's paths, and the test button. */
public class DemoCheckTest extends HostTest {

    @Test
    public void permissionSupportAndTestButton() {
        RuntimeEnvironment.setQualifiers("xhdpi");
        MainActivity activity = Host.launch(MainActivity.class);
        Host host = Host.get();
        RecToolBar service = host.service(RecToolBar.class);
        assertNull(ReflectionHelpers.getField(service, "mMediaProjection"));

        // "PERMISSON": refused, the check closes; allowed, it hands the projection to the service.
        host.grantCapture = false;
        host.click("check permission");
        assertNull(host.top(LuYouCheck.class));
        host.grantCapture = true;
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

        // On a screen of density 2 the toolbar's time is as large as its dimension.
        host.click("录制");
        TextView time = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mToolbarView"), "mRightRecordStatusText");
        assertEquals(activity.getResources().getDimension(com.ds.luyoutools.R.dimen.luyou_tv_size_float_view), time.getTextSize(), 0.5f);

        host.click("test");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("luyoutest")) {
            logged |= item.msg.equals("liveToolbar.getRecTime = 0");
        }
        assertTrue(logged);
    }
}
