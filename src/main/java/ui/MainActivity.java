/*
 * Runs a settings screen for screen recording that starts the RecToolBar service and launches a
 * recording or live toolbar. It offers spinners for record method, rotation and definition, plus
 * audio and colour checkboxes. The method list depends on the API level: MediaCodec and
 * MediaRecorder from Android 5.0 on, gpu and mem below it. Each spinner listener copies its
 * current item into a field. The start buttons call saveRecConfig, which writes those fields and
 * the checkbox states to SharedPreferences and to a RecordConfig before the toolbar is shown.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.ds.luyoutools.Config;
import com.ds.luyoutools.LiveToolbar;
import com.ds.luyoutools.LuYouCheck;
import com.ds.luyoutools.R;
import com.ds.luyoutools.RecToolBar;
import com.ds.luyoutools.RecordConfig;
import com.ds.luyoutools.utils.LogUtils;
import com.ds.luyoutools.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener{
    private final static String TAG = "luyoutest";

    private Button mStartRecBtn;
    private Button mStartLiveBtn;
    private Button mCheckPermissionBtn;
    private Button mTestBtn;

    //录屏方式：Android 5.0 及以上为 mediacodec 或 mediarecorder；以下为 gpu 或 mem
    private Spinner mRecordMethodSpinner;
    private ArrayAdapter<String> mArrAdapter;
    private List<String> mRecordMethodList;
    /**
     * Set once in onCreate; it decides both which method names are offered and which preference
     * key and RecordConfig field saveRecConfig writes the method to.
     */
    private boolean mIsLollipop = false;

	private CheckBox mCheckAudio;
	private CheckBox mCheckReversecolour;
	

	/*录制视频  旋转角度
    * 可选 0，90, 180, 270，可选之一。
     */
	//旋转angle
    private List<Integer> mRotateList;
    /**
     * Filled only by the rotation spinner callbacks, so it stays 0 until one of them runs.
     */
    private int mRotate;
    private ArrayAdapter<Integer> mRotateAdapter;
    private Spinner mRotateSpinner;
	public static final int MROTATE_0 = 0;
	public static final int MROTATE_90 = 90;
	public static final int MROTATE_180 = 180;
	public static final int MROTATE_270 = 270;

    /*录制视频  清晰度
     * 清晰度：分为4档  sd hd uhd  fd
     */
    private List<String> mDefinitionList;
    /**
     * Null until the definition spinner reports a selection; saveRecConfig stores it as it is.
     */
    private String mDefinition;
    private ArrayAdapter<String> mDefinitionAdapter;
    private Spinner mDefinitionSpinner;
    public static final String DEFINITION_SD= "sd";
    public static final String DEFINITION_HD = "hd";
    public static final String DEFINITION_UHD = "uhd";
    public static final String DEFINITION_FD = "fd";


    //配置管理
    private RecordConfig mRecordConfig;



    //录屏方式
    public static final String MMEDIACODECMTHOD = "MediaCodec";
    public static final String MMEDIARECORDERMETHOD = "MediaRecorder";
    /**
     * Null until a record method spinner callback runs; afterwards it holds one of the four method
     * name constants.
     */
    private String mRecordMethod;
    public static final String GPU = "gpu";
    public static final String MEM = "mem";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //启动服务
        Intent intent = new Intent(getApplicationContext(), RecToolBar.class);
        startService(intent);

        mIsLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        mRecordConfig = new RecordConfig();

		//录屏方式
        mRecordMethodSpinner = (Spinner) findViewById(R.id.record_method);
        mRecordMethodList = new ArrayList<String>();
        // The first entry of each list is also the value onNothingSelected falls back to, so the
        // initial position 0 and the no-selection case agree.
        if(mIsLollipop) {
            mRecordMethodList.add(MMEDIACODECMTHOD);
            mRecordMethodList.add(MMEDIARECORDERMETHOD);
        }else{
            mRecordMethodList.add(GPU);
            mRecordMethodList.add(MEM);
        }
        
        mArrAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                mRecordMethodList);
        mArrAdapter.setDropDownViewResource( //下拉列表的样式，如果不设置，则使用系统默认的样式
                android.R.layout.simple_spinner_dropdown_item);
        mRecordMethodSpinner.setAdapter(mArrAdapter);
        mRecordMethodSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter returns the list entry at the chosen position; for example,
                        // position 1 on Android 5.0 and later gives MediaRecorder.
                        mRecordMethod = mArrAdapter.getItem(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        Log.d(TAG, "call onNothingSelected");
                        if(mIsLollipop)
                            mRecordMethod = MMEDIACODECMTHOD;
                        else
                            mRecordMethod = GPU;
                    }
                });

        
        //视频旋转角度 0 90 180 270 旋转这个角度之一
        mRotateSpinner = (Spinner) findViewById(R.id.rotate_spinner);
        mRotateList = new ArrayList<Integer>();
        mRotateList.add(MROTATE_0);
        mRotateList.add(MROTATE_90);
        mRotateList.add(MROTATE_180);
        mRotateList.add(MROTATE_270);
        mRotateAdapter = new ArrayAdapter<Integer>(this,
                android.R.layout.simple_spinner_item,
                mRotateList);
        mRotateAdapter.setDropDownViewResource( //下拉列表的样式，如果不设置，则使用系统默认的样式
                android.R.layout.simple_spinner_dropdown_item);
        mRotateSpinner.setAdapter(mRotateAdapter);
        mRotateSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // getItem returns an Integer that is unboxed into mRotate; position 2
                        // gives 180.
                        mRotate = mRotateAdapter.getItem(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        Log.d(TAG, "call onNothingSelected");
                        mRotate = MROTATE_0;
                    }
                });



        //视频清晰度 4档
        mDefinitionSpinner = (Spinner) findViewById(R.id.definition_spinner);
        mDefinitionList = new ArrayList<String>();
        // fd is added first, so it is both the initial selection and the onNothingSelected
        // default.
        mDefinitionList.add(DEFINITION_FD);
        mDefinitionList.add(DEFINITION_SD);
        mDefinitionList.add(DEFINITION_HD);
        mDefinitionList.add(DEFINITION_UHD);


        mDefinitionAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                mDefinitionList);
        mDefinitionAdapter.setDropDownViewResource( //下拉列表的样式，如果不设置，则使用系统默认的样式
                android.R.layout.simple_spinner_dropdown_item);
        mDefinitionSpinner.setAdapter(mDefinitionAdapter);
        mDefinitionSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mDefinition = mDefinitionAdapter.getItem(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        Log.d(TAG, "call onNothingSelected");
                        mDefinition = DEFINITION_FD;
                    }
                });


        //音频   颜色
        mCheckAudio = (CheckBox) findViewById(R.id.checkBox_audio);
        mCheckReversecolour = (CheckBox) findViewById(R.id.checkBox_reversecolour);


        // The two start buttons, the permission button and the test button all share this
        // activity's onClick, which tells them apart by reference.
        mStartRecBtn = (Button)findViewById(R.id.luyoutool_button_uploadspeed);
        mStartRecBtn.setOnClickListener(this);
        mStartLiveBtn = (Button)findViewById(R.id.luyoutool_button_start_live);
        mStartLiveBtn.setOnClickListener(this);

		mCheckPermissionBtn = (Button)findViewById(R.id.button_check_permission);
		mCheckPermissionBtn.setOnClickListener(this);
		
		mTestBtn = (Button) findViewById(R.id.test_button);
		mTestBtn.setOnClickListener(this);
		
		
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

  
    @Override
    public void onClick(View arg) {
        // Both start paths save the config first, so the stored settings match the screen before
        // the toolbar is shown; the permission and test paths save nothing.
        if(arg == mStartRecBtn) {
            Log.d(TAG, "onClick arg == mStartRecBtn");
            saveRecConfig();
            RecToolBar.show(getApplicationContext(), RecToolBar.class,1);
        }else if(arg == mStartLiveBtn){
            Log.d(TAG, "onClick arg == mStartLiveBtn");
            saveRecConfig();
            LiveToolbar.show(getApplicationContext(), LiveToolbar.class,1);
        }else if(arg == mCheckPermissionBtn){
            Log.d(TAG, "onClick arg == mCheckPermissionBtn");
            LuYouCheck.checkPermisson(MainActivity.this);
        }else if(mTestBtn == arg){
        	// Creates a toolbar object only to log its getRecTime value; it is never shown.
        	LiveToolbar liveToolbar = new LiveToolbar();
        	LogUtils.d(TAG, "liveToolbar.getRecTime = " + liveToolbar.getRecTime());
        }
    }




    /**
     * Reads the spinner fields and checkbox states at call time, so it depends on the spinner
     * callbacks having run; otherwise a null method, a null definition and rotation 0 are stored.
     */
    private void saveRecConfig(){
        Log.i(TAG, "saveRecConfig mRecordMethod =  " + mRecordMethod + "  mRotate =  " + mRotate+ "  mDefinition = " + mDefinition);

        boolean isAudioEnable = mCheckAudio.isChecked();
        boolean isVideoReverseColour = mCheckReversecolour.isChecked();
        Log.i(TAG, "saveRecConfig isAudioEnable =  " + isAudioEnable + " isVideoReverseColour =  " + isVideoReverseColour);
        //保存配置信息到 SharedPreferences
        PreferencesUtils.putBoolean(this, Config.KEY_AUDIO_SWITCH, isAudioEnable );
        PreferencesUtils.putBoolean( this, Config.KEY_COLOR_REPAIR,isVideoReverseColour );
        PreferencesUtils.putInt(this,  Config.KEY_VIDEO_ROTATE, mRotate );
        PreferencesUtils.putString( this,  Config.KEY_REC_VIDEO_QUALITY, mDefinition );
        // Only the key and RecordConfig field matching the running API level are written; the
        // stored method for the other level is left unchanged.
        if(mIsLollipop) {
            PreferencesUtils.putString(this,Config.KEY_REC_METHOD_HIGHTHAN_21, mRecordMethod);
            mRecordConfig.recMethodHigh21 = mRecordMethod;
        }
        else {
            PreferencesUtils.putString(this,Config.KEY_REC_METHOD_LOWTHAN_21, mRecordMethod);
            mRecordConfig.recMethodLow21 = mRecordMethod;
        }



        //保存配置信息到 RecordConfig
        mRecordConfig.audioEnable = isAudioEnable;
        mRecordConfig.colorInverse = isVideoReverseColour;
        //2个清晰度都赋值为录屏清晰度
        mRecordConfig.videoQuality = mDefinition; //录屏清晰度
        mRecordConfig.liveQuality = mDefinition; //直播清晰度
        mRecordConfig.rotate = mRotate;

        // Called after every field is set, so the saved config holds all the values above.
        mRecordConfig.saveConfig(this);
    }


}
