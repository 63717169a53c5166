/*
 * Clicks the play menu item on the test screen and checks the last intent sent outside the app. It
 * must be a view action on the fixed sdcard recording, with the mp4 type.
 */
package com.example.luyoutest;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import host.Host;
import host.HostTest;

/** Job 14: the menu's play item opens the recorded file. */
public class PlayTest extends HostTest {

    @Test
    public void playOpensTheRecording() {
        Host.launch(MainActivity.class);
        Host host = Host.get();
        host.click("play");
        // host.external collects the intents sent out, so the last one is the play request.
        Intent play = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("file:///sdcard/luyou.mp4", play.getData().toString());
        assertEquals("video/mp4", play.getType());
    }
}
