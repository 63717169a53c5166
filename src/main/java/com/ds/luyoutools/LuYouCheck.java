/*
 * Obtains screen capture permission for the recording service, or reads the service's support
 * value and hands it back to a caller, depending on the TYPE extra set by checkPermisson or
 * checkSupport. onCreate binds to RecToolBar, and onServiceConnected then either opens the system
 * screen capture prompt or returns the support value as this activity's result and finishes. The
 * prompt's answer arrives in onActivityResult, which turns a grant into a MediaProjection and
 * gives it to the bound service before the activity closes.
 */
package com.ds.luyoutools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ds.luyoutools.utils.LogUtils;

public class LuYouCheck extends Activity implements ServiceConnection{
	private final static String TAG = LuYouCheck.class.getSimpleName();

    /**
     * Request code that lets onActivityResult tell the screen capture prompt's answer apart from
     * any other result.
     */
    private static final int PERMISSION_CODE = 1;
	/**
	 * Assigned just before the prompt is launched in onServiceConnected, so it is set whenever
	 * onActivityResult sees PERMISSION_CODE from that prompt.
	 */
	private MediaProjectionManager mMediaProjectionManager;

    /**
     * Null until onServiceConnected runs; after that it is the bound service instance obtained
     * through LuYouBinder.
     */
    private LuYouService mService;
	
	private static final int NOT_ROOT = 100;
	private static final int ROOT = 201;
	
	public static boolean mIsRoot = false;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "handleMessage msg.what =" + msg.what);
			switch (msg.what) {
			case NOT_ROOT:
				Toast.makeText(getApplicationContext(), "Build.VERSION lower than 5.0 not root!!", Toast.LENGTH_SHORT).show();
				break;

			case ROOT:
				Toast.makeText(getApplicationContext(), "Build.VERSION lower than 5.0 get root", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			
			LuYouCheck.this.finish();
		}
		
	};
	
	private Thread mCheckedRootThread;
	
	
	public static void checkPermisson(Context context) {
		
		// "PERMISSON" as spelled here is the value onCreate and onServiceConnected compare
		// against, so the spelling must stay the same in all three places.
		Intent intent = new Intent(context, LuYouCheck.class);
		intent.putExtra("TYPE", "PERMISSON");
		context.startActivity(intent);
	}

	/**
	 * startActivityForResult exists only on Activity. Any other context falls back to a plain
	 * start in a new task, and the "DATA" result never reaches the caller.
	 */
	public static void checkSupport(Context context, int requestCode) {
		Intent intent = new Intent(context, LuYouCheck.class);
		
		intent.putExtra("TYPE", "SUPPORT");
		
		if (context instanceof Activity) {
			((Activity)context).startActivityForResult(intent, requestCode);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // A missing or unknown TYPE matches neither branch, so nothing is bound or started.
        String type = getIntent().getStringExtra("TYPE");

        if ("PERMISSON".equals(type)) {

            // KITKAT_WATCH is API 20, so this branch covers API 21 and up, the levels where
            // MediaProjectionManager exists.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                LogUtils.d(TAG, "Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH");
                Intent intent = new Intent(this, RecToolBar.class);
                // The prompt is not opened here; it waits for onServiceConnected, because the
                // granted projection has to be handed to the service instance.
                bindService(intent, this, Context.BIND_AUTO_CREATE);

            } else {
                LogUtils.d(TAG, "Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH");
                // Below API 21 there is no projection to request, so the service is sent a
                // TYPE_CHECK_LUYOU command, which runs startLuyoucap, and the activity closes
                // without binding.
                LuYouService.checkLuyou(this, RecToolBar.class);
                finish();
            }

        } else if ("SUPPORT".equals(type)) {
            Intent intent = new Intent(this, RecToolBar.class);
            // Binds at every API level; the answer is produced in onServiceConnected.
            bindService(intent, this, Context.BIND_AUTO_CREATE);
        }

	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "LuYouService connected.");
        // The cast relies on the bound service returning a LuYouBinder, as LuYouService.onBind
        // does.
        mService = ((LuYouService.LuYouBinder) service).get();

        String type = getIntent().getStringExtra("TYPE");
        if ("PERMISSON".equals(type)) {
            Log.i(TAG, "onServiceConnected  PERMISSON Build.VERSION.SDK_INT = " + android.os.Build.VERSION.SDK_INT);
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // The user's choice comes back through onActivityResult with PERMISSION_CODE.
                startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), PERMISSION_CODE);
            }
        } else if ("SUPPORT".equals(type)) {
            Intent data = new Intent();
            // Read from the running service, whose onCreate took it from the recorder library; the
            // caller receives it under "DATA" with the request code it passed to checkSupport.
            int support = mService.getSupport();
            data.putExtra("DATA", support);
            Log.v(TAG, "SUPPORT[" + support + "]");
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "LuYouService disconnected.");
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (requestCode == PERMISSION_CODE) {
            // A denied or cancelled prompt leaves the service's projection unchanged.
            if (resultCode != RESULT_OK) {
                Log.e(TAG, "User denied screen sharing permission.");
                Toast.makeText(this, "User denied screen sharing permission", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            if (mService != null && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                // getMediaProjection turns the granted result code and data into a projection that
                // the service keeps in its mMediaProjection field.
                mService.setMediaProjection(mMediaProjectionManager.getMediaProjection(resultCode, data));
            }

        }
        // Every result, including unrelated request codes, ends the activity, and onDestroy then
        // unbinds.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");

        // Unbinding a connection that was never bound throws IllegalArgumentException. Below
        // KITKAT_WATCH the PERMISSON path does not bind; the SUPPORT path always does.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH
                || "SUPPORT".equals(getIntent().getStringExtra("TYPE"))) {
            unbindService(this);
        }
    }
}
