/*
 * Checks the rotation string that RecActivity's private getRotate returns from three inputs: the
 * ro.sf.hwrotation property, the orientation checked in ChosePhoneOrientationView and the saved
 * recMethodLow21 capture method. The method helper saves the capture method, and the rotate helper
 * sets the other two inputs before calling getRotate. Every case runs in order on one activity, so
 * a method saved for one case stays set for the cases after it.
 */
package com.ixsatro.rectools.ui;

import static org.junit.Assert.assertEquals;

import com.ds.luyoutools.RecordConfig;
import com.ixsatro.rectools.R;
import com.ixsatro.rectools.view.ChosePhoneOrientationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import host.HostTest;

/** The output rotation from the hardware rotation and the chosen orientation. */
public class RotateTest extends HostTest {

    /**
     * Saves the capture method into the stored RecordConfig, where it stays for every later case
     * in the test.
     */
    private static void method(RecActivity activity, String recMethodLow21) {
        RecordConfig config = RecordConfig.getConfig(activity);
        config.recMethodLow21 = recMethodLow21;
        config.saveConfig(activity);
    }

    private static String rotate(RecActivity activity, String hw, int position) {
        // The override holds for the process, so the activity reads this hardware rotation until
        // it is overridden again.
        ShadowSystemProperties.override("ro.sf.hwrotation", hw);
        ((ChosePhoneOrientationView) activity.findViewById(R.id.chose_phone_orientation_view)).setCheckView(position);
        // getRotate is private, hence the reflective call.
        return ReflectionHelpers.callInstanceMethod(activity, "getRotate");
    }

    @Test
    public void rotationFollowsHardwareAndOrientation() {
        RecActivity activity = Host.launch(RecActivity.class);
        assertEquals("270", rotate(activity, "0", ChosePhoneOrientationView.REC_ORIENTATION_LAND));
        assertEquals("0", rotate(activity, "0", ChosePhoneOrientationView.REC_ORIENTATION_PORT));
        assertEquals("90", rotate(activity, "90", ChosePhoneOrientationView.REC_ORIENTATION_PORT));
        // Hardware 180 with landscape gives 90 under "mem" but 270 under "gpu".
        method(activity, "mem");
        assertEquals("90", rotate(activity, "180", ChosePhoneOrientationView.REC_ORIENTATION_LAND));
        method(activity, "gpu");
        assertEquals("270", rotate(activity, "180", ChosePhoneOrientationView.REC_ORIENTATION_LAND));
    }
}
