package com.ixsatro.common.http.rs;

import com.ixsatro.common.model.GetLiveRoomActivity;

/**
 * The answer to Request.getLiveRoomActivity.
 */
public class GetLiveRoomAcitivityResult extends Result<GetLiveRoomActivity> {
}
