/*
 * Runs a two-page tips dialog for recording or live streaming. The first page shows the recording
 * or live tip chosen by the type. Its click view switches to a shared second page about enabling
 * the floating-window permission. Both second-page buttons notify the optional ClickListener and
 * dismiss the dialog, and the left one also saves a per-type no-more-remind flag.
 */
package com.ixsatro.rectools.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.common.AndroidUtils;
import com.common.GPreferencesUtils;
import com.ixsatro.rectools.R;

public class RecTipsDialog extends Dialog implements View.OnClickListener {

    private int mType = REC_TYPE;
    private Context mContext;
    private View mTipsRecView1;
    private View mTipsLiveView1;
    private View mTipsView2;

    private View mTipClickView1;
    private View mTipClickView2;

    private View mClickView2Left;
    private View mClickView2Right;

    /**
     * Optional: when it is null, the second-page buttons still dismiss the dialog but no callback
     * runs.
     */
    private ClickListener mClickListener;
    private TextView mTipsTv;

    public static interface ClickListener {
        public void onClick();
    }

    public static final int LIVE_TYPE = 1;
    public static final int REC_TYPE = 2;

    public RecTipsDialog(Context context, int type) {
        super(context, R.style.dialog);

        mContext = context;
        mType = type;
        initView();
    }

    private void initView() {
        setContentView(R.layout.rec_tips_dialog);

        mTipsRecView1 = findViewById(R.id.rec_tips_view_1);
        mTipsLiveView1 = findViewById(R.id.live_tips_view_1);
        mTipsView2 = findViewById(R.id.rec_tips_view_2);

        // Any type other than LIVE_TYPE falls back to the recording tip, the same as REC_TYPE.
        if (mType == LIVE_TYPE) {
            mTipsRecView1.setVisibility(View.GONE);
            mTipsLiveView1.setVisibility(View.VISIBLE);
        } else if (mType == REC_TYPE) {
            mTipsRecView1.setVisibility(View.VISIBLE);
            mTipsLiveView1.setVisibility(View.GONE);
        } else {
            mTipsRecView1.setVisibility(View.VISIBLE);
            mTipsLiveView1.setVisibility(View.GONE);
        }
        // Page two starts hidden and is revealed only by a click on mTipClickView1.
        mTipsView2.setVisibility(View.GONE);

        mTipClickView1 = findViewById(R.id.rec_tips_click_view_1);
        mTipClickView2 = findViewById(R.id.rec_tips_click_view_2);
        mClickView2Left = findViewById(R.id.rec_view_2_no_more_remind);
        mClickView2Right = findViewById(R.id.rec_view_2_i_know);

        mTipsTv = (TextView) findViewById(R.id.how_to_open_outwindow_tips);
        initTipsTv();

        // mTipClickView2 gets no listener of its own; the second page reacts through its two child
        // buttons instead.
        mTipClickView1.setOnClickListener(this);
        mClickView2Left.setOnClickListener(this);
        mClickView2Right.setOnClickListener(this);
    }

    private void initTipsTv() {
        String str = "您需要再手机设置里打开权限管理->录屏助手->开启悬浮框权限，也可以百度下您的手机型号如何开启权限。（图示为VIVO手机操作）";
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        ForegroundColorSpan span = new ForegroundColorSpan(mContext
                .getResources().getColor(R.color.color_dashen));
        spanString.append(str);
        // Colors characters 11 through 29, which here is the settings path from the permission
        // menu to the floating-window switch. These offsets are tied to this exact string and must
        // be recounted if the text changes.
        spanString.setSpan(span, 11, 30, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Shrinks the last 13 characters, the closing parenthetical note about the illustration,
        // to 12dp converted to pixels.
        spanString.setSpan(
                new AbsoluteSizeSpan(AndroidUtils.dip2px(mContext, 12)),
                str.length() - 13, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTipsTv.setText(spanString);
    }

    @Override
    public void onClick(View v) {
        if (v == mTipClickView1) {
            mTipsRecView1.setVisibility(View.GONE);
            mTipsLiveView1.setVisibility(View.GONE);
            mTipsView2.setVisibility(View.VISIBLE);

            mTipClickView1.setVisibility(View.GONE);
            mTipClickView2.setVisibility(View.VISIBLE);
        } else if (v == mClickView2Left) {
            // For a type other than REC_TYPE or LIVE_TYPE no flag is saved, but the listener still
            // runs and the dialog still closes.
            if (mType == REC_TYPE) {
                GPreferencesUtils.setIsStartRecNoMoreRemind(mContext, true);
            } else if (mType == LIVE_TYPE) {
                GPreferencesUtils.setIsStartLiveNoMoreRemind(mContext, true);
            }
            // In both second-page branches the callback runs before dismiss.
            if (mClickListener != null) {
                mClickListener.onClick();
            }
            dismiss();
        } else if (v == mClickView2Right) {
            if (mClickListener != null) {
                mClickListener.onClick();
            }
            dismiss();
        }
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

}
