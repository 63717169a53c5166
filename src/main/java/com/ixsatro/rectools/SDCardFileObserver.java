/*
 * Watches the recording folder and keeps the LocalVideo table in step with the .mp4 files in it. A
 * single instance is built on the first getInstance call. Its constructor moves an older
 * package-named folder into place, creates the video, icon and player-log folders, then adds
 * missing files to the table and removes rows whose files are gone. After startWatching, onEvent
 * turns a finished write or a move into the folder into a saved row, and a delete or a move out
 * into removed rows. Each save sets isVideoSaving while it runs and then notifies every registered
 * VideoSaveListener.
 */
package com.ixsatro.rectools;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;

import com.common.AndroidUtils;
import com.common.MD5Utils;
import com.ds.luyoutools.utils.FileUtils;
import com.ds.luyoutools.utils.LogUtils;
import com.ixsatro.common.model.LocalVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * sdcard file 监听服务
 * 
 * 
 */
public class SDCardFileObserver extends FileObserver {
    private static final String TAG = "SDCardFileObserver";
    /**
     * Resolved once when the class loads; getVideoDefaultPath appends the rectools folder name to
     * it.
     */
    private static String DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixsatro/";

    private static final String VIDEO_ICONS = "icons";// 录制视频截图

    private static final String DASHENTV_FILE_DIR = "rectools";//专用于设备的文件夹
    private Context mContext;
    /**
     * Same folder that is passed to the FileObserver constructor; onEvent joins the relative paths
     * it receives onto this.
     */
    private String mFilePath;
    private List<VideoSaveListener> listeners;
    /**
     * True only while addVideoToDb is running; read through isVideoSaving.
     */
    private boolean isVideoSaving;

