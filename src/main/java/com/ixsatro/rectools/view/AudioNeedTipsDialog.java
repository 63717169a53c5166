/*
 * Shows a dialog explaining how to get sound, titled for recording or for live streaming by the
 * type passed at construction. Both of its buttons dismiss it, and one of them also clears a
 * stored preference so the app can stop showing this tip.
 */
package com.ixsatro.rectools.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.common.GPreferencesUtils;
import com.ixsatro.rectools.R;

public class AudioNeedTipsDialog extends Dialog implements View.OnClickListener {

    private int mType = REC_TYPE;
    private Context mContext;

    private View mNoMoreRemind;
    private View mIknow;
    private TextView mTitle;

    public static final int LIVE_TYPE = 1;
    public static final int REC_TYPE = 2;

    public AudioNeedTipsDialog(Context context, int type) {
        super(context, R.style.dialog);

        mContext = context;
        mType = type;
        initView();
    }

    private void initView() {
        setContentView(R.layout.rec_how_to_open_audio);

        mNoMoreRemind = findViewById(R.id.rec_view_no_more_remind);
        mIknow = findViewById(R.id.rec_view_i_know);
        mTitle = (TextView) findViewById(R.id.how_to_open_audio_title);
        // Only REC_TYPE gets the recording title; LIVE_TYPE and any other value get the
        // live-streaming title.
        if (mType == REC_TYPE) {
            mTitle.setText("OPPO手机录制时没有声音怎么处理");
        } else {
            mTitle.setText("OPPO手机直播时没有声音怎么处理");
        }
        mNoMoreRemind.setOnClickListener(this);
        mIknow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mIknow) {
            dismiss();
        } else if (v == mNoMoreRemind) {
            // Stores false for the show-this-dialog preference before closing, so the choice
            // outlasts this dialog instance.
            GPreferencesUtils.setShowAudioNeedDialog(mContext, false);
            dismiss();
        }
    }

}
