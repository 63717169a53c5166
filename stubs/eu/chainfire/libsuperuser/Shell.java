package eu.chainfire.libsuperuser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Replacement for libsuperuser (not served): the root check. It blocks while su runs, so call it
 * off the main thread.
 */
public class Shell {

    public static class SU {

        /** Whether su can be started and gives a root shell (id answers uid=0). */
        public static boolean available() {
            try {
                Process process = Runtime.getRuntime().exec("su");
                try (OutputStream in = process.getOutputStream();
                     BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    in.write("id\nexit\n".getBytes("UTF-8"));
                    in.flush();
                    String line = out.readLine();
                    if (Debug.getDebug()) {
                        Log.d("libsuperuser", "[SU+] id: " + line);
                    }
                    return line != null && line.contains("uid=0");
                } finally {
                    process.destroy();
                }
            } catch (IOException e) {
                return false;
            }
        }
    }
}
