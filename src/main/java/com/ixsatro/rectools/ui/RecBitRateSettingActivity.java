/*
 * Lets the user pick the recording bit rate from a radio group. On opening, the value stored in
 * RecordConfig selects a button. Choosing one writes the matching rate back, saves the config and
 * a copy in preferences, then closes the screen.
 */
package com.ixsatro.rectools.ui;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.common.GPreferencesUtils;
import com.ds.luyoutools.RecordConfig;
import com.ixsatro.rectools.R;

import java.util.Arrays;
import java.util.List;

public class RecBitRateSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mGroup;

    /**
     * Parallel to ids: data[i] is the text form of the rate for button ids[i], with "adaptive"
     * standing for a stored rate of 0.
     */
    private String[] data = new String[]{"adaptive",
            "500000",
            "800000",
            "1000000",
            "3000000",
            "5000000"};
    private int[] ids = new int[]{
            R.id.rec_rate_default,
            R.id.rec_rate_500,
            R.id.rec_rate_800,
            R.id.rec_rate_1m,
            R.id.rec_rate_3m,
            R.id.rec_rate_5m
    };

    public final static String KEY_BITRATE = "bitrate";

    private RecordConfig mRecordConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecordConfig = RecordConfig.getConfig(this);
        setContentView(R.layout.activity_bitrate_setting);
        setBarTitle(getResources().getString(R.string.rec_bit_rate_title));
        mGroup = (RadioGroup) findViewById(R.id.bitrate_group);
        
        // Runs before the listener is attached, so the initial check doesn't trigger a save and
        // finish.
        initData();

        mGroup.setOnCheckedChangeListener(this);
    }

    private void initData() {
        setLeftTitleOnClick();
        // E.g. a stored 800000 becomes "800000", found at index 2, so rec_rate_800 is checked; a
        // stored 0 maps to "adaptive" at index 0. The stored value must be 0 or one of the listed
        // rates.
        String bitrate = String.valueOf(mRecordConfig.bitRate);
        if (bitrate.equals("0")){
            bitrate = data[0];
        }
        List<String> list = Arrays.asList(data);

        mGroup.check(ids[list.indexOf(bitrate)]);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unlisted id leaves bitRate unchanged but still saves and closes.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.rec_rate_default:
                mRecordConfig.bitRate = 0;
                break;
            case R.id.rec_rate_500:
                mRecordConfig.bitRate = 500000;
                break;
            case R.id.rec_rate_800:
                mRecordConfig.bitRate = 800000;
                break;
            case R.id.rec_rate_1m:
                mRecordConfig.bitRate = 1000000;
                break;
            case R.id.rec_rate_3m:
                mRecordConfig.bitRate = 3000000;
                break;
            case R.id.rec_rate_5m:
                mRecordConfig.bitRate = 5000000;
                break;
            default:
                break;
        }
        mRecordConfig.saveConfig(this);
        // The same value is also kept under KEY_BITRATE in preferences.
        GPreferencesUtils.putInt(this, KEY_BITRATE, mRecordConfig.bitRate);
        finish();
    }
}
