/*
 * Presents four quality choices as icon radio buttons, preselects the one stored in RecordConfig,
 * and reports the current pick as a short quality code. mPosition is the single piece of selection
 * state. The initial load and clicks set it, setViewCheck mirrors it onto the buttons, and
 * getQuality maps it through mQualityData. Callers may relabel or hide buttons, but the code
 * returned for a position does not change.
 */
package com.ixsatro.rectools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ds.luyoutools.RecordConfig;
import com.ixsatro.rectools.R;

import java.util.Arrays;
import java.util.List;

public class ChoseVideoQualityView extends LinearLayout implements
        View.OnClickListener {

    private Context mContext;
    private View mContentView;
    private IconRadioButton mRb11;
    private IconRadioButton mRb12;
    private IconRadioButton mRb21;
    private IconRadioButton mRb22;

    private IconRadioButton[] mRBTs = null;

    /**
     * The order must line up with mRBTs: button i stands for mQualityData[i], so getQuality needs
     * only the position.
     */
    private String mQualityData[] = new String[] { "fd", "sd", "hd", "uhd" };
    private int mPosition = 0;

    public ChoseVideoQualityView(Context context) {
        super(context);
        init(context);
    }

    public ChoseVideoQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChoseVideoQualityView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(
                R.layout.chose_video_quality_view, this);
        mRb11 = (IconRadioButton) mContentView.findViewById(R.id.iconradiobutton_1_1);
        mRb12 = (IconRadioButton) mContentView.findViewById(R.id.iconradiobutton_1_2);
        mRb21 = (IconRadioButton) mContentView.findViewById(R.id.iconradiobutton_2_1);
        mRb22 = (IconRadioButton) mContentView.findViewById(R.id.iconradiobutton_2_2);

        mRb11.setText("流畅");
        mRb12.setText("标清");
        mRb21.setText("高清");
        mRb22.setText("超清");

        mRb11.setOnClickListener(this);
        mRb12.setOnClickListener(this);
        mRb21.setOnClickListener(this);
        mRb22.setOnClickListener(this);

        mRBTs = new IconRadioButton[] { mRb11, mRb12, mRb21, mRb22 };
        
        // Preselects the quality saved in RecordConfig. A saved value not in mQualityData makes
        // indexOf return -1, and the first quality, RecordConfig's default "fd", is taken instead.
        RecordConfig recordConfig=RecordConfig.getConfig(mContext);
        String videoValue=recordConfig.videoQuality;
        List<String> list=Arrays.asList(mQualityData);
        mPosition = Math.max(0, list.indexOf(videoValue));
        setViewCheck(mPosition);
        
    }

    /**
     * 设置是否显示超清
     * 
     * @param isShow
     */
    public void isShowHDView(boolean isShow) {
        // INVISIBLE rather than GONE keeps the button's space, so the other three buttons do not
        // shift in the layout.
        if (mRb22 != null)
            mRb22.setVisibility((isShow ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * 可设置4个选择view的值
     * 
     * @param strs
     */
    public void setTexts(String[] strs) {
        // An array longer than four is ignored entirely and every label stays as it was. With two
        // strings, buttons 0 and 1 are relabelled and buttons 2 and 3 are hidden. Labels change
        // only what is displayed, not the codes getQuality returns.
        if (strs.length <= 4) {
            for (int i = 0; i < strs.length; i++) {
                mRBTs[i].setText(strs[i]);
            }
            for (int j = strs.length; j < mRBTs.length; j++) {
                mRBTs[j].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A click from any other view leaves mPosition unchanged and just reapplies the current check.
     */
    @Override
    public void onClick(View v) {
        if (v == mRb11) {
            mPosition = 0;
        } else if (v == mRb12) {
            mPosition = 1;
        } else if (v == mRb21) {
            mPosition = 2;
        } else if (v == mRb22) {
            mPosition = 3;
        }
        setViewCheck(mPosition);
    }

    private void setViewCheck(int position) {
        if (mRBTs != null) {
            for (int i = 0; i < mRBTs.length; i++) {
                if (i == position) {
                    mRBTs[i].setChecked(true);
                } else {
                    mRBTs[i].setChecked(false);
                }
            }
        }
    }

    private int getPosition() {
        return mPosition;
    }

    /**
     * Returns "fd", "sd", "hd" or "uhd". For example, after a click on mRb21, mPosition is 2 and
     * "hd" comes back.
     */
    public String getQuality() {
        return mQualityData[mPosition];
    }
}
