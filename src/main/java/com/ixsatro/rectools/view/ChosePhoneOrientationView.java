/*
 * Inflates a two-row orientation picker and keeps at most one of its two radio buttons checked. A
 * click on either row layout, not on the buttons themselves, maps to a position constant.
 * setCheckView stores that position and mirrors it onto the buttons. getPosition reports the last
 * stored value, which is landscape until something changes it.
 */
package com.ixsatro.rectools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ixsatro.rectools.R;

public class ChosePhoneOrientationView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private View mContentView;

    private RadioButton mRbtnHorRight;
    private RadioButton mRbtnVer;
    private View mLayout1;
    private View mLayout2;

    private RadioButton[] mRbts = null;

    private int mPosition = REC_ORIENTATION_LAND;

    public ChosePhoneOrientationView(Context context) {
        super(context);
        initView(context);
    }

    public ChosePhoneOrientationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(mContext)
                .inflate(R.layout.chose_phone_orientation_view, this);
        mRbtnHorRight = (RadioButton) mContentView
                .findViewById(R.id.chose_phone_rbt_right);
        mRbtnVer = (RadioButton) mContentView
                .findViewById(R.id.chose_phone_rbt_vertical);
        mLayout1 = mContentView.findViewById(R.id.layout_1);
        mLayout2 = mContentView.findViewById(R.id.layout_2);

        mLayout1.setOnClickListener(this);
        mLayout2.setOnClickListener(this);

        // The array order matters: index 0 is the landscape button and index 1 the portrait one.
        // This matches REC_ORIENTATION_LAND and REC_ORIENTATION_PORT, so a position also serves as
        // an array index.
        mRbts = new RadioButton[] { mRbtnHorRight, mRbtnVer };
    }

    @Override
    public void onClick(View v) {
        // A click from neither row falls back to landscape.
        int position = REC_ORIENTATION_LAND;
        if (mLayout1 == v) {
            position = REC_ORIENTATION_LAND;
        } else if (mLayout2 == v) {
            position = REC_ORIENTATION_PORT;
        }
        setCheckView(position);
    }

    /**
     * Public so a caller can restore a saved choice. A position outside 0..1 is still stored but
     * leaves both buttons unchecked; for example, 2 matches no index.
     */
    public void setCheckView(int position) {
        mPosition = position;
        for (int i = 0; i < mRbts.length; i++) {
            if (i == position) {
                mRbts[i].setChecked(true);
            } else {
                mRbts[i].setChecked(false);
            }
        }
    }

    public static final int REC_ORIENTATION_LAND = 0;
    public static final int REC_ORIENTATION_PORT = 1;

    public int getPosition() {
        return mPosition;
    }
}
