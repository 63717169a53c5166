package wei.mark.standout.constants;

/**
 * Replacement for the StandOut floating-window library (not served): the window flags its callers
 * name. A window's flags come from StandOutWindow.getFlags.
 */
public final class StandOutFlags {
    /** Touches on the window's body that no child takes drag the window. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1;
    /** The window is kept inside the screen when it is moved or resized. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 1;
    /** The window never takes input focus. */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 2;
    /** No focus indicator is drawn; windows here draw none anyway. */
    public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = 1 << 3;
    /** A touch brings the window above the others. */
    public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TOUCH = 1 << 4;

    private StandOutFlags() {
    }
}
