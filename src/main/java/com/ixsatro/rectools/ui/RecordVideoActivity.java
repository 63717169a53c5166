/*
 * Screen that shows locally recorded videos: a one-page pager hosts a single LocalVideoFragment
 * below a header bar. The fragment gets a HeadHideListener through which it hides or shows the
 * header and locks or unlocks paging on the pager. The left header text closes the screen via
 * onClick. Back presses go to the fragment first and reach the activity only when the fragment
 * declines them.
 */
package com.ixsatro.rectools.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.AndroidUtils;
import com.ds.luyoutools.utils.LogUtils;
import com.ixsatro.rectools.R;
import com.ixsatro.rectools.fragment.LocalVideoFragment;
import com.ixsatro.rectools.view.LocalVideoViewPager;

public class RecordVideoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "RecordVideoActivity";

    private TextView mLeftTv; //返回按钮

    /**
     * Kept so onBackPressed can reach the fragment; set in getItem or instantiateItem.
     */
    private LocalVideoFragment mLocalFragment; // 本地录制列表

    private RadioButton mUnUploadRb; //未上传按钮
    private RadioButton mUploadRb; //已上传按钮

    private FrameLayout mHeadLayout;
    private RadioGroup mRadioGroup;

    private LocalVideoViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate ");
        setContentView(R.layout.record_video_activity);

        initView();
    }

    @Override
    protected void onResume() {
        LogUtils.d(TAG, "onResume " );
        super.onResume();
    }

    private void initView() {
        LogUtils.d(TAG, "initView ");


        mHeadLayout = (FrameLayout) findViewById(R.id.record_video_head);
        mLeftTv = (TextView) findViewById(R.id.revideo_header_left_tv);

        // Works because BaseActivity implements View.OnClickListener; the click arrives at onClick
        // below.
        mLeftTv.setOnClickListener(this);

        initViewPager();
    }

    private void initViewPager() {
        LogUtils.d(TAG, "initViewPager ");
        mViewPager = (LocalVideoViewPager) findViewById(R.id.record_video_viewPager);

        // getCount is 1, so only position 0 is ever requested and getItem's null fallback isn't
        // reached.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        LogUtils.d(TAG, "getItem 1");
                        // Created once and reused, so onBackPressed reaches the same instance. A
                        // fragment restored after recreation is taken in by instantiateItem.
                        if (null == mLocalFragment) {
                            mLocalFragment = new LocalVideoFragment();
                        }
                        // Set on every getItem call, so a fragment restored through
                        // instantiateItem also gets a listener bound to this activity's current
                        // views.
                        mLocalFragment.setHeadListener(new HeadHideListener() {
                            @Override
                            public void hideHead() {
                                // Hiding the header and switching off pager swiping happen
                                // together; showHead undoes both.
                                hideHeadLayout(true);
                                mViewPager.setScanScroll(false);
                            }

                            @Override
                            public void showHead() {
                                hideHeadLayout(false);
                                mViewPager.setScanScroll(true);
                            }
                        });
                        fragment = mLocalFragment;
                        break;
                }
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a recreation the fragment manager hands back the fragment it kept without
                // calling getItem; it becomes mLocalFragment and getItem gives it the listener.
                mLocalFragment = (LocalVideoFragment) super.instantiateItem(container, position);
                // Returns the same instance super produced, now with its listener attached.
                return getItem(position);
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        // Only logs the selected page; the scroll callbacks are empty.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.d(TAG, "onPageSelected position = " + position);
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the header's space is freed for the pager.
     */
    private void hideHeadLayout(boolean isHide) {
        if (isHide) {
            mHeadLayout.setVisibility(View.GONE);
        } else {
            mHeadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set button statue
     *
     * @param type  {@code 0}:unupload; {@code 1}:upload
     * @param check
     */
    private void buttonChecks(int type, boolean check) {
        // Any other type is ignored.
        switch (type) {
            case 0:
                mUnUploadRb.setChecked(check);
                break;
            case 1:
                mUploadRb.setChecked(check);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick ");
        // Only the left header view is handled; other clicks are just logged.
        if (v == mLeftTv) {
            LogUtils.d(TAG, "onClick v == mLeftTv");
            AndroidUtils.hideKeyboard(v);
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtils.d(TAG, "onCheckedChanged ");
    }

    @Override
    public void onBackPressed() {
        // When the fragment returns true it has consumed the back press, and the activity stays
        // open.
        if (null != mLocalFragment) {
            boolean isEvent = mLocalFragment.onBackPressed();
            if (!isEvent) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Callback the fragment uses to ask for the header to be hidden or shown.
     */
    public interface HeadHideListener {
        void hideHead();
        void showHead();
    }
}
