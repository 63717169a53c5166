/*
 * Shows a list of LocalVideo records as rows and adds a selection mode in which each row shows a
 * CheckBox in place of its pull icon. Each row's selection is kept in the mCheckState flags (0
 * unchecked, 1 checked). getView builds or reuses a row and fills it in. The rename and delete
 * dialogs pass the row position to FileCallback, and tapping the thumbnail starts playback. Rows
 * that LocalVideo.isUploading reports can never stay checked, and checkAll, isAllChecked and
 * isCheckNoThing pass over them. deleteFile and deleteSelectFile remove list entries but leave
 * mCheckState as it is, so its length matches the list again only after initCheckState runs.
 */
package com.ixsatro.rectools.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.DateUtil;
import com.ds.luyoutools.utils.LogUtils;
import com.ds.luyoutools.utils.ToastUtil;
import com.ixsatro.common.model.LocalVideo;
import com.ixsatro.rectools.R;
import com.ixsatro.rectools.view.YSXDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoListAdapter extends BaseAdapter {

    private static final String TAG = "LocalVideoListAdapter";
    /**
     * Holds the caller's list itself, because the constructor assigns it without copying, so the
     * removals in deleteFile and deleteSelectFile change that same list.
     */
    public List<LocalVideo> mVideoList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    /**
     * Parallel to mVideoList by index: mCheckState[i] is 1 when row i is selected and 0 otherwise.
     */
    public int[] mCheckState;
    /**
     * Selection mode switch; while true, getView shows CheckBoxes and attaches listeners that
     * write into mCheckState.
     */
    private boolean mIsShowCheckBox = false;
    private Context context;
    /**
     * Receives the positions chosen in the rename and delete dialogs; it is called without a null
     * check when a dialog is confirmed.
     */
    private FileCallback mCallback;

     /**
      * videoList must not be null here, because initCheckState reads its size.
      */
     public LocalVideoListAdapter(Context context, List<LocalVideo> videoList, FileCallback callback) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        mVideoList = videoList;
        mCallback = callback;
        initCheckState();
    }

    @Override
    public int getCount() {
        return mVideoList != null ? mVideoList.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return mVideoList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is the position itself, so ids change whenever entries before a row are removed.
        return arg0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        LogUtils.d(TAG, "getView  position = " + position);
        LocalVideo video = mVideoList.get(position);

        LogUtils.d(TAG, "getView  video = " + video.toString());
        ViewHolder viewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.record_local_video_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mVideoDuration = (TextView) view.findViewById(R.id.video_duration);
            viewHolder.mVideoSize = (TextView) view.findViewById(R.id.video_size);
            viewHolder.mVideoIcon = (ImageView) view.findViewById(R.id.video_image);
            viewHolder.mVideoNameText = (TextView) view.findViewById(R.id.video_name);
            viewHolder.mVideoCreateTime = (TextView) view.findViewById(R.id.local_video_create_name);
            viewHolder.mItemLayout = (LinearLayout) view.findViewById(R.id.record_video_list_item_layout);
            viewHolder.mMainLayout = (RelativeLayout) view.findViewById(R.id.video_image_layout);
            viewHolder.mBtnsLayout = (LinearLayout) view.findViewById(R.id.btns_layout);
            viewHolder.mBtnsLayoutLine = (TextView) view.findViewById(R.id.btns_layout_line);
            viewHolder.mRenameBtn = (LinearLayout) view.findViewById(R.id.rename_btn_layout);
            viewHolder.mDeleteBtn = (LinearLayout) view.findViewById(R.id.delete_btn_layout);
            viewHolder.mIcon = (ImageView) view.findViewById(R.id.video_item_iv);
            viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.video_item_check_box);
        } else {
            // Reused rows carry their holder in the tag, which is set at the end of every bind.
            viewHolder = (ViewHolder) view.getTag();
        }

        // The state is reapplied on every bind because rows are recycled and the CheckBox keeps
        // whatever the previous position set. The listener of the previous position is taken off
        // first, so setting the box does not write to that position's flag.
        viewHolder.mCheckBox.setOnCheckedChangeListener(null);
        // The guard skips restoring the box when the array is empty, for example when the list was
        // empty at the last initCheckState.
        if (mCheckState != null && mCheckState.length > 0) {
            if (mCheckState[position] == 0) {
                viewHolder.mCheckBox.setChecked(false);
            } else {
                viewHolder.mCheckBox.setChecked(true);
            }
        }

        if (mIsShowCheckBox) {
            // A row that is uploading still shows a box, but it is forced unchecked whatever its
            // flag says, and its listener undoes any tap and shows a toast, so the flag for this
            // position is never set to 1 here.
            if (LocalVideo.isUploading(video)) {
                viewHolder.mCheckBox.setVisibility(View.VISIBLE);
                viewHolder.mIcon.setVisibility(View.GONE);
                viewHolder.mCheckBox.setChecked(false);
                final ViewHolder holder = viewHolder;
                viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogUtils.d(TAG, "onCheckedChanged");
                        holder.mCheckBox.setChecked(false);
                        ToastUtil.showToast(
                                LocalVideoListAdapter.this.context.getApplicationContext(), "上传中或暂停中的视频不可删除",
                                Toast.LENGTH_SHORT);
                    }
                });
            } else {
                viewHolder.mCheckBox.setVisibility(View.VISIBLE);
                viewHolder.mIcon.setVisibility(View.GONE);
                viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogUtils.d(TAG, "onCheckedChanged isChecked = " + isChecked);
                        // The try catches a position past the end of mCheckState, which happens
                        // when the list has grown since the array was built; the toggle is then
                        // dropped.
                        try {
                            if (isChecked) {
                                mCheckState[position] = 1;
                            } else {
                                mCheckState[position] = 0;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            viewHolder.mCheckBox.setVisibility(View.GONE);
            viewHolder.mIcon.setVisibility(View.VISIBLE);
        }
        // The rename/delete button row is hidden again on every bind, so a recycled view never
        // shows it open for another position.
        viewHolder.mBtnsLayout.setVisibility(View.GONE);
        viewHolder.mBtnsLayoutLine.setVisibility(View.GONE);
        viewHolder.mIcon.setImageResource(R.drawable.local_video_pull_btn);
        viewHolder.mVideoNameText.setText(video.getVideo_name());
        String createTime;
        // A creation time of zero or less shows the current time, so the displayed value changes
        // each time the row is bound.
        if (video.getVideo_create_time() > 0) {
            createTime = DateUtil.getDateFormat(video.getVideo_create_time(), "yyyy-MM-dd HH:mm:ss");

        } else {
            createTime = DateUtil.getDateFormat(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        }

        viewHolder.mVideoCreateTime.setText(createTime);
        // The same string is parsed as a Uri here and used as a plain file path in the delete
        // methods.
        if (video.getVideo_icon_url() != null) {
            viewHolder.mVideoIcon.setImageURI(Uri.parse(video.getVideo_icon_url()));
        } else {
            viewHolder.mVideoIcon.setImageDrawable(null);
        }
        String videoDuration = DateUtil.formatDuration(video.getVideo_duration());
        viewHolder.mVideoDuration.setText(videoDuration);

        // Whole mebibytes rounded down by the divisions: 1,572,864 bytes gives 1536 KiB and then
        // 1, shown as "1M", while 900,000 bytes gives 0, shown as "<1M".
        int videoSize = (int) (video.getVideo_size() / 1024 / 1024);

        if (videoSize < 1) {
            viewHolder.mVideoSize.setText("<1M");
        } else {
            viewHolder.mVideoSize.setText(videoSize + "M");
        }

        // Listeners are replaced on every bind so each one captures the current position; the
        // rename dialog reads the name from the list at click time, not at bind time.
        viewHolder.mRenameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showReNameDialog(arg0, position, mVideoList.get(position).getVideo_name());
            }
        });

        viewHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDeleteConfirmDialog(arg0, position);
            }
        });

        viewHolder.mVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                playVideo(position);
            }
        });

        view.setTag(viewHolder);

        return view;
    }

    /**
     * 删除对话框
     */
    private void showDeleteConfirmDialog(View v, final int position){
        // Confirming only hands the position to mCallback.toDelete; nothing is removed by this
        // dialog itself.
        YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(context).setCancelable(true)
                .setTitle("提示")
                .setConfirmStr("删除").setContent("确定删除本地视频？").setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.toDelete(position);
                    }
                }).create();
        Dialog confirmDialog = dialogFragment.createDialog(context, v,false);
        confirmDialog.show();
    }


    /**
     * 重命名
     */
    private void showReNameDialog(View v, final int position, String videoName){
        // The edit field starts with the current name, and the entered text goes to toRename as
        // typed.
        YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(context).setCancelable(true)
                .setTitle("请输入新名称").setConfirmStr("确定").setEditTextVisible(true).setEditDefault(videoName).setConfirmEditListener(new YSXDialogFragment.OnClickEditListener() {
                    @Override
                    public void onClick(View v, String editViewStr) {
                        mCallback.toRename(position, editViewStr);
                    }
                }).create();
        Dialog confirmDialog = dialogFragment.createDialog(context, v,false);
        confirmDialog.show();
    }


    private void playVideo(int position) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        File file = new File(mVideoList.get(position).getVideo_path());
        if (file.exists()) {
            it.setDataAndType(Uri.fromFile(file), "video/*");
            context.startActivity(it);
        }
    }

    /**
     * Rebuilds the flags at the current list size with every row unchecked, which is what brings
     * the array back in step with the list after deletions.
     */
    public void initCheckState() {
        LogUtils.d(TAG, "initCheckState mVideoList.size = " + mVideoList.size());
        mCheckState = new int[mVideoList.size()];
        for (int i = 0; i < mCheckState.length; i++) {
            mCheckState[i] = 0;
        }
    }

    /**
     * Switching the mode either way clears every selection before the rows redraw.
     */
    public void showCheckBox(boolean isShow) {
        mIsShowCheckBox = isShow;
        initCheckState();
        notifyDataSetChanged();

    }

    /**
     * True when each unchecked row is an uploading one: flags [1, 0] where row 1 is uploading give
     * true, and an empty list also gives true.
     */
    public boolean isAllChecked() {
        for (int i = 0; i < mCheckState.length; i++) {
            if (mCheckState[i] == 0) {
                if (!LocalVideo.isUploading(mVideoList.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears every flag, uploading rows included, then redraws.
     */
    public void unCheckAll() {
        for (int i = 0; i < mCheckState.length; i++) {
            mCheckState[i] = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * Uploading rows are left at 0, which is why isAllChecked must treat them as done.
     */
    public void checkAll() {
        for (int i = 0; i < mCheckState.length; i++) {
            if (!LocalVideo.isUploading(mVideoList.get(i))) {
                mCheckState[i] = 1;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The video file is removed first; its thumbnail, list entry and stored record go only if that
     * succeeds. A file that is already missing still has its entry and record removed, with a "not
     * exist" toast. Any exception, such as an out-of-range position, is printed and dropped, and
     * mCheckState is not changed.
     */
    public void deleteFile(int position) {
        try {
            boolean isResult = false;
            LocalVideo video = mVideoList.get(position);
            File file = new File(video.getVideo_path());
            if (file != null && file.exists()) {
                if(file.delete()){
                    if (video.getVideo_icon_url() != null) {
                        File jpgFile = new File(video.getVideo_icon_url());
                        if (jpgFile.exists()) {
                            jpgFile.delete();
                        }
                    }
                    mVideoList.remove(position);
                    notifyDataSetChanged();
                    ToastUtil.showToast(context.getApplicationContext(), R.string.delete_successful, Toast.LENGTH_SHORT);
                    // The result of removing the stored record is only logged; the row is already
                    // gone from the list either way.
                    isResult = LocalVideo.delete(video);
                    LogUtils.i(TAG, "deleteFile isResult = " + isResult);
                }else {
                    ToastUtil.showToast(context.getApplicationContext(), R.string.delete_failed, Toast.LENGTH_SHORT);
                }
            } else {
                mVideoList.remove(position);
                boolean isdelete = LocalVideo.delete(video);
                LogUtils.i(TAG, "deleteFile isdelete = " + isdelete);
                notifyDataSetChanged();
                ToastUtil.showToast(context.getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when no row that is not uploading carries a 1; an empty list gives true.
     */
    public boolean isCheckNoThing() {
        for (int i = 0; i < mCheckState.length; i++) {
            if (1 == mCheckState[i]) {
                if (!LocalVideo.isUploading(mVideoList.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public void deleteSelectFile() {
        LogUtils.d(TAG, "deleteSelectFile");
        int deleteSuccessCount = 0;
        int deleteFailCount = 0;
        // Walks from the end so each removal shifts only indexes already visited: flags [1, 0, 1]
        // remove index 2 and then 0, while a forward walk would remove 0 first and then find index
        // 2 past the end of the shortened list.
        for (int i = mCheckState.length - 1; i >= 0; i--) {
            if (mCheckState[i] == 1) {
                LocalVideo video = mVideoList.get(i);
                File file = new File(video.getVideo_path());
                if (file != null && file.exists()) {
                    if(file.delete()){
                        if(video.getVideo_icon_url() != null){
                            File jpgFile = new File(video.getVideo_icon_url());
                            if (jpgFile.exists()) {
                                jpgFile.delete();
                            }
                        }
                        mVideoList.remove(i);
                        LocalVideo.delete(video);
                        deleteSuccessCount = deleteSuccessCount + 1;
                    }else {
                        deleteFailCount =deleteFailCount + 1;
                    }
                } else {
                    mVideoList.remove(i);
                    LocalVideo.delete(video);
                    deleteSuccessCount = deleteSuccessCount + 1;
                }
            }
        }
        // A toast is shown only when every attempt went the same way; a mix of successes and
        // failures, or no selected rows, shows none.
        if(deleteSuccessCount != 0 && deleteFailCount == 0){
            LogUtils.d(TAG, "deleteSelectFile all delete_successful");
            ToastUtil.showToast(context.getApplicationContext(), R.string.delete_successful, Toast.LENGTH_SHORT);
        }else if(deleteSuccessCount == 0 && deleteFailCount != 0){
            LogUtils.d(TAG, "deleteSelectFile all delete_failed");
            ToastUtil.showToast(context.getApplicationContext(), R.string.delete_failed, Toast.LENGTH_SHORT);
        }
        // Only the mode flag is reset; there is no notifyDataSetChanged here, and mCheckState
        // keeps its old length until initCheckState runs.
        mIsShowCheckBox = false;
    }

    /**
     * Implemented by the list's owner, which gets the row position and, for rename, the entered
     * text once a dialog is confirmed.
     */
    public interface FileCallback{
         void toRename(int position, String newVideoName);
         void toDelete(int position);
    }

    /**
     * Caches a row's child views, looked up once when the row is inflated and kept in the row's
     * tag for reuse.
     */
    public static class ViewHolder {
        private LinearLayout mItemLayout;
        private RelativeLayout mMainLayout;
        public LinearLayout mBtnsLayout;
        public TextView mBtnsLayoutLine;
        private LinearLayout mRenameBtn;
        private LinearLayout mDeleteBtn;
        private LinearLayout mOpenFileBtn;
        private TextView mVideoDuration; // 整个视频时长
        private TextView mVideoSize; // 视频大小(M)
        private ImageView mVideoIcon; // 视频缩略图
        private TextView mVideoNameText; // 视频名称
        private TextView mVideoCreateTime;
        public ImageView mIcon;
        public CheckBox mCheckBox;
    }
}
