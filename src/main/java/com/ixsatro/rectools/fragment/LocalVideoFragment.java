/*
 * Shows the locally recorded videos stored as LocalVideo records in a list with a storage usage
 * bar. Each row can expand its own buttons for rename and delete, and a multi-select mode deletes
 * several videos at once. onResume reloads through initData, first waiting for SDCardFileObserver
 * to report a finished save when a video is still being written; initData rebuilds mVideoList and
 * mFiles, refreshes the adapter and restores the mode held in mIsItemClickCan. The adapter reports
 * per-item rename and delete through DialogCallback, which works on the same mVideoList positions.
 * A banner is fetched asynchronously when the view is built and opens its link when tapped.
 */
package com.ixsatro.rectools.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.common.AndroidUtils;
import com.common.ArrayUtils;
import com.common.MD5Utils;
import com.common.StorageUtil;
import com.common.StringUtils;
import com.ds.luyoutools.utils.LogUtils;
import com.ds.luyoutools.utils.ToastUtil;
import com.ixsatro.common.http.Request;
import com.ixsatro.common.http.ResultCallback;
import com.ixsatro.common.http.rs.GetLiveRoomAcitivityResult;
import com.ixsatro.common.model.GetLiveRoomActivity;
import com.ixsatro.common.model.LocalVideo;
import com.ixsatro.rectools.R;
import com.ixsatro.rectools.SDCardFileObserver;
import com.ixsatro.rectools.adapter.LocalVideoListAdapter;
import com.ixsatro.rectools.ui.RecActivity;
import com.ixsatro.rectools.ui.RecordVideoActivity;
import com.ixsatro.rectools.view.YSXDialogFragment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalVideoFragment extends BaseFragment {

    private static final String TAG = "LocalVideoFragment";
    /**
     * Root view kept so scrollToTop can reset its scroll position; it stays null until
     * onCreateView runs.
     */
    private View mView;

    private TextView mMemoryTv;

    private ProgressBar mMemoryProBar;

    private ListView mVideoListView;

    private LocalVideoListAdapter mVideoListAdapter;

    /**
     * Backing list handed to the adapter at construction; initData clears and refills this same
     * object instead of assigning a new list, so the adapter's positions and this list's indexes
     * keep matching.
     */
    private List<LocalVideo> mVideoList = new ArrayList<>();

    private DialogCallback mDialogCallback = new DialogCallback();

    private RecordVideoActivity.HeadHideListener mHeadListener;

    private FrameLayout mNoDataLayout;

    private RelativeLayout mDeleteLayout;
    private LinearLayout mListViewLayout;

    private TextView mSelectCancelTv;
    private TextView mSelectAllTv;
    private TextView mDeleteAllTv;

    private ImageView mRecIv;

    /**
     * Files of the listed videos that exist on disk and have a video id other than "0"; used only
     * for the duplicate-name check in toRename and pruned after deletes.
     */
    private List<File> mFiles = new ArrayList<>();

    /**
     * True in the normal mode, where a row tap expands its buttons; false in multi-select mode,
     * where a tap toggles the row's checkbox and the delete bar is shown.
     */
    private boolean mIsItemClickCan = true;

    /**
     * Activity saved in onAttach and used for the observer, the dialogs and runOnUiThread, so
     * those calls need the fragment to be attached first.
     */
    private Activity mActivity;

    private SDCardFileObserver mObserver;

    /**
     * Only the listener from the latest onResume that found a save in progress is kept here, and
     * onDestroy unregisters that one.
     */
    private SDCardFileObserver.VideoSaveListener mVideoListener;

    /**
     * Created once on first use and reused on later shows.
     */
    private ProgressDialog mDialog;

    /**
     * Banner data from the last successful request; the image click opens its URL only when this
     * is non-null and the URL is non-empty.
     */
    private GetLiveRoomActivity mLiveRoomActivityData;

    private View mDsActivityView;
    private ImageView mDsActivityIv;
    private View mDsActivityClose;

    private TextView tvVideoPath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView");
        mView = inflater.inflate(R.layout.fragment_un_upload_video, null);
        initView(mView);
        showLongItemClickView(false);
        mIsItemClickCan = true;
        return mView;
    }

    /**
     * Binds the views, wires the click listeners and attaches the adapter. Each view is made
     * non-clickable only after setOnClickListener, because setting a listener makes a view
     * clickable again. The list views become clickable later through showNoDataView and
     * showLongItemClickView. The banner starts hidden until getDashenActivity gets a usable
     * result.
     */
    private void initView(View view) {
        mMemoryTv = (TextView) view.findViewById(R.id.record_video_memory_tv);
        mMemoryProBar = (ProgressBar) view.findViewById(R.id.record_video_memory_progress);
        tvVideoPath = (TextView) view.findViewById(R.id.tv_video_path);
        mVideoListView = (ListView) view.findViewById(R.id.fragment_upload_video_list);
        mNoDataLayout = (FrameLayout) view.findViewById(R.id.no_video_data_layout);

        mDeleteLayout = (RelativeLayout) view.findViewById(R.id.long_click_delete_layout);
        mListViewLayout = (LinearLayout) view.findViewById(R.id.list_view_layout);

        mSelectCancelTv = (TextView) view.findViewById(R.id.delete_all_cancel);
        mSelectAllTv = (TextView) view.findViewById(R.id.delete_all_query);
        mDeleteAllTv = (TextView) view.findViewById(R.id.delete_all);

        mRecIv = (ImageView) view.findViewById(R.id.rec_video_iv);
        mDsActivityView = view.findViewById(R.id.dashen_activity_layout);
        mDsActivityView.setVisibility(View.GONE);
        mDsActivityIv = (ImageView) view.findViewById(R.id.dashen_activity_image);
        mDsActivityClose = view.findViewById(R.id.dashen_activity_close);
        mDsActivityClose.setOnClickListener(this);
        mDsActivityIv.setOnClickListener(this);

        mRecIv.setOnClickListener(this);
        mSelectCancelTv.setOnClickListener(this);
        mSelectAllTv.setOnClickListener(this);
        mDeleteAllTv.setOnClickListener(this);

        mRecIv.setClickable(false);
        mSelectCancelTv.setClickable(false);
        mSelectAllTv.setClickable(false);
        mDeleteAllTv.setClickable(false);

        mVideoListAdapter = new LocalVideoListAdapter(mContext, mVideoList, mDialogCallback);
        mVideoListView.setAdapter(mVideoListAdapter);

        tvVideoPath.setText("视频位置:SDCard/ixsatro/rectools");
        getDashenActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "onResume");
        if (mHeadListener != null) {
            mHeadListener.showHead();
        }
        //注册监听sdcard下面视频资源
        mObserver = SDCardFileObserver.getInstance(mActivity);
        if (mObserver.isVideoSaving()) {
            initData();
            showProgressDialog();
            mVideoListener = new SDCardFileObserver.VideoSaveListener() {
                @Override
                public void onSaved() {
                    LogUtils.d(TAG, "onSaved");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            initData();
                        }
                    });
                }
            };
            mObserver.registerListener(mVideoListener);
        } else {
            initData();
        }
        super.onResume();
    }

    /**
     * Indeterminate dialog that the back key can cancel but a touch outside cannot; it reuses the
     * one instance across calls.
     */
    private void showProgressDialog() {
        LogUtils.d(TAG, "showProgressDialog");
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
        }
        mDialog.setMessage("正在生成视频...");
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Safe to call when the dialog was never created, since it checks for null first.
     */
    private void dismissProgressDialog() {
        LogUtils.d(TAG, "dimssDialog");
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mObserver != null) {
            mObserver.unRegisterListener(mVideoListener);
        }
    }

    /**
     * Rebuilds the list from the database, newest first by creation time, then rebuilds mFiles,
     * refreshes the adapter or shows the empty view, and updates the storage bar. The click
     * listeners are only set when there is at least one video. Finally the mode in mIsItemClickCan
     * is reapplied, so a reload while in multi-select mode keeps the delete bar shown and the
     * header hidden.
     */
    public void initData() {
        LogUtils.d(TAG, "initData");
        mVideoList.clear();

        List<LocalVideo> lists = LocalVideo.listAll(LocalVideo.class, "VIDEOCREATETIME DESC");
        LogUtils.d(TAG, "initData lists = " + lists.toString());

        for (int i = 0; i < lists.size(); i++) {
            LocalVideo video = lists.get(i);
            mVideoList.add(video);
        }

        mFiles.clear();
        for (int i = 0, size = mVideoList.size(); i < size; i++) {
            LocalVideo video = mVideoList.get(i);
            File file = new File(video.getVideo_path());
            // mFiles keeps only entries whose file exists and whose video id is not "0", so it can
            // be shorter than mVideoList. toRename checks new names against it and takes the file
            // to rename from mVideoList.
            if (file.exists() && !video.getVideo_id().equals("0")) {
                mFiles.add(file);
            }
        }

        if (!ArrayUtils.isEmpty(mVideoList)) {
            showNoDataView(false);
            LogUtils.d(TAG, "initData mVideoList = " + mVideoList.toString());
            mVideoListView.setDividerHeight(1);
            // Check state is reset before notifying the adapter, so earlier selections are not
            // kept after a reload.
            mVideoListAdapter.initCheckState();
            mVideoListAdapter.notifyDataSetChanged();
            setItemClickListener();
            setLongClickListener();
        } else {
            showNoDataView(true);
        }
        initProgressbar();

        if (mIsItemClickCan) {
            showLongItemClickView(false);
            if (mHeadListener != null) {
                mHeadListener.showHead();
            }
        } else {
            showLongItemClickView(true);
            if (mHeadListener != null) {
                mHeadListener.hideHead();
            }
        }

    }

    public void setHeadListener(RecordVideoActivity.HeadHideListener listener) {
        mHeadListener = listener;
    }

    /**
     * Sums the sizes of the listed videos and reads external storage totals to fill the summary
     * text and the used-space bar. Sizes are shown with one decimal: video bytes in MiB, so
     * 157286400 bytes gives "150.0", and storage bytes in GiB.
     */
    private void initProgressbar() {
        int videoCount = 0;
        long videoTotalSize = 0;
        if (!ArrayUtils.isEmpty(mVideoList)) {
            videoCount = mVideoList.size();
            for (LocalVideo video : mVideoList) {
                videoTotalSize += video.getVideo_size();
            }
        }
        long availableSize = StorageUtil.getAvailableExternalMemorySize();
        long totalSize = StorageUtil.getTotalExternalMemorySize();
        LogUtils.d(TAG, "initProgressbar availableSize = " + availableSize + " totalSize = " + totalSize);
        int progress = 0;
        if (totalSize > 0 && availableSize >= 0) {
            // Used-space percentage, computed in long before the division so byte counts do not
            // overflow. For example, total 64 GiB and available 16 GiB give (64 - 16) * 100 / 64 =
            // 75; a full storage gives 100. It stays 0 when the total is not positive or the
            // available size is negative.
            progress = (int) ((totalSize - availableSize) * 100 / totalSize);
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        String videoSize = decimalFormat.format(videoTotalSize / 1024.0 / 1024.0);
        String available = decimalFormat.format(availableSize / 1024.0 / 1024.0 / 1024.0);//转换成GB
        String total = decimalFormat.format(totalSize / 1024.0 / 1024.0 / 1024.0);//转换成GB
        // getString needs an attached fragment, and this method also runs from dialog and adapter
        // callbacks, so the text and bar are only updated while the fragment is added.
        if (isAdded()) {
            String textStr = getString(R.string.local_video_memory_size, videoCount, videoSize, available, total);
            upDateMemoryUi(textStr, progress);
        }
    }

    private void upDateMemoryUi(String textStr, int progress) {
        mMemoryTv.setText(textStr);
        mMemoryProBar.setProgress(progress);
    }

    /**
     * A tap does one of two things, chosen by mIsItemClickCan. In multi-select mode it flips the
     * row's checkbox and writes 1 or 0 into the adapter's mCheckState at that position. Otherwise
     * it shows or hides the row's button strip and swaps the arrow icon. The row's tag is expected
     * to hold a LocalVideoListAdapter.ViewHolder.
     */
    private void setItemClickListener() {
        mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG, "onItemClick position = " + position);
                if (view == null) {
                    LogUtils.e(TAG, "onItemClick view == null ");
                    return;
                }
                LocalVideoListAdapter.ViewHolder viewHolder = (LocalVideoListAdapter.ViewHolder) view.getTag();
                if (!mIsItemClickCan) {
                    boolean isChecked = viewHolder.mCheckBox.isChecked();
                    if (isChecked) {
                        viewHolder.mCheckBox.setChecked(false);
                        mVideoListAdapter.mCheckState[position] = 0;
                    } else {
                        viewHolder.mCheckBox.setChecked(true);
                        mVideoListAdapter.mCheckState[position] = 1;
                    }
                } else {
                    int visibility = viewHolder.mBtnsLayout.getVisibility();
                    if (visibility == View.VISIBLE) {
                        viewHolder.mBtnsLayout.setVisibility(View.GONE);
                        viewHolder.mBtnsLayoutLine.setVisibility(View.GONE);
                        viewHolder.mIcon.setImageResource(R.drawable.local_video_pull_btn);
                    } else {
                        viewHolder.mBtnsLayout.setVisibility(View.VISIBLE);
                        viewHolder.mBtnsLayoutLine.setVisibility(View.VISIBLE);
                        viewHolder.mIcon.setImageResource(R.drawable.local_video_up_btn);
                    }
                }

            }
        });
    }

    /**
     * A long press enters multi-select mode and pre-checks the pressed row unless that video is
     * uploading. Returning true consumes the event, so the normal tap handler does not also run
     * for it.
     */
    private void setLongClickListener() {
        mVideoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG, "onItemLongClick position = " + position);
                showLongItemClickView(true);
                LocalVideoListAdapter.ViewHolder viewHolder = (LocalVideoListAdapter.ViewHolder) view.getTag();
                if (!LocalVideo.isUploading(mVideoList.get(position))) {
                    viewHolder.mCheckBox.setChecked(true);
                    mVideoListAdapter.mCheckState[position] = 1;
                }
                mIsItemClickCan = false;
                if (mHeadListener != null) {
                    mHeadListener.hideHead();
                }
                return true;
            }
        });
    }

    /**
     * The record button is clickable only while the empty view is shown, which is the only state
     * in which it is visible as the call to action.
     */
    private void showNoDataView(boolean isShow) {
        if (isShow) {
            mNoDataLayout.setVisibility(View.VISIBLE);
            mListViewLayout.setVisibility(View.GONE);
            mRecIv.setClickable(true);
        } else {
            mNoDataLayout.setVisibility(View.GONE);
            mListViewLayout.setVisibility(View.VISIBLE);
            mRecIv.setClickable(false);
        }
    }

    /**
     * Shows or hides the adapter's checkboxes and the bottom delete bar together, and enables the
     * bar's three buttons only while they are shown.
     */
    private void showLongItemClickView(boolean isShow) {
        mVideoListAdapter.showCheckBox(isShow);
        if (isShow) {
            mDeleteLayout.setVisibility(View.VISIBLE);
            mDeleteAllTv.setVisibility(View.VISIBLE);
            mSelectAllTv.setClickable(true);
            mSelectCancelTv.setClickable(true);
            mDeleteAllTv.setClickable(true);
        } else {
            mDeleteAllTv.setVisibility(View.GONE);
            mDeleteLayout.setVisibility(View.GONE);
            mSelectAllTv.setClickable(false);
            mSelectCancelTv.setClickable(false);
            mDeleteAllTv.setClickable(false);
        }
    }

    public void scrollToTop() {
        if (mView != null) {
            mView.scrollTo(0, 0);
        }
    }


    /**
     * Views are matched by identity against the stored fields. Cancel leaves multi-select mode,
     * select-all toggles between checking and unchecking every row, and delete warns when nothing
     * is checked instead of opening the confirm dialog.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mRecIv) {
            startActivity(new Intent(mContext, RecActivity.class));
        } else if (v == mSelectCancelTv) {
            mIsItemClickCan = true;
            showLongItemClickView(false);
            if (mHeadListener != null) {
                mHeadListener.showHead();
            }
        } else if (v == mSelectAllTv) {
            LogUtils.d(TAG, "v == mSelectAllTv mVideoListAdapter.isAllChecked = " + mVideoListAdapter.isAllChecked());
            if (mVideoListAdapter.isAllChecked()) {
                mVideoListAdapter.unCheckAll();
            } else {
                mVideoListAdapter.checkAll();
            }
        } else if (v == mDeleteAllTv) {
            LogUtils.d(TAG, "v == mDeleteAllTv");
            boolean isCheckNothing = mVideoListAdapter.isCheckNoThing();
            LogUtils.d(TAG, "onClick isCheckNothing = " + isCheckNothing);
            if (isCheckNothing) {
                ToastUtil.showToast(mContext.getApplicationContext(), "未选中任何视频", Toast.LENGTH_SHORT);
            } else {
                showDeleteConfirmDialog(v);
            }
        } else if (v == mDsActivityClose) {
            mDsActivityView.setVisibility(View.GONE);
        } else if (v == mDsActivityIv) {
            if (mLiveRoomActivityData != null && !TextUtils.isEmpty(mLiveRoomActivityData.getUrl())) {
                Uri uri = Uri.parse(mLiveRoomActivityData.getUrl());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        }
    }

    /**
     * After confirmation the adapter deletes the checked videos. Then mFiles drops files no longer
     * on disk and the storage bar is refreshed. If no rows remain, the empty view is shown. The
     * fragment always returns to the normal mode with the header shown.
     */
    private void showDeleteConfirmDialog(View v) {
        YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(mActivity)
                .setCancelable(true)
                .setTitle("提示")
                .setConfirmStr("删除")
                .setContent("确定删除所选视频？")
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mVideoListAdapter.deleteSelectFile();
                        // The deleted files leave mFiles too, so the name check no longer sees them.
                        for (Iterator<File> it = mFiles.iterator(); it.hasNext(); ) {
                            if (!it.next().exists()) {
                                it.remove();
                            }
                        }
                        initProgressbar();

                        if (mVideoListAdapter.getCount() == 0) {
                            showNoDataView(true);
                        }
                        mIsItemClickCan = true;
                        showLongItemClickView(false);
                        if (mHeadListener != null) {
                            mHeadListener.showHead();
                        }
                    }
                })
                .create();
        Dialog confirmDialog = dialogFragment.createDialog(mActivity, v, false);
        confirmDialog.show();
    }


    /**
     * Per-item rename and delete callbacks from the adapter. The position indexes mVideoList;
     * mFiles holds the existing files for the name check and can be shorter.
     */
    private class DialogCallback implements LocalVideoListAdapter.FileCallback {

        @Override
        public void toRename(int position, String name) {
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast(mActivity, getString(R.string.vadio_title_not_null), Toast.LENGTH_LONG);
            } else if ((StringUtils.calcTextSize(name) <= 70)) {
                boolean isSameName = false;
                for (File f : mFiles) {
                    if ((name + ".mp4").equals(f.getName())) {
                        ToastUtil.showToast(mContext.getApplicationContext(), name + ".mp4文件已经存在", Toast.LENGTH_SHORT);
                        isSameName = true;
                        break;
                    }
                }

                if (!isSameName) {
                    try {
                        File oldFile = new File(mVideoList.get(position).getVideo_path());
                        if (oldFile.exists()) {
                            // The new file keeps the old folder and always gets the ".mp4"
                            // extension, so the name "trip" becomes "trip.mp4" next to the old
                            // file.
                            File newfile = new File(oldFile.getParent() + File.separator + name + ".mp4");
                            if (oldFile.renameTo(newfile)) {
                                // mFiles follows the rename, so the name check sees the new name.
                                mFiles.remove(oldFile);//删除旧的
                                mFiles.add(newfile);//添加新的
                                ToastUtil.showToast(mContext.getApplicationContext(), R.string.rename_successful, Toast.LENGTH_SHORT);
                                if (!mVideoList.isEmpty()) {
                                    LocalVideo video = mVideoList.get(position);
                                    if (video != null) {
                                        // The old thumbnail is deleted because a new one is
                                        // generated below from the renamed file.
                                        if (video.getVideo_icon_url() != null) {
                                            File jpgfile = new File(video.getVideo_icon_url());
                                            if (jpgfile.exists()) {
                                                jpgfile.delete();
                                            }
                                        }
                                        String videoUrl = newfile.getAbsolutePath();

                                        // The video id is recomputed as the MD5 of the renamed
                                        // file, and the creation time comes from its modification
                                        // time.
                                        video.setVideo_id(MD5Utils.getFileMd5(newfile));

                                        video.setVideo_create_time(newfile.lastModified());

                                        video.setVideo_icon_url(AndroidUtils.getVideoThumbnail(getContext().getApplicationContext(), videoUrl));

                                        video.setVideo_path(videoUrl);

                                        // The stored name is the file name without its last
                                        // extension, so "trip.mp4" gives "trip".
                                        video.setVideo_name(newfile.getName().substring(0, newfile.getName().lastIndexOf(".")));
                                        video.setVideoNewName(name);
                                    }
                                }
                                // Only the adapter is refreshed here, so the new values show
                                // without reloading from the database.
                                mVideoListAdapter.notifyDataSetChanged();
                            } else {
                                newfile.delete();
                                ToastUtil.showToast(mContext.getApplicationContext(), R.string.rename_failed, Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastUtil.showToast(mContext.getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        LogUtils.e(TAG, "toRename e = ", e);
                    }
                }
            } else {
                ToastUtil.showToast(mActivity, getString(R.string.character_of_title_more_than_70), Toast.LENGTH_LONG);
            }
        }

        @Override
        public void toDelete(int position) {
            // The adapter entry goes first, then the storage bar is refreshed. The file leaves
            // mFiles once it is gone from disk.
            File file = new File(mVideoList.get(position).getVideo_path());
            mVideoListAdapter.deleteFile(position);

            initProgressbar();
            if (!file.exists()) {
                mFiles.remove(file);
            }
            if (mVideoListAdapter.getCount() == 0) {
                showNoDataView(true);
            }
        }
    }

    /**
     * Returns true when the back press was used to leave multi-select mode, and false in the
     * normal mode so the caller can handle it.
     */
    public boolean onBackPressed() {
        boolean flag = false;
        if (!mIsItemClickCan) {
            mIsItemClickCan = true;
            showLongItemClickView(false);
            if (mHeadListener != null) {
                mHeadListener.showHead();
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Requests the banner data asynchronously. The banner stays hidden on failure or null data,
     * and is hidden when the image URL or the link URL is empty. Otherwise Glide loads the image
     * center-cropped, with a placeholder drawable shown until it arrives.
     */
    private void getDashenActivity() {
        Request.getInstance(mContext).getLiveRoomActivity("rec_app_ad_video_list", new ResultCallback<GetLiveRoomAcitivityResult>() {
            @Override
            public void onCallback(GetLiveRoomAcitivityResult result) {
                if (result.isSuccess()) {
                    mLiveRoomActivityData = result.getResult_data();

                    if (mLiveRoomActivityData != null) {
                        if (TextUtils.isEmpty(mLiveRoomActivityData.getImage_url()) || TextUtils.isEmpty(mLiveRoomActivityData.getUrl())) {
                            mDsActivityView.setVisibility(View.GONE);
                        } else {
                            mDsActivityView.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(mLiveRoomActivityData.getImage_url()).placeholder
                                    (R.drawable.hot_activity_banner).centerCrop().into(mDsActivityIv);
                        }
                    }
                }
            }
        });
    }

}
