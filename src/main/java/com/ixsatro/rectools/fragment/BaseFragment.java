/*
 * A base support-library Fragment that keeps its host context, gets a Request on create unless one
 * was injected, and turns login results into an overridable refresh hook. onAttach must set
 * mContext before onCreate calls ensureRequest, and a setRequest call made before onCreate keeps
 * the injected instance.
 */
package com.ixsatro.rectools.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ds.luyoutools.utils.LogUtils;
import com.ixsatro.common.http.Request;
import com.ixsatro.rectools.GameShowApp;
import com.ixsatro.rectools.R;

public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * 跳转登录Intent中 参数标识
     **/
    protected static final int FRAGMENT_LOGIN_CODE = 244;
    private static final String TAG = BaseFragment.class.getSimpleName();
    public Context mContext;
    /* 请求接口服务器类 */
    protected Request mRequest;
    /* 应用实例 */
    public GameShowApp application;
    private View mRootView;
    private String mFragmentTitle;

    /**
     * When called before onCreate, ensureRequest keeps this instance instead of fetching the
     * shared one.
     */
    public void setRequest(Request request){
        mRequest = request;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must be set before onCreate, since ensureRequest passes it to Request.getInstance.
        this.mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureRequest();
        // Assumes the host application is a GameShowApp; any other type throws ClassCastException.
        application = (GameShowApp) getActivity().getApplication();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
    }

    protected void ensureRequest() {

        if (mRequest == null) {
            mRequest = Request.getInstance(mContext);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Relies on mContext from onAttach to reach Glide's memory cache.
        Glide.get(mContext).clearMemory();


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 装载数据
     *
     * @param data
     */
    public <T> void setData(T data) {

    }

    public void setBarTitle(String title) {

        // Searches the host activity's layout, not this fragment's view, and does nothing when
        // that id is absent.
        TextView tv = (TextView) getActivity().findViewById(R.id.tv_header_mid_title);
        if (tv != null)
            tv.setText(title);
    }

    public String getFragmentTitle() {

        return mFragmentTitle;
    }

    public void setFragmentTitle(String title) {

        mFragmentTitle = title;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.d(TAG, "onActivityResult code = " + requestCode);

        // Other request codes are only logged; RESULT_OK gives true, while any other result,
        // cancel included, gives false.
        if (requestCode == FRAGMENT_LOGIN_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                onLoginRefresh(true);
            } else {
                onLoginRefresh(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 登录后刷新
     */
    public void onLoginRefresh(boolean isLoginSuccess) {

    }
}
