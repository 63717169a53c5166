package com.ds.luyoutools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.ds.luyoutools.utils.LogUtils;

/**
 * Asks the user for screen capture on behalf of a record service, whose class comes as the "class"
 * extra. A granted projection is kept in LuyouDataCacheStatic, where the service takes it from;
 * either answer is reported to the service, and the activity closes.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GetMediaProjectionActivity extends Activity {
    private static final String TAG = GetMediaProjectionActivity.class.getSimpleName();
    private static final int REQUEST_MEDIA_PROJECTION = 1;

    private MediaProjectionManager mMediaProjectionManager;
    private Class<?> mServiceClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServiceClass = (Class<?>) getIntent().getSerializableExtra("class");
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return;
        }
        boolean granted = resultCode == RESULT_OK && data != null;
        LogUtils.d(TAG, "onActivityResult granted = " + granted + " service = " + mServiceClass);
        if (granted) {
            LuyouDataCacheStatic.setMediaProjection(mMediaProjectionManager.getMediaProjection(resultCode, data));
        }
        if (LuYouV2Service.class.isAssignableFrom(mServiceClass)) {
            LuYouV2Service.setMediaProjectionResult(this, mServiceClass.asSubclass(LuYouV2Service.class), granted);
        } else {
            LuYouService.setMediaProjectionResult(this, mServiceClass.asSubclass(LuYouService.class), granted);
        }
        finish();
    }
}
