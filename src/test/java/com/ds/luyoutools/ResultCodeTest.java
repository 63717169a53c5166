/*
 * Starts the RecToolBar service and attaches a listener that keeps only failure codes. It then
 * feeds engine result codes through AppRecorder.onError and compares the collected list against
 * the expected mapping.
 */
package com.ds.luyoutools;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dordero.core.AppRecorder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.HostTest;

/** LuYouService turns the engine's result codes into its listener's failure codes. */
public class ResultCodeTest extends HostTest {

    @Test
    public void engineCodesMapToFailures() {
        Host host = Host.get();
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), RecToolBar.class));
        // Settling lets the service start before its instance is fetched.
        host.settle();
        final List<Integer> failures = new ArrayList<>();
        host.service(RecToolBar.class).setRecListener(new RecordListener() {
            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordStop() {
            }

            @Override
            public void onRecordPause() {
            }

            @Override
            public void onRecordFail(int errCode, String errMsg) {
                failures.add(errCode);
            }

            @Override
            public void onCustomMethod(int methodId) {
            }
        });
        // 0 is the stream going out and 5 a warning; neither is a failure.
        for (int code : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 9}) {
            // Nine codes give seven failures. Codes 0 and 5 give none; 1, 2 and 3 become 1; 4
            // stays 4; 6 becomes 10; 7 becomes 1; and 9 stays 9.
            AppRecorder.getInstance().onError(code, "code " + code);
        }
        assertEquals("[1, 1, 1, 4, 10, 1, 9]", failures.toString());
    }
}
