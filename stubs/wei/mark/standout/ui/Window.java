package wei.mark.standout.ui;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;
import wei.mark.standout.constants.StandOutFlags;

/**
 * Replacement for the StandOut floating-window library (not served): one floating window, the view
 * that StandOutWindow adds to the WindowManager. Its body holds what createAndAttachView put there;
 * touches that no child takes go to the service's body and move handlers.
 */
@SuppressLint("ViewConstructor")
public class Window extends FrameLayout {
    public static final int VISIBILITY_GONE = 0;
    public static final int VISIBILITY_VISIBLE = 1;

    /** The window's id within its service. */
    public final int id;
    /** VISIBILITY_VISIBLE while added to the screen, VISIBILITY_GONE while hidden. */
    public int visibility = VISIBILITY_GONE;
    /** StandOutFlags bits, from getFlags. */
    public int flags;
    /** The gesture in progress, in raw screen coordinates. */
    public final TouchInfo touchInfo = new TouchInfo();

    private final StandOutWindow mService;

    public static class TouchInfo {
        public int firstX, firstY, lastX, lastY;
        public boolean moving;
    }

    public Window(StandOutWindow service, int id) {
        super(service);
        mService = service;
        this.id = id;
        flags = service.getFlags(id);
        service.createAndAttachView(id, this);
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getLayoutParams() {
        return (StandOutWindow.StandOutLayoutParams) super.getLayoutParams();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && Utils.isSet(flags, StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TOUCH)) {
            mService.bringToFront(id);
        }
        boolean handled = mService.onTouchBody(id, this, this, event);
        if (Utils.isSet(flags, StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
            handled = mService.onTouchHandleMove(id, this, this, event);
        }
        return handled;
    }

    public Editor edit() {
        return new Editor();
    }

    /** Changes to the window's place, written to the screen by commit. */
    public class Editor {
        private final StandOutWindow.StandOutLayoutParams mParams = getLayoutParams();

        public Editor setPosition(int x, int y) {
            mParams.x = x;
            mParams.y = y;
            return this;
        }

        public void commit() {
            if (Utils.isSet(flags, StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE)) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                mParams.x = Math.max(0, Math.min(mParams.x, dm.widthPixels - getWidth()));
                mParams.y = Math.max(0, Math.min(mParams.y, dm.heightPixels - getHeight()));
            }
            mService.updateViewLayout(id, mParams);
        }
    }
}
