/*
 * Application class that keeps a static handle to itself, initializes the Sugar ORM database and
 * starts the SD-card folder observer for the life of the process, stopping it again in
 * onTerminate.
 */
package com.ixsatro.rectools;

import android.app.Application;

import com.ds.luyoutools.utils.LogUtils;
import com.orm.SugarContext;

public class GameShowApp extends Application {

	private boolean isRoot = false;
	private static GameShowApp thiz;

	@Override
	public void onCreate() {
		LogUtils.d("onCreate");
		thiz = this;
		super.onCreate();
		// Must come before watchingSdCardFile, because building the observer syncs LocalVideo rows
		// with the folder and so needs the database ready.
		SugarContext.init(this);
		watchingSdCardFile();

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		stopWatchingSdCardFile();
	}
	public boolean isRoot() {
		return isRoot;
	}

	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static GameShowApp getInstance() {
		return thiz;
	}

	/** 监听SD卡文件状态 */
	private void watchingSdCardFile() {
		SDCardFileObserver.getInstance(getApplicationContext())
				.startWatching();
	}

	/** 注销对SD卡文件监听 */
	private void stopWatchingSdCardFile() {
		SDCardFileObserver.getInstance(getApplicationContext())
				.stopWatching();

	}



}
