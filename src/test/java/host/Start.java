package host;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The start launcher (README, "Start"): {@code -Dprogram=P1|P2|P3} starts that program's launcher
 * activity under Robolectric with the stand-ins, then {@code -Dsteps} drives it as a user would,
 * steps split by ";": click:TEXT, long:TEXT, tap:TEXT (a finger's touch), drag:TEXT=DX,DY,
 * type:HINT=TEXT, select:#spinner=POSITION, back, wait:MS, resume (back from the home screen), refuse (the capture consent
 * says no). A picture without text is named by its drawable, e.g. click:ds_rectool_start, and any
 * view by its id as #name. {@code -Dlog=TAG} also prints the app's log lines under that tag. After the start and each step it prints every
 * window's texts and writes target/screens/NAME.png.
 */
public class Start extends HostTest {

    private static final String[][] PROGRAMS = {
            {"P1", "com.ixsatro.rectools.ui.RecActivity"},
            {"P2", "ui.MainActivity"},
            {"P3", "com.example.luyoutest.MainActivity"},
    };

    @Test
    public void start() throws Exception {
        String program = System.getProperty("program", "P1");
        String name = null;
        for (String[] p : PROGRAMS) {
            if (p[0].equals(program)) {
                name = p[1];
            }
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println(program + ": " + name + " is not in the build yet (README, excluded files)");
            return;
        }
        Host.launch(cls);
        Host host = Host.get();
        show(program, 0, "start");
        String steps = System.getProperty("steps", "");
        int n = 0;
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            switch (verb) {
                case "click": host.click(arg); break;
                case "long": host.longClick(arg); break;
                case "tap": host.drag(arg, 0, 0); break;
                case "drag": {
                    String[] d = arg.substring(arg.indexOf('=') + 1).split(",");
                    host.drag(arg.substring(0, arg.indexOf('=')), Integer.parseInt(d[0]), Integer.parseInt(d[1]));
                    break;
                }
                case "type": host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                case "select": host.select(arg.substring(0, arg.indexOf('=')), Integer.parseInt(arg.substring(arg.indexOf('=') + 1))); break;
                case "back": host.back(); break;
                case "rotate": host.rotate(); break;
                case "wait": host.run(Long.parseLong(arg)); break;
                case "resume": host.resumeApp(); break;
                case "refuse": host.grantCapture = false; break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            host.run(300);
            show(program, ++n, step);
            if (host.exited) {
                System.out.println("[host] the app ended its process");
                break;
            }
        }
    }

    private static int sLogged;

    private static void show(String program, int n, String step) {
        StringBuilder logs = new StringBuilder();
        String tag = System.getProperty("log");
        if (tag != null) {
            List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
            for (int i = sLogged; i < items.size(); i++) {
                logs.append("[log ").append(tag).append("] ").append(items.get(i).msg).append('\n');
            }
            sLogged = items.size();
        }
        System.out.println("==== " + program + " #" + n + " after " + step + ":\n" + logs + Host.screen()
                + "---- " + Host.screenshot(program + "-" + n));
    }
}
