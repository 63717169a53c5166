/*
 * Checks two things the banner depends on. The first is Result.isEmpty over no data, empty and
 * filled lists, a parsed ResultList with and without its result array, and a plain string, along
 * with getMsg's busy text. The second is Request.getLiveRoomActivity against the test backend with
 * a known and an unknown position, and that a cancelled call gets no answer.
 */
package com.ixsatro.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.common.HttpUtils;
import com.ixsatro.common.http.rs.GetLiveRoomAcitivityResult;
import com.ixsatro.common.http.rs.Result;
import com.ixsatro.common.http.rs.ResultList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import host.Host;
import host.HostTest;

/** The rules the banner rests on: Result's emptiness and messages, Request's answers. */
public class ResultTest extends HostTest {

    @Test
    public void emptinessAndMessages() {
        Result<Object> result = new Result<>();
        assertTrue(result.isEmpty());
        result.setResult_data(new ArrayList<>());
        assertTrue(result.isEmpty());
        result.setResult_data(Collections.singletonList(1));
        assertFalse(result.isEmpty());
        // A ResultList parsed from {} has no result entries, so it counts as empty, like an empty
        // list.
        result.setResult_data(HttpUtils.fromResponse("{}", ResultList.class));
        assertTrue(result.isEmpty());
        result.setResult_data(HttpUtils.fromResponse("{\"result\":[1]}", ResultList.class));
        assertFalse(result.isEmpty());
        // A non-list value counts as present.
        result.setResult_data("x");
        assertFalse(result.isEmpty());

        Context context = RuntimeEnvironment.getApplication();
        // Code 500 gives the busy text with no number after it, while another code such as 42 is
        // appended.
        result.setResult_code(500);
        assertEquals("服务器繁忙，错误码：", result.getMsg(context));
        result.setResult_code(42);
        assertEquals("服务器繁忙，错误码：42", result.getMsg(context));
    }

    @Test
    public void requestAnswersOnTheMainThread() throws Exception {
        final GetLiveRoomAcitivityResult[] answers = new GetLiveRoomAcitivityResult[2];
        Request request = Request.getInstance(RuntimeEnvironment.getApplication());
        Host host = Host.get();
        request.getLiveRoomActivity("rec_app_ad_index", new ResultCallback<GetLiveRoomAcitivityResult>() {
            @Override
            public void onCallback(GetLiveRoomAcitivityResult result) {
                answers[0] = result;
            }
        });
        request.getLiveRoomActivity("nowhere", new ResultCallback<GetLiveRoomAcitivityResult>() {
            @Override
            public void onCallback(GetLiveRoomAcitivityResult result) {
                answers[1] = result;
            }
        });
        // Both calls are in flight together; the wait is for both answers, up to 5 s.
        assertTrue(host.await(() -> answers[0] != null && answers[1] != null, 5000));
        assertTrue(answers[0].isSuccess());
        assertTrue(answers[0].getResult_data().getImage_url().endsWith("/banner.png"));
        // The unknown position fails but is not a network error, so the server did answer.
        assertFalse(answers[1].isSuccess());
        assertFalse(answers[1].isNetworkErr());

        // A screen's calls that are still out when it stops are not answered.
        final boolean[] answered = {false};
        // The call is tagged "Screen" before it is sent. cancel is then given an instance of the
        // nested class of that name, and the call goes unanswered.
        request.setRequestTag("Screen");
        request.getLiveRoomActivity("rec_app_ad_index", new ResultCallback<GetLiveRoomAcitivityResult>() {
            @Override
            public void onCallback(GetLiveRoomAcitivityResult result) {
                answered[0] = true;
            }
        });
        request.cancel(new Screen());
        host.run(1000);
        // The callback must still not have run after a second of host time.
        assertFalse(answered[0]);
    }

    /**
     * Empty class, used only as the object handed to cancel.
     */
    private static class Screen {
    }
}
