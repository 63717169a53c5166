/*
 * Shows a tip about avoiding root by upgrading the system, with a smaller trailing note. One
 * button simply dismisses it. The other opens RootToolDialog on the same context and then
 * dismisses this one, so the tool dialog takes its place.
 */
package com.ixsatro.rectools.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.common.AndroidUtils;
import com.ixsatro.rectools.R;

public class RootTipsDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private View mNoRootToolTv;
    private View mIKnowTv;
    private TextView mTipsTv;

    public RootTipsDialog(Context context) {
        super(context, R.style.dialog);

        mContext = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.root_tips_dialog);

        mNoRootToolTv = findViewById(R.id.no_root_tools_tv);
        mIKnowTv = findViewById(R.id.root_tips_dialog_iknow_tv);
        mTipsTv = (TextView) findViewById(R.id.root_tips_tv);

        mNoRootToolTv.setOnClickListener(this);
        mIKnowTv.setOnClickListener(this);

        initTipsTv();
    }

    private void initTipsTv() {
        String str = "可以在手机设置里升级Android版本，5.0以上的系统免ROOT权限哦~（图示为VIVO手机操作）";
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        spanString.append(str);

        // Shrinks the final 13 characters, the parenthetical note about the illustration, to 12dp
        // converted to pixels. The start offset depends on this exact string.
        spanString.setSpan(
                new AbsoluteSizeSpan(AndroidUtils.dip2px(mContext, 12)),
                str.length() - 13, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTipsTv.setText(spanString);
    }

    @Override
    public void onClick(View v) {
        if (v == mNoRootToolTv) {
            // The tool dialog is built on the stored context and shown before this dialog is
            // dismissed.
            RootToolDialog dialog = new RootToolDialog(mContext);
            dialog.show();
            dismiss();
        } else if (v == mIKnowTv) {
            dismiss();
        }
    }

}
