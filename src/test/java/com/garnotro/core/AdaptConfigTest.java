/*
 * Checks the size, bitrate and frame rate that RecordManager derives for each definition and
 * rotation. The private adaptConfig and resetConfig are called by reflection.
 */
package com.garnotro.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import host.HostTest;

/** RecordManager's sizes and rates for a definition and rotation. */
public class AdaptConfigTest extends HostTest {

    /**
     * Returns width x height, bitrate and frame rate as one string, then resets the manager.
     * Rotations 90 and 270 give landscape sizes, as hd gives 854x480.
     */
    private static String adapt(RecordManager manager, String definition, int rotate) {
        manager.setDefinition(definition);
        manager.setRotate(rotate);
        ReflectionHelpers.callInstanceMethod(manager, "adaptConfig");
        String s = ReflectionHelpers.getField(manager, "width") + "x" + ReflectionHelpers.getField(manager, "height")
                + " " + manager.getVideoBitrate() + " " + manager.getVideoFramerate();
        ReflectionHelpers.callInstanceMethod(manager, "resetConfig");
        return s;
    }

    @Test
    public void sizesAndRates() {
        RecordManager manager = RecordManager.getInstance();
        assertEquals("270x480 500000 14", adapt(manager, "fd", 0));
        assertEquals("360x640 600000 13", adapt(manager, "sd", 180));
        assertEquals("854x480 800000 12", adapt(manager, "hd", 90));
        assertEquals("1280x720 2000000 12", adapt(manager, "uhd", 270));
        // An unknown definition keeps the last size; a bitrate that was set is kept.
        manager.setVideoBitrate(3000000);
        // The 1280x720 comes from the uhd case even though resetConfig ran after it, so reset
        // leaves width and height in place.
        assertEquals("1280x720 3000000 12", adapt(manager, "4k", 0));
    }
}
