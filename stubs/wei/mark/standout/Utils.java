package wei.mark.standout;

/**
 * Replacement for the StandOut floating-window library (not served): its flag test.
 */
public final class Utils {

    /** Whether every bit of flag is set in flags. */
    public static boolean isSet(int flags, int flag) {
        return (flags & flag) == flag;
    }

    private Utils() {
    }
}
