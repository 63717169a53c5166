/*
 * Drives the bitrate setting through the Host as a user would. It opens the setting screen from
 * the main screen's tip and picks 800K, then checks that the saved RecordConfig and the tip text
 * both follow. It reopens the screen to check that the saved choice comes back checked. The second
 * half depends on the 800K saved in the first.
 */
package com.ixsatro.rectools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.ds.luyoutools.RecordConfig;
import com.ixsatro.rectools.R;

import org.junit.Test;

import host.Host;
import host.HostTest;

/** Job 4: the bitrate screen saves the choice, and the main screen's tip follows. */
public class BitrateTest extends HostTest {

    @Test
    public void chosenRateIsSavedAndShown() {
        RecActivity main = Host.launch(RecActivity.class);
        Host host = Host.get();
        // Host.click settles after the tap, so the started setting activity is already on the
        // host's stack when top looks for it.
        host.click(R.id.bitrate_tip_text_view);
        RecBitRateSettingActivity screen = host.top(RecBitRateSettingActivity.class);
        assertTrue(((RadioButton) screen.findViewById(R.id.rec_rate_default)).isChecked());
        // Picking a rate saves it and finishes the screen; 800K is stored as 800000.
        host.click("800K");
        assertTrue(screen.isFinishing());
        assertEquals(800000, RecordConfig.getConfig(main).bitRate);
        TextView tip = (TextView) main.findViewById(R.id.bitrate_tip_text_view);
        // The tip lives on the main activity, which the settle after the click brought back to the
        // front.
        assertEquals("800K", tip.getText().toString());

        // Coming back, the saved rate is the one checked; the adaptive choice is stored as 0.
        host.click(R.id.bitrate_tip_text_view);
        screen = host.top(RecBitRateSettingActivity.class);
        assertTrue(((RadioButton) screen.findViewById(R.id.rec_rate_800)).isChecked());
        // Switching away from the saved 800K shows that the saved value is overwritten.
        host.click("自动适配设备（强烈推荐）");
        assertEquals(0, RecordConfig.getConfig(main).bitRate);
        assertEquals("自动适配设备（强烈推荐）", tip.getText().toString());
    }
}
