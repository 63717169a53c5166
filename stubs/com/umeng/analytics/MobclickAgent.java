package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's agent: the app reports each screen's resume and pause;
 * there is no analytics service here to send them to.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
