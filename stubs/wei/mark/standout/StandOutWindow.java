package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.List;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Replacement for the StandOut floating-window library (not served), written from what its callers
 * use. A service of this class owns floating windows, each with an id: show adds the window to the
 * WindowManager (creating it through createAndAttachView the first time), hide takes it off the
 * screen and posts the hidden notification that shows it again, close discards it. Touches drag the
 * window (onTouchHandleMove) or resize it (onTouchHandleResize). While a window is shown the service
 * runs in the foreground under its persistent notification, id getClass().hashCode() - 1.
 */
public abstract class StandOutWindow extends Service {
    public static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    public static final String ACTION_HIDE = "wei.mark.standout.HIDE";
    public static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
    private static final String CHANNEL = "standout";

    protected WindowManager mWindowManager;
    protected NotificationManager mNotificationManager;
    private final SparseArray<Window> mWindows = new SparseArray<>();
    private int mResizeX, mResizeY;

    // ------------------------------------------------------------------ what a window service gives

    public abstract String getAppName();

    public abstract int getAppIcon();

    /** Puts the window's content into frame. */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    /** StandOutFlags for the window; none by default. */
    public int getFlags(int id) {
        return 0;
    }

    public String getPersistentNotificationMessage(int id) {
        return "";
    }

    /** What tapping the persistent notification starts; null for nothing. */
    public Intent getPersistentNotificationIntent(int id) {
        return null;
    }

    public int getHiddenIcon() {
        return getAppIcon();
    }

    public String getHiddenNotificationTitle(int id) {
        return getAppName();
    }

    public String getHiddenNotificationMessage(int id) {
        return "";
    }

    /** What tapping the hidden notification starts; null for nothing. */
    public Intent getHiddenNotificationIntent(int id) {
        return null;
    }

    /** The animation a window leaves with when hidden; null for none. */
    public Animation getHideAnimation(int id) {
        return null;
    }

    /** The items of the window's drop-down menu; null for none. */
    public List<DropDownListItem> getDropDownItems(int id) {
        return null;
    }

    /** The window's drop-down menu; null for none. */
    public PopupWindow getDropDown(int id) {
        return null;
    }

    /** Return true to keep the window on screen. */
    public boolean onHide(int id, Window window) {
        return false;
    }

