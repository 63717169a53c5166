/*
 * Base screen that the app's other activities extend for shared setup: onCreate obtains the shared
 * Request from the application context, keeps the activity as mContext and colors the status bar.
 * The lifecycle then tags the Request with the subclass's simple name in onStart and cancels it
 * for this activity in onStop. Meanwhile onResume and onPause report to the analytics agent.
 * Header helpers look up fixed view ids and do nothing when a layout lacks them, and results for
 * LOGIN_CODE are routed to the onLoginRefresh hook.
 */
package com.ixsatro.rectools.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.AndroidUtils;
import com.common.StatusBarUtil;
import com.ds.luyoutools.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.common.http.Request;
import com.ixsatro.rectools.R;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Uses the simple name of BaseActivity itself, not of the running subclass.
     */
    private final static String TAG = BaseActivity.class.getSimpleName();
    public Request mRequest;

    /**
     * Request code a subclass uses when starting a screen for a result; onActivityResult turns a
     * matching result into an onLoginRefresh call.
     */
    public static final int LOGIN_CODE = 245;

    public Context mContext;

    /**
     * Hook read by initStatusBarColor; a subclass returns false to leave the status bar color
     * untouched.
     */
    protected boolean isStatusBarUsed(){
        return true;
    }

    /**
     * Sets only the translucent status flag, while setSinkMenu also makes the navigation bar
     * translucent; both are skipped below KitKat, where those flags don't exist.
     */
    public void setSinkTypeMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setTranslucentStatus(true);
    }

    public void setSinkMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected Drawable getDrawable1(int id){
        return getResources().getDrawable(id);
    }
    /**
     * Defaults for subclasses to override.
     */
    protected int defaultNetworkThreadPoolSize() {
        return 3;
    }

    protected boolean hasFileUploaded() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, before onStart uses mRequest to set the tag and onStop cancels through
        // it.
        mRequest = Request.getInstance(getApplicationContext());
        mContext = this;
        initStatusBarColor();
    }

    private void initStatusBarColor(){
        if (isStatusBarUsed()){
            // A result of zero or below picks the grey color, anything above picks
            // navigation_bar_bg; the chosen resource id is then passed to setStatusBarColor.
            int type = StatusBarUtil.StatusBarLightMode(this);
            int statusColor;
            if (type <= 0){
                statusColor = R.color.color_999999;
            }else{
                statusColor = R.color.navigation_bar_bg;
            }
            StatusBarUtil.setStatusBarColor(this, statusColor);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tag is the runtime class's simple name, e.g. "RecBitRateSettingActivity" for that
        // subclass, so each screen's requests carry their own tag.
        mRequest.setRequestTag(this.getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel receives the activity itself each time the screen is stopped.
        mRequest.cancel(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mContext is the activity set in onCreate, so the log shows the subclass's class name.
        MobclickAgent.onResume(mContext);
        LogUtils.i("MobclickAgent_click", " BaseActivity onResume():" + mContext.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
        LogUtils.i("MobclickAgent_click", " BaseActivity onPause():" + mContext.getClass().getName());
    }

    public void onTitleClick(View view) {
        AndroidUtils.hideKeyboard(view);
    }

    /**
     * Empty, so subclasses can pass this activity as a click listener and override only what they
     * need.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Each header helper checks for null, so calling it on a layout without the header view does
     * nothing instead of throwing.
     */
    public void hideHeader(){
        View headerView = findViewById(R.id.head_fame_layout);
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }
    public void setBarTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_header_mid_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void hideBarTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_header_mid_title);
        if (tvTitle != null) {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the left header view, or null when the layout lacks it, so callers must check before
     * use.
     */
    public View setLeftBackBtn() {
        TextView view = (TextView) findViewById(R.id.tv_header_left);
        if(view != null){
            view.setCompoundDrawablesWithIntrinsicBounds(getDrawable1(R.drawable.back_icon),null, null, null);
        }
        return view;
    }

    public TextView getBarTitle() {
        return (TextView) findViewById(R.id.tv_header_mid_title);
    }

    public void setLeftTitleOnClick() {
        View headerLeft = findViewById(R.id.tv_header_left);
        if (headerLeft != null) {
            // Hides the soft keyboard from the tapped view, then closes this screen.
            headerLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtils.hideKeyboard(v);
                    finish();
                }
            });
        }
    }

    public void setBackFrontActivity() {
        setLeftTitleOnClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        LogUtils.d(TAG, "onActivityResult code = " + requestCode);

        // Any result code other than RESULT_OK, including a cancel, counts as failure; other
        // request codes skip the hook and only reach super.
        if (requestCode == LOGIN_CODE) {
            if (resultCode == RESULT_OK) {
                onLoginRefresh(true);
            } else {
                onLoginRefresh(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Hook for subclasses; empty here.
     */
    public void onLoginRefresh(boolean isSuccess) {

    }

}
