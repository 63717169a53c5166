/*
 * Stores and reads a few app flags through the putBoolean, getBoolean and putInt, getInt helpers
 * inherited from PreferencesUtils. Each flag has one private key constant shared by its setter and
 * getter, so a value written by a setter is what the matching getter reads back. Defaults are set
 * here for some getters and left to the inherited helper for others.
 */
package com.common;

import android.content.Context;

public class GPreferencesUtils extends PreferencesUtils {

	private final static String IS_USED_50_NEW_PLAN = "is_used_50_new_plan";

	private final static String IS_SUPPORT_HD_RECORD = "is_support_hd_record";

	private final static String IS_FIRST_SHOW_REC_LAYER = "is_first_show_rec_layer";
	private final static String IS_SHOW_AUDIONEED = "is_show_audioneed";

	private final static String IS_START_REC_NO_MORE_REMIND = "is_start_rec_no_more_remind";
	private final static String IS_START_LIVE_NO_MORE_REMIND = "is_start_live_no_more_remind";


	public static void setUsedNewPlan(Context context, boolean isUsedNewPlan) {
		putBoolean(context, IS_USED_50_NEW_PLAN, isUsedNewPlan);
	}

	public static boolean isUsedNewPlan(Context context) {
		// Returns true when nothing has been stored yet, so the flag reads as set until
		// setUsedNewPlan(context, false) is called.
		return getBoolean(context, IS_USED_50_NEW_PLAN, true);
	}

	public static void setSupportHdRecord(Context context, int isSupportHdRecord) {
		putInt(context, IS_SUPPORT_HD_RECORD, isSupportHdRecord);
	}

	public static int isSupportHdRecord(Context context) {
		// Returns -1 when nothing has been stored, which callers can tell apart from any other
		// value written by setSupportHdRecord.
		return getInt(context, IS_SUPPORT_HD_RECORD, -1);
	}

	public static void setFirstShowRecLayer(Context context, boolean isFirstShowRecLayer) {
		putBoolean(context, IS_FIRST_SHOW_REC_LAYER, isFirstShowRecLayer);
	}

	public static boolean isFirstShowRecLayer(Context context) {
		// The two-argument getBoolean is used here, so the unset default comes from
		// PreferencesUtils, not from this class.
		return getBoolean(context, IS_FIRST_SHOW_REC_LAYER);
	}

	public static boolean isShowAudioNeedDialog(Context context) {
		// Returns true when unset, so the dialog counts as enabled until
		// setShowAudioNeedDialog(context, false) is stored.
		return getBoolean(context, IS_SHOW_AUDIONEED, true);
	}

	public static void setShowAudioNeedDialog(Context context, boolean is) {
		putBoolean(context, IS_SHOW_AUDIONEED, is);
	}

	public static void setIsStartRecNoMoreRemind(Context context, boolean is) {
		putBoolean(context, IS_START_REC_NO_MORE_REMIND, is);
	}

	public static boolean isStartRecNoMoreRemind(Context context) {
		return getBoolean(context, IS_START_REC_NO_MORE_REMIND);
	}

	public static void setIsStartLiveNoMoreRemind(Context context, boolean is) {
		putBoolean(context, IS_START_LIVE_NO_MORE_REMIND, is);
	}

	public static boolean isStartLiveNoMoreRemind(Context context) {
		return getBoolean(context, IS_START_LIVE_NO_MORE_REMIND);
	}

}
