/*
 * Shows a dialog whose main area is a WebView and whose single button dismisses it. The WebView
 * starts loading a fixed remote page as soon as the dialog is built.
 */
package com.ixsatro.rectools.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.ixsatro.rectools.R;
import com.ixsatro.rectools.adapter.RootToolGridViewAdapter;

public class RootToolDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private View mIKnowTv;
    private WebView mWebView;
    private RootToolGridViewAdapter mAdapter;

    public RootToolDialog(Context context) {
        super(context, R.style.dialog);

        mContext = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.root_tool_dialog);

        // The layout view with this id must be a WebView.
        mWebView = (WebView) findViewById(R.id.root_tools_gridview);
        mIKnowTv = findViewById(R.id.root_tool_iknow);

        mIKnowTv.setOnClickListener(this);

        // Loading begins during construction, not when show is called.
        mWebView.loadUrl("http://wap.recorder.example/mobile/root");
    }

    @Override
    public void onClick(View v) {
        if (v == mIKnowTv) {
            dismiss();
        }
    }

}
