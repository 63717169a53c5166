/*
 * Drives screen recording from one activity through one of two engines chosen in the spinner: the
 * native AppRecorder for the "MediaCodec" entry, and RecordManager for the "method2" entry.
 * onCreate reads the real display size, starts MyService, wires the controls and, on API 21+, asks
 * for screen capture consent; onActivityResult turns that consent into the MediaProjection that
 * both engines are started with. onClick first obtains the selected engine, then copies the form
 * fields into it for start or live and toggles the buttons to match the new state. A native live
 * start launches two polling threads that run until bExit is set by stop, onDestroy or
 * onDisconnected.
 */
package com.example.luyoutest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garnotro.core.RecordListenner;
import com.garnotro.core.RecordManager;
import com.dordero.core.AppRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the RecordManager listener, registered in onClick; onDisconnected is the only
 * callback here that changes state.
 */
public class MainActivity extends Activity implements View.OnClickListener, RecordListenner{
	private final static String TAG = "luyoutest";
	/**
	 * The spinner value that routes onClick to RecordManager; every other selected value goes to
	 * the native recorder.
	 */
	public static final String mImageMethod = "method2";
	/**
	 * Also sent to the native recorder as "videoCaptureMethod", and used as the fallback when the
	 * spinner reports no selection.
	 */
	public static final String mMediaCodecMthod = "MediaCodec";
	/**
	 * Request code for the screen capture consent dialog, matched again in onActivityResult.
	 */
	private static final int PERMISSION_CODE = 100;
	
	private RecordManager mRecMng;
	/**
	 * Static, so it is shared by every instance of this activity; created lazily in onClick, and
	 * cleared when Init fails or in onDestroy.
	 */
	private static AppRecorder recordJni = null;
	/**
	 * Full display size from getRealMetrics, passed to the native Start as the capture dimensions.
	 */
	private static int mScreenWidth;
	private static int mScreenHeight;
	private static int mDensityDpi;
	
	/**
	 * Stays 0 until onCreate runs, so every API 21 check in this class fails before that.
	 */
	private static int nVersion = 0;
	private Button mButtonStart;
	private Button mButtonLive;
	private Button mButtonPause;
	private Button mButtonResume;
	private Button mButtonStop;
	private Button mButtonAAC;
	private Button mButtonTestUploadSpeed;
	private EditText mEditRotate;
	private EditText mEditBitRate;
	private EditText mEditDefinition;
	private CheckBox mCheckAudio;
	private CheckBox mCheckReversecolour;
	private Spinner mSpinner;
	private ToggleButton mTogButtonHideMode;
	private boolean bOMXEncode = false;
    /**
     * Read by the polling threads, hence volatile; it is true except while a native live session
     * started from this activity is running.
     */
    private volatile boolean bExit = true;
    private MediaProjectionManager mProjectionManager;
    /**
     * Stays null until the user grants capture consent; the native path refuses to start while it
     * is null.
     */
    private MediaProjection mMediaProjection;
    
    /* 录屏方式相关变量*/
    private List<String> mRecordMethodList;
    private ArrayAdapter<String>	mArrAdapter;
    /**
     * Set from the spinner and compared against mImageMethod at each click to pick the engine.
     */
    private String mRecordMethod;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Intent startIntent = new Intent(this, MyService.class);  
	    startService(startIntent); 
	    DisplayMetrics metrics = new DisplayMetrics();
	    // getRealMetrics reports the whole display, including areas taken by system bars, so the
	    // capture size covers the full screen.
	    getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
	    mScreenWidth = metrics.widthPixels;
	    mScreenHeight = metrics.heightPixels;
	    mDensityDpi = metrics.densityDpi;
	    
	    Log.i(TAG, "mScreenWidth = "+mScreenWidth+" mScreenHeight = "+mScreenHeight+" metrics = "+metrics);
	    
