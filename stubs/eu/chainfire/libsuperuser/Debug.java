package eu.chainfire.libsuperuser;

/**
 * Replacement for libsuperuser (not served): its debug switch, which lets Shell log what it runs.
 */
public class Debug {
    private static boolean sDebug;

    public static void setDebug(boolean enable) {
        sDebug = enable;
    }

    public static boolean getDebug() {
        return sDebug;
    }
}
