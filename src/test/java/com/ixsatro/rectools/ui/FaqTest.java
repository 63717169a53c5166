/*
 * Checks that tapping 常见问题 opens the forum activity under the same title. It checks that the
 * activity's WebView loads the FAQ address under Request.WAP_HOST and that the page served there
 * holds a known question. Tapping 返回 must then destroy the activity.
 */
package com.ixsatro.rectools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.ixsatro.common.http.Request;
import com.ixsatro.rectools.R;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import host.Host;
import host.HostTest;

/** Job 6: 常见问题 opens the FAQ page under its title. */
public class FaqTest extends HostTest {

    @Test
    public void faqOpensWithItsTitle() throws Exception {
        Host.launch(RecActivity.class);
        Host.get().click("常见问题");
        RecForumActivity forum = Host.get().top(RecForumActivity.class);
        assertEquals("常见问题", ((TextView) forum.findViewById(R.id.tv_header_mid_title)).getText().toString());
        // Robolectric's WebView loads nothing, so the shadow only records the last URL asked for.
        String url = shadowOf((WebView) forum.findViewById(R.id.forum_web_view)).getLastLoadedUrl();
        assertEquals(Request.WAP_HOST + "/faq", url);
        // The page is fetched for real over the network; with the \A delimiter, next returns the
        // whole stream as one string.
        try (InputStream in = new URL(url).openStream(); Scanner page = new Scanner(in, "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("怎样录制视频"));
        }
        Host.get().click("返回");
        // The settle after the click runs the host's closing of finished activities, which
        // destroys the forum screen.
        assertTrue(forum.isDestroyed());
    }
}