	    mButtonStart = (Button)findViewById(R.id.button_start);
	    mButtonLive = (Button)findViewById(R.id.button_live);
	    mButtonPause = (Button)findViewById(R.id.button_pause);
	    mButtonResume = (Button)findViewById(R.id.button_resume);
	    mButtonStop = (Button)findViewById(R.id.button_stop);
	    mSpinner = (Spinner)findViewById(R.id.record_method);
	    mTogButtonHideMode = (ToggleButton)findViewById(R.id.togbtn_hidemode);
	    
	    mRecordMethodList = new ArrayList<String>(); 
	    // onClick compares the selected string against mImageMethod.
	    mRecordMethodList.add(mImageMethod);
	    mRecordMethodList.add(mMediaCodecMthod);
	    mArrAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mRecordMethodList); 
	    mArrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
	    mSpinner.setAdapter(mArrAdapter); 
	    
	    mButtonStart.setOnClickListener(this);
	    mButtonLive.setOnClickListener(this);
	    mButtonPause.setOnClickListener(this);
	    mButtonResume.setOnClickListener(this);
	    mButtonStop.setOnClickListener(this);	    
	    
	    // Hide mode goes to whichever engines already exist, so both receive it once both have
	    // been created.
	    mTogButtonHideMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.d(TAG, "onCheckedChanged"+isChecked);
				if (null != recordJni) {
					 Log.d(TAG, "check " + isChecked);
					 recordJni.setHideMode(isChecked); 
				}
				if(null != mRecMng){
					Log.d(TAG, "ischecked"+isChecked);
					mRecMng.setHideMode(isChecked);
				}
			}	    	
	    });
	    
	    mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
					mRecordMethod = mArrAdapter.getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.d(TAG,"call onNothingSelected");
				mRecordMethod = mMediaCodecMthod;
			}
	    });
	    
	    mCheckAudio = (CheckBox)findViewById(R.id.checkBox_audio);
	    mCheckReversecolour = (CheckBox)findViewById(R.id.checkBox_reversecolour);
	    
	    mEditRotate = (EditText)findViewById(R.id.editText_rotate);
	    mEditDefinition = (EditText)findViewById(R.id.editText_definition);
	    mEditBitRate = (EditText)findViewById(R.id.editText_bitrate);
	    
	    mButtonTestUploadSpeed = (Button)findViewById(R.id.button_uploadspeed);
	    mButtonTestUploadSpeed.setOnClickListener(this);
	    
	    /* record screen only support above 5.0 android version*/
	    nVersion = android.os.Build.VERSION.SDK_INT;
	    if(nVersion >= Build.VERSION_CODES.LOLLIPOP)
	    {
	    	mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	    	// The consent dialog is shown on every onCreate; its answer arrives in
	    	// onActivityResult under PERMISSION_CODE.
	    	startActivityForResult( mProjectionManager.createScreenCaptureIntent(), PERMISSION_CODE );
	    }
	}
	
	/**
	 * Pushes all settings into mRecMng and starts it with the current projection, returning the
	 * result of start. mRecMng must already be set by onClick. In live mode the caller passes the
	 * live URL as filePath.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	boolean _start1(boolean bLive, String definition, int rotate, int bitrate, boolean audioEnable, String filePath)
	{
		Log.d(TAG, "_start");
		Log.d(TAG, "definition:"+definition+" rotate:"+rotate+" audioEnable:"+audioEnable+" filePath:"+filePath);
		mRecMng.setLive(bLive);
		mRecMng.setRecordFilePath(filePath);
		mRecMng.setVideoBitrate(bitrate);
		mRecMng.setDefinition(definition);
		mRecMng.setRotate(rotate);
		mRecMng.setAudioEnable(audioEnable);
		return mRecMng.start(mMediaProjection);
	}
	
	/**
	 * Clears the live flag before stopping, so a later start does not inherit live mode.
	 */
	void _stop()
	{
		mRecMng.setLive(false);
		mRecMng.stop();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// mMediaProjection can only be set on API 21+, so the projection is released only there.
		// The native recorder is stopped and cleared so a new activity instance creates it again;
		// the live polling threads are told to end, and each keeps its own reference to it.
		bExit = true;
		if(nVersion >= Build.VERSION_CODES.LOLLIPOP){
			if(mMediaProjection != null){
				mMediaProjection.stop();
				mMediaProjection = null;
			}
		}
		if(null != recordJni){
			recordJni.Stop();
			recordJni = null;
		}
		Intent startIntent = new Intent(this, MyService.class);  
	    stopService(startIntent); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result;
		switch (item.getItemId()) {
		case R.id.action_play:
			// Opens the fixed output file written by the recording paths in whatever app handles
			// "video/mp4".
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File("/sdcard/luyou.mp4"));
			intent.setDataAndType(uri, "video/mp4");
			startActivity(intent);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case PERMISSION_CODE:
				// On denial the projection stays null, and the native path then asks the user to
				// restart the app.
				if (resultCode != Activity.RESULT_OK) {  
					Toast.makeText(this, "User denied screen sharing permission", Toast.LENGTH_SHORT).show();
				}else{
					if(nVersion >= Build.VERSION_CODES.LOLLIPOP)
						mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
				}
				break;
	
			default:
				Log.e(TAG, "Unknown request code: " + requestCode);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick");
		// This first block makes sure the selected engine exists before any button is handled.
		if(!mRecordMethod.equals(mImageMethod)){
			Log.d(TAG,"method:"+mMediaCodecMthod);
			if(nVersion >= Build.VERSION_CODES.LOLLIPOP){
				if(mMediaProjection == null){
					Toast.makeText(this, "Please restart app and agree capture screen!", Toast.LENGTH_SHORT).show();
					return;
				}		
			}
			// The native recorder is set up only once per process; if Init fails the field is
			// cleared, so the next click retries the whole setup.
			if(recordJni == null){
				recordJni = AppRecorder.getInstance();
				recordJni.SetJavaObject();
				recordJni.Support();
	    		
	    		if(nVersion >= Build.VERSION_CODES.LOLLIPOP){
	    			if(recordJni.Init(mMediaProjection) != 0){
	    				Toast.makeText(this, "Init failed.", Toast.LENGTH_SHORT).show();
	    				recordJni = null;
	    				return;
	    			}
	    		}
			}
    	}else{
			// RecordManager is fetched again and the listener rebound on every click of this path.
			mRecMng = RecordManager.getInstance();
			if(mRecMng == null){
				Log.e(TAG,"mRecMng getinstance failed");
				return;
			}
			mRecMng.setListener(this);
			Log.d(TAG,"method:"+mImageMethod);
		}
		
		if(v.getId() == R.id.button_start){
			if(!mRecordMethod.equals(mImageMethod)){	
		    	// All native settings are passed as strings; switches become "1" or "0".
		    	recordJni.SetParam("videoCaptureMethod", mRecordMethod);
		    	if(mCheckAudio.isChecked()){
		    		recordJni.SetParam("audioEnable", "1");
		    	}else{
		    		recordJni.SetParam("audioEnable", "0");
		    	}
		    	
		    	if(mCheckReversecolour.isChecked()){
		    		recordJni.SetParam("videoReverseColour", "1");
		    	}else{
		    		recordJni.SetParam("videoReverseColour", "0");
		    	}
		    	
		    	String rotate = mEditRotate.getText().toString();
		    	// Rotate, definition and bitrate are only sent when the field is non-empty, so an
		    	// empty field sends nothing for that key.
		    	if(!TextUtils.isEmpty(rotate)){
					recordJni.SetParam("videoRotate", rotate);
		    	}
				

				String definition = mEditDefinition.getText().toString();
		    	if(!TextUtils.isEmpty(definition)){
					recordJni.SetParam("videoDefinition", definition);
		    	}
		    	
				String bitRate = mEditBitRate.getText().toString();
				if(!TextUtils.isEmpty(bitRate)){
					recordJni.SetParam("videoBitRate", bitRate);
				}
		    	recordJni.SetParam("videoDstFilePath", "/sdcard/luyou.mp4");
		    	recordJni.SetParam("libcapPath", "/data/data/com.example.luyoutest/lib/libcap17.so");
		    	recordJni.SetParam("sharedFilePath", "/data/data/com.example.luyoutest/");
		    	Log.d(TAG, "onClick start");
	        	// Start returns 0 on success; start and live are then disabled, and pause and stop
	        	// enabled.
	        	if(recordJni.Start(mScreenWidth, mScreenHeight) == 0){
	        		Toast.makeText(this, "start record success.", Toast.LENGTH_SHORT).show();
					mButtonStart.setEnabled(false);
					mButtonLive.setEnabled(false);
					mButtonPause.setEnabled(true);
					mButtonResume.setEnabled(false);
					mButtonStop.setEnabled(true);
	        	}else{
	    			Toast.makeText(this, "start record failed.", Toast.LENGTH_SHORT).show();
	        	}
			}else{
					Log.d(TAG,"record _start");
					String rotate = mEditRotate.getText().toString();
					// Empty fields get defaults here, e.g. an empty bitrate becomes "1000000".
					// Rotate and bitrate go through Integer.parseInt, so they must be decimal
					// integers.
					if(TextUtils.isEmpty(rotate)) {
						rotate="0";
					}
					String definition = mEditDefinition.getText().toString();
					if(TextUtils.isEmpty(definition)){
						definition="fd";
					}
					String bitRate = mEditBitRate.getText().toString();
					if(TextUtils.isEmpty(bitRate)){
						bitRate="1000000";
					}
					boolean audioEnable;
					if(mCheckAudio.isChecked()){
						audioEnable=true;
					}else{
						audioEnable=false;
					}
					Log.d(TAG,"definition:"+definition); 
					// Records to the same fixed file that the play menu item opens.
					if(_start1(false, definition, Integer.parseInt(rotate), Integer.parseInt(bitRate), audioEnable, "/sdcard/luyou.mp4")){
						Toast.makeText(this, "start record success.", Toast.LENGTH_SHORT).show();
						mButtonStart.setEnabled(false);
						mButtonLive.setEnabled(false);
						mButtonPause.setEnabled(true);
						mButtonResume.setEnabled(false);
						mButtonStop.setEnabled(true);
					}else{
						Log.d(TAG,"_start1 failed");
					} 
			}
		}else if(v.getId() == R.id.button_live){
			if(!mRecordMethod.equals(mImageMethod)){
				recordJni.SetParam("videoCaptureMethod", mRecordMethod);
		    	if(mCheckAudio.isChecked()){
		    		recordJni.SetParam("audioEnable", "1");
		    	}else{
		    		recordJni.SetParam("audioEnable", "0");
		    	}
		    	
		    	if(mCheckReversecolour.isChecked()){
		    		recordJni.SetParam("videoReverseColour", "1");
		    	}else{
		    		recordJni.SetParam("videoReverseColour", "0");
		    	}
			
		    	String rotate = mEditRotate.getText().toString();
		    	if(!TextUtils.isEmpty(rotate)){
					recordJni.SetParam("videoRotate", rotate);
		    	}

				String definition = mEditDefinition.getText().toString();
		    	if(!TextUtils.isEmpty(definition)){
					recordJni.SetParam("videoDefinition", definition);
		    	}
				
				String bitRate = mEditBitRate.getText().toString();
				if(!TextUtils.isEmpty(bitRate)){
					recordJni.SetParam("videoBitRate", bitRate);
				}
				
		    	recordJni.SetParam("sharedFilePath", "/data/data/com.example.luyoutest/");
		    	recordJni.SetParam("libcapPath", "/data/data/com.example.luyoutest/lib/libcap17.so");
		    	// Live mode adds the live flag and URL on top of the same parameter set used for a
		    	// file recording.
		    	recordJni.SetParam("liveEnable", "1");
		    	recordJni.SetParam("liveUrl", getLiveUrl()); 
		    	Log.d(TAG, "onClick live");
	        	if(recordJni.Start(mScreenWidth, mScreenHeight) == 0){
	        		Toast.makeText(this, "start record success.", Toast.LENGTH_SHORT).show();
	        		mButtonStart.setEnabled(false);
	        		// Unlike file recording, the live button stays enabled after a successful live
	        		// start.
	        		mButtonLive.setEnabled(true);
					mButtonPause.setEnabled(true);
					mButtonResume.setEnabled(false);
					mButtonStop.setEnabled(true);

					// bExit is cleared before the threads start so their loops run. The recorder
					// is copied into a final local, which keeps both threads polling the same
					// object even after recordJni is cleared.
					bExit = false;
					final AppRecorder recorder = recordJni;
					new Thread(new Runnable() {						
						@Override
						public void run() {
							while(!bExit){
								try {
									// Each pass sleeps one second and then polls; after bExit is
									// set, a thread can still make one more poll before its loop
									// test ends it.
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								recorder.GetSendBitrate();
							}
						}
					}).start();
					
					new Thread(new Runnable() {						
						@Override
						public void run() {
							float nVideoDropRate;
							float nAudioDropRate;
							// Logs the video and audio drop rates once a second while the live
							// session runs.
							while(!bExit){
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								nVideoDropRate = recorder.GetVideoFrameDropRate();
								nAudioDropRate = recorder.GetAudioFrameDropRate();
								Log.d(TAG, "xxx drop rate, video:"+nVideoDropRate+", audio:"+nAudioDropRate);
							}
						}
					}).start();									
	        	}else{
	    			Toast.makeText(this, "start record failed.", Toast.LENGTH_SHORT).show();
	        	}
			}else{
				Log.d(TAG,"record _start");
				String rotate = mEditRotate.getText().toString();
				if(TextUtils.isEmpty(rotate)) {
					rotate="0";
				}
				String definition = mEditDefinition.getText().toString();
				if(TextUtils.isEmpty(definition)){
					definition="fd";
				}
				String bitRate = mEditBitRate.getText().toString();
				if(TextUtils.isEmpty(bitRate)){
					bitRate="1000000";
				}
				boolean audioEnable;
				if(mCheckAudio.isChecked()){
					audioEnable=true;
				}else{
					audioEnable=false;
				}
				Log.d(TAG,"definition:"+definition); 
				// In RecordManager live mode the live URL takes the place of the output file path.
				if(_start1(true, definition, Integer.parseInt(rotate), Integer.parseInt(bitRate), audioEnable, getLiveUrl())){
					Toast.makeText(this, "start record success.", Toast.LENGTH_SHORT).show();
					mButtonStart.setEnabled(false);
					mButtonLive.setEnabled(true);
					mButtonPause.setEnabled(true);
					mButtonResume.setEnabled(false);
					mButtonStop.setEnabled(true);
				}else{
					Log.d(TAG,"_start1 failed");
				}
			}
		}else if(v.getId() == R.id.button_pause){
			if(!mRecordMethod.equals(mImageMethod)){
	        	// The native pause reports success with 0; on success only resume and stop stay
	        	// enabled.
	        	if(recordJni.Pause() == 0){
	        		Toast.makeText(this, "pause record success.", Toast.LENGTH_SHORT).show();
					mButtonStart.setEnabled(false);
					mButtonLive.setEnabled(false);
					mButtonPause.setEnabled(false);
					mButtonResume.setEnabled(true);
					mButtonStop.setEnabled(true);
	        	}else{
	        		Toast.makeText(this, "pause record failed.", Toast.LENGTH_SHORT).show();
	        	}
			}else{
				// For RecordManager the success toast and button changes follow the call with no
				// check of its outcome.
				mRecMng.pause();
				Toast.makeText(this, "pause record success.", Toast.LENGTH_SHORT).show();
				mButtonStart.setEnabled(false);
				mButtonLive.setEnabled(false);
				mButtonPause.setEnabled(false);
				mButtonResume.setEnabled(true);
				mButtonStop.setEnabled(true);
			}
		}else if(v.getId() == R.id.button_resume){
			if(!mRecordMethod.equals(mImageMethod)){
				if(recordJni.Resume() == 0){
					Toast.makeText(this, "resume record success.", Toast.LENGTH_SHORT).show();
					mButtonStart.setEnabled(false);
					mButtonLive.setEnabled(false);
					mButtonPause.setEnabled(true);
					mButtonResume.setEnabled(false);
					mButtonStop.setEnabled(true);						
				}else{
					Toast.makeText(this, "resume record failed.", Toast.LENGTH_SHORT).show();
				}
			}else{
				mRecMng.resume();
				mButtonStart.setEnabled(false);
				mButtonLive.setEnabled(false);
				mButtonPause.setEnabled(true);
				mButtonResume.setEnabled(false);
				mButtonStop.setEnabled(true);			
			}
		}else if(v.getId() == R.id.button_stop){
			if(!mRecordMethod.equals(mImageMethod)){
				// Both outcomes set bExit and return the buttons to idle, so the polling threads
				// end even when Stop fails.
				if(recordJni.Stop() == 0){
					Toast.makeText(this, "stop record success.", Toast.LENGTH_SHORT).show();
                	bExit = true;
					mButtonStart.setEnabled(true);
					mButtonLive.setEnabled(true);
					mButtonPause.setEnabled(false);
					mButtonResume.setEnabled(false);
					mButtonStop.setEnabled(false);		
				}else{
                    	bExit = true;
    					mButtonStart.setEnabled(true);
    					mButtonLive.setEnabled(true);
    					mButtonPause.setEnabled(false);
    					mButtonResume.setEnabled(false);
    					mButtonStop.setEnabled(false);
    					Toast.makeText(this, "stop record failed.", Toast.LENGTH_SHORT).show();
				}
			}else{
				_stop();
				bExit = true;
				mButtonStart.setEnabled(true);
				mButtonLive.setEnabled(true);
				mButtonPause.setEnabled(false);
				mButtonResume.setEnabled(false);
				mButtonStop.setEnabled(false);				
			}
		}else if(v.getId() == R.id.button_uploadspeed) {
			// Runs the upload test off the UI thread against the live URL with a duration of 5, on
			// whichever engine is selected; the returned array is read at indexes 0, 1 and 2 as
			// min, avg and max.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Test upload speed thread BEGIN");
					String url = getLiveUrl();
					int duration = 5;
					long speed[] = mRecordMethod.equals(mImageMethod) ? mRecMng.upSpeedTest(url, duration)
							: recordJni.TestUploadSpeed(url, duration);
					Log.d(TAG, "Test upload speed return, min:" + speed[0] + ", avg:" + speed[1] + ", max:" + speed[2]);
					Log.d(TAG, "Test upload speed thread END");
				}}).start();
		}
	}

	/* only for live */
	@Override
	public String getLiveUrl() {
		// Always asks the native recorder singleton for the URL, whichever engine is selected.
		return AppRecorder.getInstance().getLiveUrl();
	}
	/**
	 * This callback and the others below with empty bodies take no action here.
	 */
	@Override
	public void onStarted() {

	}

	@Override
	public void onStopped() {
	}

	/* for live call back*/
	@Override
	public void onConnected() {
	}

	@Override
	public void onStreaming() {
	}

	@Override
	public void onDisconnected() {
		// Ends the native live polling threads when the stream disconnects.
		bExit = true;
	}

	@Override
	public void onNotPushAudioPacket() {

	}

	@Override
	public void onVideoPacketDropout(){

	}
	@Override
	public void onAudioPacketDropout(){

	}

	@Override
	public void onError(){

	}

	@Override
	public void onUpdateUpSpeed(long speed, int delayMillisecond){

	}
}
