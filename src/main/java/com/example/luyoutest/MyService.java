/*
 * Posts one low-importance notification and enters the foreground each time it is started, and
 * leaves the foreground when destroyed; it offers no binding.
 */
package com.example.luyoutest;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the test screen's process in the foreground, under a notification, while the screen runs:
 * MainActivity starts it in onCreate and stops it in onDestroy.
 */
public class MyService extends Service {
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // From API 26 a notification must name a channel; creating a channel id that already
        // exists only updates it, so each start may create it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("luyoutest", getString(R.string.luyou_test),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "luyoutest");
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.luyou_test)).build());
        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // True also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }
}