    /** Return true when the touch on the body was used. */
    public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
        return false;
    }

    /** Called for each event of a drag, after the window has moved. */
    public void onMove(int id, Window window, View view, MotionEvent event) {
    }

    /** Data that another window sent to this one. */
    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls,
            int fromId) {
    }

    // ------------------------------------------------------------------ the service

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, getAppName(), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            int id = intent.getIntExtra("id", 0);
            switch (intent.getAction()) {
                case ACTION_SHOW:
                    show(id);
                    break;
                case ACTION_HIDE:
                    hide(id);
                    break;
                case ACTION_CLOSE_ALL:
                    closeAll();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    // ------------------------------------------------------------------ starting it from elsewhere

    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return intent(context, cls, ACTION_SHOW, id);
    }

    public static Intent getHideIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return intent(context, cls, ACTION_HIDE, id);
    }

    private static Intent intent(Context context, Class<? extends StandOutWindow> cls, String action, int id) {
        // The data keeps the intents of different windows apart in their PendingIntents.
        return new Intent(context, cls).setAction(action).putExtra("id", id)
                .setData(Uri.parse("standout://" + cls.getName() + "/" + id));
    }

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(getShowIntent(context, cls, id));
    }

    public static void hide(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(getHideIntent(context, cls, id));
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    /** Stops the service; its windows go with it. */
    public static void distory(Context context, Class<? extends StandOutWindow> cls) {
        context.stopService(new Intent(context, cls));
    }

    // ------------------------------------------------------------------ windows

    public final Window getWindow(int id) {
        return mWindows.get(id);
    }

    /** Puts the window on screen, creating it the first time; a shown window comes to the front. */
    public final synchronized void show(int id) {
        Window window = mWindows.get(id);
        if (window == null) {
            window = new Window(this, id);
            StandOutLayoutParams params = getParams(id, window);
            if (Utils.isSet(window.flags, StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE)) {
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            place(window, params);
            window.setLayoutParams(params);
            mWindows.put(id, window);
        } else if (window.visibility == Window.VISIBILITY_VISIBLE) {
            bringToFront(id);
            return;
        }
        mWindowManager.addView(window, window.getLayoutParams());
        window.visibility = Window.VISIBILITY_VISIBLE;
        mNotificationManager.cancel(getClass().hashCode() + id);
        startForeground(getClass().hashCode() - 1, getPersistentNotification(id, true));
    }

    /** Where a position of Integer.MIN_VALUE asks for the middle of the screen. */
    private void place(Window window, StandOutLayoutParams params) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        window.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        if (params.x == Integer.MIN_VALUE) {
            params.x = (dm.widthPixels - window.getMeasuredWidth()) / 2;
        }
        if (params.y == Integer.MIN_VALUE) {
            params.y = (dm.heightPixels - window.getMeasuredHeight()) / 2;
        }
    }

    /** Takes the window off the screen, unless onHide keeps it; its hidden notification shows it again. */
    public final synchronized void hide(int id) {
        final Window window = mWindows.get(id);
        if (window == null || window.visibility != Window.VISIBILITY_VISIBLE || onHide(id, window)) {
            return;
        }
        window.visibility = Window.VISIBILITY_GONE;
        Animation animation = getHideAnimation(id);
        if (animation != null) {
            window.getChildAt(0).startAnimation(animation);
        }
        mWindowManager.removeView(window);
        Notification hidden = getHiddenNotification(id);
        if (hidden != null) {
            mNotificationManager.notify(getClass().hashCode() + id, hidden);
        }
        leaveForegroundIfNothingShown();
    }

    /** Takes the window off the screen for good. */
    public final synchronized void close(int id) {
        Window window = mWindows.get(id);
        if (window == null) {
            return;
        }
        mWindows.remove(id);
        if (window.visibility == Window.VISIBILITY_VISIBLE) {
            mWindowManager.removeView(window);
        }
        window.visibility = Window.VISIBILITY_GONE;
        mNotificationManager.cancel(getClass().hashCode() + id);
        leaveForegroundIfNothingShown();
    }

    public final synchronized void closeAll() {
        while (mWindows.size() > 0) {
            close(mWindows.keyAt(0));
        }
    }

    public final void bringToFront(int id) {
        Window window = mWindows.get(id);
        if (window != null && window.visibility == Window.VISIBILITY_VISIBLE) {
            mWindowManager.removeView(window);
            mWindowManager.addView(window, window.getLayoutParams());
        }
    }

    public final void updateViewLayout(int id, StandOutLayoutParams params) {
        Window window = mWindows.get(id);
        if (window != null) {
            window.setLayoutParams(params);
            if (window.visibility == Window.VISIBILITY_VISIBLE) {
                mWindowManager.updateViewLayout(window, params);
            }
        }
    }

    private void leaveForegroundIfNothingShown() {
        for (int i = 0; i < mWindows.size(); i++) {
            if (mWindows.valueAt(i).visibility == Window.VISIBILITY_VISIBLE) {
                return;
            }
        }
        stopForeground(true);
    }

    // ------------------------------------------------------------------ touches

    /**
     * Drags the window: a gesture becomes a move once it passes the params' threshold, and then
     * follows the finger. touchInfo keeps the gesture in raw screen coordinates. Always consumes.
     */
    public boolean onTouchHandleMove(int id, Window window, View view, MotionEvent event) {
        StandOutLayoutParams params = window.getLayoutParams();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                window.touchInfo.firstX = window.touchInfo.lastX = x;
                window.touchInfo.firstY = window.touchInfo.lastY = y;
                window.touchInfo.moving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = x - window.touchInfo.lastX;
                int dy = y - window.touchInfo.lastY;
                window.touchInfo.lastX = x;
                window.touchInfo.lastY = y;
                if (window.touchInfo.moving
                        || Math.abs(x - window.touchInfo.firstX) >= params.threshold
                        || Math.abs(y - window.touchInfo.firstY) >= params.threshold) {
                    window.touchInfo.moving = true;
                    window.edit().setPosition(params.x + dx, params.y + dy).commit();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                window.touchInfo.moving = false;
                break;
        }
        onMove(id, window, view, event);
        return true;
    }

    /** Resizes the window by the finger's travel, within the params' minimum and maximum sizes. */
    public boolean onTouchHandleResize(int id, Window window, View view, MotionEvent event) {
        StandOutLayoutParams params = window.getLayoutParams();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int width = (params.width >= 0 ? params.width : window.getWidth()) + x - mResizeX;
            int height = (params.height >= 0 ? params.height : window.getHeight()) + y - mResizeY;
            params.width = Math.max(params.minWidth, Math.min(width, params.maxWidth));
            params.height = Math.max(params.minHeight, Math.min(height, params.maxHeight));
            updateViewLayout(id, params);
        }
        mResizeX = x;
        mResizeY = y;
        return true;
    }

    // ------------------------------------------------------------------ notifications

    /** The notification a service with shown windows runs under; its ticker set when isShow. */
    public Notification getPersistentNotification(int id, boolean isShow) {
        String message = getPersistentNotificationMessage(id);
        return notification(getAppIcon(), getAppName(), message, getPersistentNotificationIntent(id),
                isShow ? getAppName() + ": " + message : null);
    }

    /** The notification a hidden window leaves, or null when it has no intent to show it again. */
    public Notification getHiddenNotification(int id) {
        Intent intent = getHiddenNotificationIntent(id);
        return intent == null ? null : notification(getHiddenIcon(), getHiddenNotificationTitle(id),
                getHiddenNotificationMessage(id), intent, null);
    }

    @SuppressWarnings("deprecation")
    private Notification notification(int icon, String title, String text, Intent intent, String ticker) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setTicker(ticker);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    // ------------------------------------------------------------------ types

    /** A window's place and size; x and y are from the top left, Integer.MIN_VALUE for the middle. */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {
        /** How far a finger travels before a touch becomes a drag, in pixels. */
        public int threshold;
        public int minWidth, minHeight, maxWidth, maxHeight;

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL | FLAG_LAYOUT_NO_LIMITS, android.graphics.PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            x = xpos;
            y = ypos;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            threshold = (int) (10 * dm.density);
            maxWidth = dm.widthPixels;
            maxHeight = dm.heightPixels;
        }
    }

    /** An entry of a window's drop-down menu: its icon, its text and what choosing it runs. */
    public class DropDownListItem {
        public int icon;
        public String description;
        public Runnable action;

        public DropDownListItem(int icon, String description, Runnable action) {
            this.icon = icon;
            this.description = description;
            this.action = action;
        }
    }
}
