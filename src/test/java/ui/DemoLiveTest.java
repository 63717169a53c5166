/*
 * Drives the demo screen's live toolbar from start to end. It opens the chat list and turns
 * privacy mode on, then starts a stream and reads the bytes the local ingest saved under
 * BackendServer.saved("/live/luyoutest"). It then checks the network icon on mobile and on wifi,
 * ends the stream, and quits after the demo screen has already finished.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.ds.luyoutools.LiveToolbar;
import com.ds.luyoutools.R;
import com.example.luyoutest.MediaCodecTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import host.Host;
import host.HostTest;
import server.BackendServer;

/** Job 9: the live toolbar streams to the ingest on this machine. */
public class DemoLiveTest extends HostTest {

    @Test
    public void liveToolbar() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class);
        final Host host = Host.get();
        host.click("直播");
        final LiveToolbar live = host.service(LiveToolbar.class);
        // The message line opens the chat list.
        host.drag("欢迎进入直播间，开启直播吧", 0, 0);
        assertEquals(View.VISIBLE, Host.find(R.id.fl_content).getVisibility());

        host.click("直播 ▼");
        host.click("隐私模式");
        host.click("直播 ▼");
        host.click("开始直播");
        assertTrue(host.await(() -> live.isRecording(), 3000));
        // The pattern matches "] 00:02 |" through "] 00:09 |", so the stream has run for at least
        // two seconds before the saved file's header is read.
        assertTrue(host.await(Host.showing("\\] 00:0[2-9] \\|"), 5000));
        final File stream = BackendServer.saved("/live/luyoutest");
        assertTrue(new String(Files.readAllBytes(stream.toPath()), "ISO-8859-1").startsWith("LUYOU-MEDIA 1 width=270 height=480"));
        // The " hide=1" line is expected because privacy mode was chosen from the menu before the
        // stream started.
        assertTrue(new String(Files.readAllBytes(stream.toPath()), "ISO-8859-1").contains(" hide=1\n"));

        // The network icon: mobile with no loss measured; on wifi, the wifi level.
        ImageView network = (ImageView) Host.find(R.id.iv_network_status);
        assertEquals(5, network.getDrawable().getLevel());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected wifi network with the shadowed ConnectivityManager in place of the
        // mobile one behind the level of 5.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The next assertion expects the icon to have switched to the wifi level, 0 here, within
        // 5200 ms of host time.
        host.run(5200);
        assertEquals(0, network.getDrawable().getLevel());

        // Clicking the time arrow comes before the "结束直播" click.
        host.click(R.id.tv_arrow_time);
        host.click("结束直播");
        assertTrue(host.await(Host.showing("直播结束，辛苦啦~"), 5000));
        // The length is read only after the end message shows, and more than 20000 bytes are
        // expected by then.
        final long received = stream.length();
        assertTrue(received > 20000);
        assertEquals(1, MediaCodecTest.lastFrameColours(stream, 'V'));
        // Quit with the demo screen closed brings it back.
        activity.finish();
        host.settle();
        host.click("直播 ▼");
        host.click("退出直播");
        host.settle();
        // After quitting, the service is expected to be gone and MainActivity to be back on top.
        assertNull(host.service(LiveToolbar.class));
        assertTrue(host.top() instanceof MainActivity);
    }
}
