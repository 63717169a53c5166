package com.ixsatro.rectools.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ixsatro.rectools.R;
import com.ixsatro.rectools.ui.RecActivity;

import org.junit.Test;

import host.Host;
import host.HostTest;

/**
 * Job 7: the root path of API 20 and below (not reached at sdk 35): the tips dialog leads to the
 * root tools page.
 */
public class RootToolTest extends HostTest {

    @Test
    public void rootTipsLeadToTheToolsPage() {
        RecActivity activity = Host.launch(RecActivity.class);
        RootTipsDialog tips = new RootTipsDialog(activity);
        tips.show();
        Host.get().settle();
        Host.get().click("ROOT工具");
        assertFalse(tips.isShowing());
        WebView tools = (WebView) Host.find(R.id.root_tools_gridview);
        assertEquals("http://wap.recorder.example/mobile/root", shadowOf(tools).getLastLoadedUrl());
        Host.get().click("我知道了");
        assertFalse(tools.isAttachedToWindow());
    }
}
