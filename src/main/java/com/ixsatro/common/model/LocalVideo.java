/*
 * Stores one recorded video file as a Sugar ORM row. Each row holds file facts (path, size,
 * duration, thumbnail, content hash as id), user-entered upload metadata and an upload state drawn
 * from UploadCode. Static helpers sort a row's state into uploading or not, and scan every stored
 * row to tell whether a given user still has an upload in progress.
 */
package com.ixsatro.common.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.List;

public class LocalVideo extends SugarRecord implements  Serializable{

	/**
	 * Kept fixed so that an instance serialized by one build can still be read by another while
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = -841784158345932628L;
	private String video_id;
	private String video_name;
	private String video_path;
	private String video_icon_url;
    private String shareId;
	private long video_create_time;
	private long video_duration;
	private long video_size;
	private float uploadProgress;
	private int video_status = UploadCode.UNLOAD;// 上传状态，取值见 UploadCode
    private String gameName;//游戏名字
    private int uploadUserId;//进行上传操作的用户Id
    private long uploadTime;//上传操作时间
    private String qiniuToken;
	/**
	 * Holder for the int state constants; a new row starts at UNLOAD, and isUploading treats
	 * PREPARED, STARTUPLOAD, PROGRESS and PAUSE as in flight while ERROR, FINISH, UNLOAD and
	 * UNKNOW are not.
	 */
	public class UploadCode {
		public static final int ERROR = 7;  
		public static final int FINISH = 6;        
		public static final int PAUSE = 5;    
		public static final int PROGRESS = 4;       
		public static final int STARTUPLOAD = 3;       
		public static final int PREPARED = 2;      
		public static final int UNLOAD = 1;       
		public static final int UNKNOW = -1;         
	}

	private String videoNewName;	// 录制过的视频的新名字
	private String videoTitle;		// 上传视频的title
	private String videoDesc;		// 上传视频的描述
	private String videoShareUrl;	// 共享的视频的网络上的URL

	private int ownerId;
	private String cid;				// 游戏id
	private String tag;				// 标签id
	private String tagName;			// 标签名称

	private int video_source;

	public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getUploadUserId() {
        return uploadUserId;
    }

    public void setUploadUserId(int uploadUserId) {
        this.uploadUserId = uploadUserId;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }
    public String getQiniuToken() {
        return qiniuToken;
    }

    public void setQiniuToken(String qiniuToken) {
        this.qiniuToken = qiniuToken;
    }

    public static long getSerialVersionUID() {
		return serialVersionUID;
	}


	public String getVideo_id() {
		return video_id;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public String getVideo_name() {
		return video_name;
	}

	public void setVideo_name(String video_name) {
		this.video_name = video_name;
	}

	public String getVideo_path() {
		return video_path;
	}

	public void setVideo_path(String video_path) {
		this.video_path = video_path;
	}

	public String getVideo_icon_url() {
		return video_icon_url;
	}

	public void setVideo_icon_url(String video_icon_url) {
		this.video_icon_url = video_icon_url;
	}

	public long getVideo_create_time() {
		return video_create_time;
	}

	public void setVideo_create_time(long video_create_time) {
		this.video_create_time = video_create_time;
	}

	public long getVideo_duration() {
		return video_duration;
	}

	public void setVideo_duration(long video_duration) {
		this.video_duration = video_duration;
	}

	public long getVideo_size() {
		return video_size;
	}

	public void setVideo_size(long video_size) {
		this.video_size = video_size;
	}

	public float getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(float uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	public int getVideo_status() {
		return video_status;
	}

	public void setVideo_status(int video_status) {
		this.video_status = video_status;
	}

	public String getVideoNewName() {
		return videoNewName;
	}

	public void setVideoNewName(String videoNewName) {
		this.videoNewName = videoNewName;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoDesc() {
		return videoDesc;
	}

	public void setVideoDesc(String videoDesc) {
		this.videoDesc = videoDesc;
	}

	public String getVideoShareUrl() {
		return videoShareUrl;
	}

	public void setVideoShareUrl(String videoShareUrl) {
		this.videoShareUrl = videoShareUrl;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getVideo_source() {
		return video_source;
	}

	public void setVideo_source(int video_source) {
		this.video_source = video_source;
	}

	/**上传中的状态：准备上传、开始上传、上传中、暂停*/
	public static boolean isUploading(LocalVideo video) {
		// A paused upload counts as in progress, so a user with only a paused task still makes
		// isUserHaveUploadVideo return true; e.g. status 5 (PAUSE) gives true, 6 (FINISH) gives
		// false.
		int status = video.getVideo_status();
		return status == UploadCode.PAUSE || status == UploadCode.PREPARED
				|| status == UploadCode.STARTUPLOAD || status == UploadCode.PROGRESS;
	}
	/**未上传的状态：不属于上传中的任何状态*/
	public static boolean isUnUpload(LocalVideo video) {
		// Exact negation of isUploading, so every status falls in exactly one of the two groups,
		// and any int not declared in UploadCode counts as not uploaded.
		int status = video.getVideo_status();
		return status != UploadCode.PAUSE && status != UploadCode.PREPARED
				&& status != UploadCode.STARTUPLOAD && status != UploadCode.PROGRESS;
	}

	public static boolean isUserHaveUploadVideo(int userId){
		// Loads every stored row and filters them here; the loop stops at the first row owned by
		// userId that is in an uploading state, and an empty table gives false.
		List<LocalVideo> localVideoList = LocalVideo.listAll(LocalVideo.class);
		boolean isHaveUploadVideo = false;
		for (LocalVideo localVideo : localVideoList){
			if (localVideo.getUploadUserId() == userId && isUploading(localVideo)){
				//当前用户还有上传中的任务
				isHaveUploadVideo = true;
				break;
			}
		}
		return isHaveUploadVideo;
	}
	@Override
	public String toString() {
		// getId() is the row id assigned by Sugar ORM and is null for an instance not yet saved.
		return "LocalVideo{" +
				"id=" + getId() +
				"'video_id='" + video_id + '\'' +
				", video_name='" + video_name + '\'' +
				", video_path='" + video_path + '\'' +
				", video_icon_url='" + video_icon_url + '\'' +
				", video_create_time=" + video_create_time +
				", video_duration=" + video_duration +
				", video_size=" + video_size +
				", uploadProgress=" + uploadProgress +
				", video_status=" + video_status +
				", videoNewName='" + videoNewName + '\'' +
				", videoTitle='" + videoTitle + '\'' +
				", videoDesc='" + videoDesc + '\'' +
				", videoShareUrl='" + videoShareUrl + '\'' +
				", ownerId=" + ownerId +
				", cid='" + cid + '\'' +
				", tag='" + tag + '\'' +
				", tagName='" + tagName + '\'' +
				", video_source=" + video_source +
				", qiniuToken='" + qiniuToken + '\'' +
				", uploadTime=" + uploadTime + '\'' +
				", uploadUserId=" + uploadUserId +
				'}';
	}
}