    /**
     * Returns the folder without a trailing separator, e.g. "<external>/ixsatro/rectools". A
     * leading "/sdcard/" is first swapped for the real external storage path.
     */
    public static String getVideoDefaultPath() {
        String baseDir = DEFAULT_PATH;
        //将/sdcard 路径替换为真实的外部存储路径
        if (baseDir.startsWith("/sdcard/")) {
            baseDir = baseDir.replaceFirst("/sdcard/",
                    Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
            LogUtils.i("getVideoDefaultPath change /sdcard/ to real external storage directory. baseDir = " + baseDir);
        }
        return baseDir + DASHENTV_FILE_DIR;
    }

    public static String getVideoIconDir(Context context) {
        // The base path has no trailing separator, so one is inserted here, giving e.g.
        // <external>/ixsatro/rectools/icons.
        return getVideoDefaultPath() + File.separator + VIDEO_ICONS;
    }

    public static String getPlayerLogDir(Context context) {
        // Unlike the icon folder, this path ends with a separator.
        return getVideoDefaultPath() + "/player/";
    }

    private static SDCardFileObserver mInstance = null;

    private SDCardFileObserver(Context context) {
        // FileObserver watches this one folder and not its subfolders, so files written under
        // icons or player raise no events here.
        super(getVideoDefaultPath());
        listeners = new ArrayList<>();//获取监听保存视频的listener的列表
        isVideoSaving = false;
        // mFilePath and mContext must be set before renameDirName, which reads both.
        mFilePath = getVideoDefaultPath();//默认的视频保存地址
        mContext = context.getApplicationContext();

        // Runs before the createDir calls because the move only happens while the rectools folder
        // does not yet exist; creating it first would skip the move.
        renameDirName();//重命名文件夹的名字
        FileUtils.createDir(getVideoIconDir(mContext));//创建视频缩略图文件夹
        FileUtils.createDir(getVideoDefaultPath());//创建视频文件夹rectools
        FileUtils.createDir(getPlayerLogDir(mContext));//创建播放器日志文件夹
        // Runs before getInstance returns and so before startWatching, which is why files written
        // while nothing was watching get picked up here rather than through events.
        checkSdcAndUpdateDb(context);
    }

    /**
     * 专用于录屏文件夹的文件监听服务
     *
     * @param context
     * @return
     */
    public static SDCardFileObserver getInstance(Context context) {
        // Double-checked creation; the context from the first caller decides mContext, and
        // contexts passed later are ignored.
        if (mInstance == null) {
            synchronized (SDCardFileObserver.class) {
                if (mInstance == null) {
                    mInstance = new SDCardFileObserver(context);
                }
            }
        }

        return mInstance;
    }


    /**
     * 只要SD上的状态不断改变就会触发
     *
     * @param event
     * @param path
     */
    @Override
    public void onEvent(int event, String path) {
        LogUtils.d(TAG, "onEvent event = " + event + " path = " + path);
        // Masks off flag bits outside ALL_EVENTS so that an event reported with an extra flag
        // still matches its plain case in the switch.
        int action = event & FileObserver.ALL_EVENTS;
        // path is relative to the watched folder, so it is joined onto mFilePath with a separator.
        String videoPath = mFilePath + File.separator + path;
        switch (action) {
            case FileObserver.MOVED_TO:
                LogUtils.d(TAG, "FileObserver.MOVED_TO");
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(videoPath);
                    if (file.exists() && file.getName().endsWith(".mp4")) {
                        // A file renamed or moved into the folder keeps its base name as
                        // videoNewName; e.g. path "clip.mp4" gives newName "clip".
                        addVideoToDb(mContext, file, file.getName().substring(0, file.getName().lastIndexOf(".")));//录制命名过的视频视频
                    } else {
                        LogUtils.d("the file is not existed or not endswith .mp4! path = " + path);
                    }
                } else {
                    LogUtils.d("path == " + path);
                }
                break;
            case FileObserver.CLOSE_WRITE:
                LogUtils.d(TAG, "FileObserver.CLOSE_WRITE");
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(videoPath);
                    LogUtils.d(file.getAbsolutePath());
                    if (file.exists() && file.getName().endsWith(".mp4")) {
                        // A finished write stores the file with no new name; a later close on the
                        // same path replaces the row, because addVideoToDb deletes by path first.
                        addVideoToDb(mContext, file, null);
                    } else {
                        LogUtils.d("the file is not existed or not endswith .mp4! path = " + path);
                    }
                } else {
                    LogUtils.d("path == " + path);
                }
                break;
            case FileObserver.DELETE:
                LogUtils.d(TAG, "FileObserver.DELETE");
                // Removes every row whose stored path equals the full path of the deleted file;
                // when no row matches, nothing changes.
                LocalVideo.deleteAll(LocalVideo.class, "VIDEOPATH = ?", videoPath);
                break;
            case FileObserver.MOVED_FROM:
                LogUtils.d(TAG, "FileObserver.MOVED_FROM");
                // Moving a file out is handled like a delete; a rename inside the folder produces
                // this event and then MOVED_TO, so the row is rebuilt under the new path.
                LocalVideo.deleteAll(LocalVideo.class, "VIDEOPATH = ?", videoPath);
                break;
            default:
                break;
        }
    }


    /**
     *
     * [保存视频数据到数据库]
     *
     * @param context
     * @param file
     * @param newName 视频的新名字，为空时不设置
     */
    public void addVideoToDb(Context context, File file, String newName) {
        LogUtils.d(TAG, "addVideoToDb");
        //通知保存开始
        setVideoSave(true);
        LocalVideo video = new LocalVideo();
        String videoUrl = file.getAbsolutePath();
        // The content hash becomes video_id, so two identical files at different paths share an id
        // but still get separate rows, since rows are replaced by path.
        String fileMd5 = MD5Utils.getFileMd5(file);

        video.setVideo_id(fileMd5);
        video.setVideo_create_time(file.lastModified());
        video.setVideo_duration(AndroidUtils.getMediaDurationTime(videoUrl));
        video.setVideo_icon_url(AndroidUtils
                .getVideoThumbnail(context, videoUrl));
        video.setVideo_path(videoUrl);
        // Cuts at the last dot, e.g. "a.b.mp4" gives "a.b"; both callers in this class pass only
        // files ending in .mp4, so a dot is present.
        video.setVideo_name(file.getName().substring(0, file.getName().lastIndexOf(".")));
        video.setVideo_size(file.length());
        if (!TextUtils.isEmpty(newName)) {
            video.setVideoNewName(newName);
        }
        // A file written again replaces its earlier row instead of adding a second one.
        LocalVideo.deleteAll(LocalVideo.class, "VIDEOPATH = ?", videoUrl);
        LocalVideo.save(video);
        //通知保存结束
        setVideoSave(false);
        // Listeners run on the calling thread after the row is stored; for saves that come from
        // onEvent, this is the observer's event thread.
        onVideoSaved();
    }

    /**
     * 检查视频文件夹并同步数据库：删除文件已不存在的记录，添加数据库中没有的视频文件
     */
    public void checkSdcAndUpdateDb(Context context) {
        LogUtils.d(TAG, "checkSdcAndUpdateDb");
        // Only direct children ending in .mp4 are considered; listFiles returns null when the
        // folder is missing or unreadable, which leaves the list empty.
        File[] filesChildren = new File(getVideoDefaultPath()).listFiles();
        List<File> files = new ArrayList<File>();
        if (null != filesChildren && filesChildren.length > 0) {
            for (int i = 0; i < filesChildren.length; i++) {
                if (filesChildren[i].getName().endsWith(".mp4")) {
                    files.add(filesChildren[i]);
                }
            }
        } else {
            LogUtils.w("there is no files in the video folder!");
        }

        List<LocalVideo> videos = LocalVideo.listAll(LocalVideo.class);

        //数据库中删除文件不存在的信息
        List<String> fileUrls = new ArrayList<>();
        for (File file : files) {
            if (null != file) {
                fileUrls.add(file.getAbsolutePath());
            }
        }

        // First pass: any row whose path is not among the current .mp4 files is deleted, so an
        // empty folder removes every row.
        for (LocalVideo video : videos) {
            if (null != video && !fileUrls.contains(video.getVideo_path())) {
                LocalVideo.deleteAll(LocalVideo.class, "VIDEOPATH = ?", video.getVideo_path());
            }
        }

        // Read again after the deletions so that the second pass compares against the surviving
        // rows only.
        videos = LocalVideo.listAll(LocalVideo.class);
        //数据库中没有的文件执行添加操作
        List<String> videoUrls = new ArrayList<>();
        for (LocalVideo video : videos) {
            if (null != video) {
                videoUrls.add(video.getVideo_path());
            }
        }

        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // With no rows left, every file is added; otherwise only files whose absolute path is
            // not yet stored are added, e.g. three files with two stored paths add one row.
            if (null != videos && videos.size() != 0) {
                if (!videoUrls.contains(file.getAbsolutePath())) {
                    LogUtils.d("test", " there are some data in db :file.Path == " + file.getAbsolutePath());
                    addVideoToDb(context, file, null);
                } else {
                    LogUtils.i("data is in the db!");
                }
            } else {
                addVideoToDb(context, file, null);
                LogUtils.d("test", "no data in db :addVideoToDb == " + file.getAbsolutePath());
            }
        }
    }

    /**
     * 将旧的以包名命名的文件夹重命名为视频文件夹
     */
    private void renameDirName() {
        // DEFAULT_PATH ends with a separator, so the old folder is e.g.
        // <external>/ixsatro/<package name>.
        String oldFileDirPath = DEFAULT_PATH + mContext.getPackageName();
        File oldFileDir = new File(oldFileDirPath);
        File newFileDir = new File(mFilePath);
        // Moves only when the target is missing and the old path is a directory; otherwise both
        // folders are left as they are.
        if (!newFileDir.exists() && oldFileDir.exists() && oldFileDir.isDirectory()) {
            boolean renameResult = oldFileDir.renameTo(newFileDir);
            LogUtils.i(TAG, "renameDirName renameResult = " + renameResult);
        } else {
            LogUtils.i(TAG, "renameDirName can't renameTo!!");
        }
    }

    private void onVideoSaved() {
        LogUtils.i(TAG, "onVideoSaved");
        // Each listener is called once per saved video, in registration order.
        if (null != listeners && listeners.size() > 0) {
            for (VideoSaveListener l : listeners) {
                l.onSaved();
            }
        }
    }

    public void registerListener(VideoSaveListener l) {
        // A listener added twice is called twice. unRegisterListener removes only one occurrence.
        listeners.add(l);
    }

    public void unRegisterListener(VideoSaveListener l) {
        // A listener that is not in the list is ignored.
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    private void setVideoSave(boolean videoSave) {
        this.isVideoSaving = videoSave;
    }

    public boolean isVideoSaving() {
        return isVideoSaving;
    }

    public interface VideoSaveListener {
        void onSaved();
    }

}
