package com.ixsatro.rectools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.common.GPreferencesUtils;
import com.ixsatro.rectools.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;


import host.Host;
import host.HostTest;

/** Job 2: the main screen. */
public class MainScreenTest extends HostTest {

    @Test
    public void mainScreen() throws Exception {
        final RecActivity activity = Host.launch(RecActivity.class);
        Host host = Host.get();
        // The guide overlay shows on the first start, and a tap puts it away.
        View guide = activity.findViewById(R.id.rec_guiden_view);
        assertEquals(View.VISIBLE, guide.getVisibility());
        host.click(R.id.rec_guiden_view);
        assertEquals(View.GONE, guide.getVisibility());
        // This recorder supports HD, so 超清 is offered; sound is on until turned off.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iconradiobutton_2_2).getVisibility());
        assertTrue(((RadioButton) activity.findViewById(R.id.rec_sound_open)).isChecked());
        host.click("关闭");
        assertTrue(((RadioButton) activity.findViewById(R.id.rec_sound_close)).isChecked());
        // The bitrate tip.
        host.click("?");
        Host.find("同一清晰度下，码率越高，画质更佳但视频存储越大，对设备性能要求越高，易出现卡顿等异常情况，请根据设备性能的实际情况选择合适的码率");
        host.click("确定");
        // The banner from the server: its picture, its link, its close.
        final ImageView banner = (ImageView) activity.findViewById(R.id.dashen_activity_image);
        // Not yet in Glide's memory cache, the picture fades in over the placeholder.
        assertTrue(host.await(() -> (banner.getDrawable() instanceof TransitionDrawable
                ? ((TransitionDrawable) banner.getDrawable()).getDrawable(1) : banner.getDrawable())
                instanceof GlideBitmapDrawable, 10000));
        host.click(R.id.dashen_activity_image);
        Intent link = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.BackendServer.HTTP_PORT, link.getData().getPort());
        assertEquals("/activity", link.getData().getPath());
        host.click(R.id.dashen_activity_close);
        assertEquals(View.GONE, activity.findViewById(R.id.dashen_activity_layout).getVisibility());
        // Back twice within two seconds ends the app.
        host.back();
        assertFalse(host.exited);
        host.run(500);
        host.back();
        assertTrue(host.exited);
    }

    @Test
    public void oppoAudioTipAndCachedHdAnswer() {
        ShadowBuild.setManufacturer("OPPO");
        GPreferencesUtils.setSupportHdRecord(org.robolectric.RuntimeEnvironment.getApplication(), 0);
        RecActivity activity = Host.launch(RecActivity.class);
        Host host = Host.get();
        Host.find("OPPO手机录制时没有声音怎么处理");
        host.click("不再提示");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iconradiobutton_2_2).getVisibility());
        activity.finish();
        host.settle();
        Host.launch(RecActivity.class);
        assertFalse(Host.screen().contains("OPPO手机录制时没有声音怎么处理"));
        assertFalse(Host.screen().contains("点击任意处关闭"));
    }
}
