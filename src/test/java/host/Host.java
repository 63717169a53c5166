package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import device.ScreenCaptureDevice;
import server.BackendServer;

/**
 * The host's part that Robolectric leaves out, done the way the system would: services started,
 * created, bound and stopped; activities that others start opened in one task (results handed
 * back); the screen-capture consent answered with the device stand-in; the clock kept in step with
 * real time; the process's exit caught. It also reads the screen (every window's texts, a PNG) and
 * gives input (click, long click, touch, keys, typing) as a user would.
 */
public final class Host {

    /** Thrown in place of System.exit: the app ended its process. */
    public static final class ExitException extends SecurityException {
        ExitException(int status) {
            super("process exited with " + status);
        }
    }

    private static Host sHost;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** An activity started for a result, and the activity waiting for it with its request. */
    private final Map<Activity, Object[]> resultTo = new HashMap<>();
    private final Map<ComponentName, ServiceRecord> services = new LinkedHashMap<>();
    /** Intents the system handed to other apps: ACTION_VIEW, home, ... */
    public final List<Intent> external = new ArrayList<>();
    /** What ended the app's process from one of its threads, if anything did. */
    public volatile Throwable crashed;
    /** The answer the consent dialog gives. */
    public boolean grantCapture = true;
    public boolean exited;
    /** The last result an activity handed back to the one that started it. */
    public int lastResultCode;
    public Intent lastResultData;
    private boolean atHome;
    private int startId;

    private static final class ServiceRecord {
        ComponentName component;
        android.app.Service service;
        boolean started;
        final Map<ServiceConnection, IBinder> connections = new LinkedHashMap<>();
        IBinder binder;
    }

    public static Host get() {
        if (sHost == null || sHost.app != RuntimeEnvironment.getApplication()) {
            sHost = new Host();
        }
        return sHost;
    }

    private Host() {
        // The app's clock reads real time, and the host moves it on with real time (see run).
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // A device leaves MEDIA_PROJECTION_REQUIRES_CALLBACK off for targetSdk 33; Robolectric turns
        // it on whatever the target.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(),
                Collections.singleton(269849258L)));
        // An exception no thread catches ends the app's process, as on a device.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crashed = e;
            e.printStackTrace();
        });
        final Thread appMain = Thread.currentThread();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (Thread.currentThread() == appMain) {
                    exited = true;
                    throw new ExitException(status);
                }
            }
        });
        // The device's storage as the app's StatFs sees it: the real disk's numbers.
        File sdcard = android.os.Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(sdcard, (int) (sdcard.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (sdcard.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (sdcard.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        try {
            BackendServer.start();
        } catch (java.io.IOException e) {
            System.out.println("[host] backend server not started: " + e);
        }
        updateTasks();
    }

    // ------------------------------------------------------------------ programs and activities

    /** Starts a program's launcher activity, as tapping its icon would. */
    public static <T extends Activity> T launch(Class<T> cls) {
        Host host = get();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.open(intent, null, -1);
        host.settle();
        return cls.cast(host.top());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (cls.isInstance(stack.get(i).get())) {
                return (T) stack.get(i).get();
            }
        }
        return null;
    }

    private void open(Intent intent, Activity requester, int requestCode) {
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (isCaptureConsent(intent)) {
            answerConsent(intent, requester);
            return;
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            if (intent.hasCategory(Intent.CATEGORY_HOME)) {
                goHome();
            }
            external.add(intent);
            System.out.println("[host] handed to another app: " + intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.get().getClass() == cls
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            if (atHome) {
                atHome = false;
                below.restart().resume();
            }
            below.newIntent(intent);
            updateTasks();
            return;
        }
        if (below != null && !atHome) {
            below.pause();
        }
        atHome = false;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
        stack.add(controller);
        if (requester != null && requestCode >= 0) {
            resultTo.put(controller.get(), new Object[] {requester, intent});
        }
        updateTasks();
    }

    private void goHome() {
        if (!atHome && !stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        atHome = true;
        updateTasks();
    }

    /** Brings the app's task back from the launcher, as the recent-apps key would. */
    public void resumeApp() {
        if (atHome && !stack.isEmpty()) {
            atHome = false;
            stack.get(stack.size() - 1).restart().resume();
            updateTasks();
        }
        settle();
    }

    private void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing() || activity.isDestroyed()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            controller.pause().stop().destroy();
            Object[] waiting = resultTo.remove(activity);
            ShadowActivity finished = shadowOf(activity);
            if (wasTop && !atHome && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
            if (waiting != null && !((Activity) waiting[0]).isDestroyed()) {
                lastResultCode = finished.getResultCode();
                lastResultData = finished.getResultIntent();
                shadowOf((Activity) waiting[0]).receiveResult((Intent) waiting[1], lastResultCode, lastResultData);
            }
            updateTasks();
        }
    }

    private void updateTasks() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        Activity top = top();
        task.topActivity = atHome || top == null
                ? new ComponentName("com.android.launcher", "com.android.launcher.Launcher")
                : top.getComponentName();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With no activity open the app sees no task of its own, as from Android 5 on.
        shadowOf(am).setTasks(top == null ? Collections.<ActivityManager.RunningTaskInfo>emptyList()
                : Collections.singletonList(task));
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                process.importance = atHome || top == null
                        ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
    }

    private static boolean isCaptureConsent(Intent intent) {
        ComponentName c = intent.getComponent();
        return c != null && c.getClassName().contains("MediaProjectionPermissionActivity");
    }

    private void answerConsent(Intent request, Activity requester) {
        System.out.println("[host] screen capture consent: " + (grantCapture ? "allowed" : "refused"));
        if (requester == null) {
            return;
        }
        if (grantCapture) {
            Intent data = new Intent();
            data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new ScreenCaptureDevice().asBinder());
            shadowOf(requester).receiveResult(request, Activity.RESULT_OK, data);
        } else {
            shadowOf(requester).receiveResult(request, Activity.RESULT_CANCELED, null);
        }
    }

    // ------------------------------------------------------------------ services

    ComponentName startService(final Intent intent) {
        final ComponentName component = intent.getComponent();
        main.post(() -> {
            ServiceRecord record = service(component, true);
            record.started = true;
            record.service.onStartCommand(intent, 0, ++startId);
        });
        return component;
    }

    boolean stopService(Intent intent) {
        final ComponentName component = intent.getComponent();
        boolean running = services.containsKey(component);
        main.post(() -> {
            ServiceRecord record = services.get(component);
            if (record != null) {
                record.started = false;
                destroyIfUnused(record);
            }
        });
        return running;
    }

    boolean bindService(final Intent intent, final ServiceConnection connection, final int flags) {
        final ComponentName component = intent.getComponent();
        main.post(() -> {
            ServiceRecord record = service(component, (flags & Context.BIND_AUTO_CREATE) != 0);
            if (record == null) {
                return;
            }
            if (record.binder == null) {
                record.binder = record.service.onBind(intent);
            }
            record.connections.put(connection, record.binder);
            connection.onServiceConnected(component, record.binder);
        });
        return true;
    }

    void unbindService(final ServiceConnection connection) {
        main.post(() -> {
            for (ServiceRecord record : new ArrayList<>(services.values())) {
                if (record.connections.remove(connection) != null && record.connections.isEmpty()) {
                    record.service.onUnbind(new Intent().setComponent(record.component));
                    record.binder = null;
                    destroyIfUnused(record);
                }
            }
        });
    }

    private ServiceRecord service(ComponentName component, boolean create) {
        ServiceRecord record = services.get(component);
        if (record == null && create) {
            record = new ServiceRecord();
            record.component = component;
            try {
                Class<? extends android.app.Service> cls =
                        Class.forName(component.getClassName()).asSubclass(android.app.Service.class);
                record.service = Robolectric.buildService(cls, new Intent().setComponent(component))
                        .create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(component, record);
        }
        return record;
    }

    private void destroyIfUnused(ServiceRecord record) {
        if (!record.started && record.connections.isEmpty()) {
            services.remove(record.component);
            record.service.onDestroy();
        }
    }

    /** The running instance of a service, or null. */
    public <T extends android.app.Service> T service(Class<T> cls) {
        ServiceRecord record = services.get(new ComponentName(app, cls));
        return record == null ? null : cls.cast(record.service);
    }

    // ------------------------------------------------------------------ time

    /** Lets the app run for the given real time, its clock and loopers moving with it. */
    public void run(long millis) {
        long end = Instant.now().toEpochMilli() + millis;
        do {
            step();
            long left = end - Instant.now().toEpochMilli();
            if (left > 0) {
                sleep(Math.min(left, 20));
            }
        } while (Instant.now().toEpochMilli() < end && !exited);
        step();
    }

    /** Runs what is due now, then what the app asked of the system meanwhile, until quiet. */
    public void settle() {
        run(0);
    }

    private void step() {
        for (int round = 0; round < 50 && !exited; round++) {
            long lag = Instant.now().toEpochMilli() - SystemClock.uptimeMillis();
            if (lag > 0) {
                SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + lag);
            }
            shadowOf(Looper.getMainLooper()).idle();
            HostDisplays.frame(SystemClock.uptimeMillis());
            boolean acted = false;
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                shadowOf(app).getNextStartedActivity();
                // The host answers right after each turn, so the one asking is the activity on top.
                open(next.intent, next.requestCode >= 0 ? top() : null, next.requestCode);
                acted = true;
            }
            int before = stack.size();
            closeFinished();
            acted |= before != stack.size();
            if (!acted && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
        }
    }

    /** Runs the app until the condition holds, for at most the given real time; false if it never did. */
    public boolean await(Callable<Boolean> condition, long millis) throws Exception {
        long end = Instant.now().toEpochMilli() + millis;
        while (!condition.call()) {
            if (Instant.now().toEpochMilli() > end) {
                return false;
            }
            run(50);
        }
        return true;
    }

    /** Whether some window shows text matching the pattern (a toast counts once). */
    public static Callable<Boolean> showing(final String regex) {
        return () -> java.util.regex.Pattern.compile(regex).matcher(screen()).find();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------------------------------------------ windows and input

    /** Every window on screen, bottom first: activities, dialogs, pop-ups, floating windows. */
    public static List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(Host.class.getClassLoader(), "android.view.WindowManagerGlobal"),
                "getInstance");
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        // An activity that is not in front has its window hidden, as the window manager does.
        List<IBinder> hidden = new ArrayList<>();
        Host host = sHost;
        if (host != null) {
            for (ActivityController<? extends Activity> controller : host.stack) {
                if (host.atHome || controller.get() != host.top()) {
                    hidden.add(controller.get().getWindow().getAttributes().token);
                }
            }
        }
        List<View> shown = new ArrayList<>();
        for (View view : views) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            IBinder token = lp instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) lp).token : null;
            if (view.getVisibility() == View.VISIBLE && view.isAttachedToWindow() && !hidden.contains(token)) {
                shown.add(view);
            }
        }
        return shown;
    }

    private static int sToastsShown;

    /** The visible texts of every window, one line a window, and the toasts shown since last asked. */
    public static String screen() {
        StringBuilder sb = new StringBuilder();
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = Math.min(sToastsShown, toasts.size()); i < toasts.size(); i++) {
            sb.append("[Toast] ").append(toastText(toasts.get(i))).append('\n');
        }
        sToastsShown = toasts.size();
        for (View window : windows()) {
            List<String> texts = new ArrayList<>();
            texts(window, texts);
            sb.append('[').append(window.getClass().getSimpleName()).append("] ")
                    .append(String.join(" | ", texts)).append('\n');
        }
        return sb.toString();
    }

    /** The text of a toast: its own, or its view's. */
    public static String toastText(android.widget.Toast toast) {
        CharSequence text = ReflectionHelpers.getField(shadowOf(toast), "text");
        if (text == null && toast.getView() != null) {
            List<String> texts = new ArrayList<>();
            texts(toast.getView(), texts);
            text = String.join(" ", texts);
        }
        return String.valueOf(text);
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.webkit.WebView) {
            out.add("<web " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl() + ">");
        }
        String image = imageName(view);
        if (image != null) {
            out.add("[" + image + "]");
        } else if (view instanceof Checkable && view instanceof TextView && ((TextView) view).length() == 0) {
            out.add(((Checkable) view).isChecked() ? "[x]" : "[ ]");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                String s = text.toString();
                if (view instanceof Checkable) {
                    s = (((Checkable) view).isChecked() ? "(x) " : "( ) ") + s;
                }
                if (!view.isEnabled()) {
                    s = s + " [off]";
                }
                out.add(s);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The topmost visible view showing this text or picture (drawable name), or with this id (a
     * number, or "#name"), searched from the top window.
     */
    public static View find(Object textOrId) {
        if (textOrId instanceof String && ((String) textOrId).startsWith("#")) {
            Application app = RuntimeEnvironment.getApplication();
            textOrId = app.getResources().getIdentifier(((String) textOrId).substring(1), "id", app.getPackageName());
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), textOrId);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("nothing on screen shows " + textOrId + "\n" + screen());
    }

    /**
     * The drawable resource that a view without text shows (its image, else its background), so
     * that a picture can be named by its picture; null when it shows none, or only a colour.
     */
    static String imageName(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            return null;
        }
        android.graphics.drawable.Drawable d = view instanceof android.widget.ImageView
                ? ((android.widget.ImageView) view).getDrawable() : null;
        if (d == null) {
            d = view.getBackground();
        }
        if (d == null) {
            return null;
        }
        d = d.getCurrent();
        int id = shadowOf(d).getCreatedFromResId();
        android.content.res.Resources res = view.getResources();
        return id > 0 && "drawable".equals(res.getResourceTypeName(id))
                && view.getContext().getPackageName().equals(res.getResourcePackageName(id))
                ? res.getResourceEntryName(id) : null;
    }

    private static View find(View view, Object textOrId) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (textOrId instanceof Integer ? view.getId() == (Integer) textOrId
                : view instanceof TextView && textOrId.equals(((TextView) view).getText().toString())
                || textOrId.equals(imageName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs a user's action; the app ending its process there ends the run, as on a device. */
    private void act(Runnable action) {
        try {
            action.run();
            settle();
        } catch (ExitException e) {
            exited = true;
        }
    }

    /** Taps the view (or the one showing this text or id) as a finger would. */
    public void click(final Object viewTextOrId) {
        act(() -> {
            tap(viewTextOrId instanceof View ? (View) viewTextOrId : find(viewTextOrId));
        });
    }

    /** The nearest view from this one up that takes clicks; a list takes the taps of its rows. */
    private static void tap(View view) {
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** Presses and holds: a list row is held through its list, anything else through its long click. */
    public void longClick(Object textOrId) {
        View view = find(textOrId);
        AdapterView<?> list = listOf(view);
        if (list != null) {
            View row = rowOf(view, list);
            int position = list.getPositionForView(row);
            list.getOnItemLongClickListener().onItemLongClick(list, row, position,
                    list.getItemIdAtPosition(position));
        } else {
            view.performLongClick();
        }
        settle();
    }

    private static AdapterView<?> listOf(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof AdapterView) {
                return (AdapterView<?>) p;
            }
        }
        return null;
    }

    private static View rowOf(View view, AdapterView<?> list) {
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Picks the item at this position of a drop-down list (Spinner). */
    public void select(final Object textOrId, final int position) {
        act(() -> {
            ((android.widget.AdapterView<?>) find(textOrId)).setSelection(position);
        });
    }

    /** Types into an edit field found by its id, text or hint. */
    public void type(Object idOrHint, String text) {
        View view;
        try {
            view = find(idOrHint);
        } catch (AssertionError e) {
            view = findHint(idOrHint.toString());
        }
        ((EditText) view).setText(text);
        settle();
    }

    private static View findHint(String hint) {
        for (View window : windows()) {
            View found = findHint(window, hint);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no field with hint " + hint);
    }

    private static View findHint(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A finger on the screen: down at the first point, moved through the others, lifted at the
     * last; the window under it gets the events in its own coordinates, their raw ones the screen's.
     */
    public void touch(final View window, final int... xy) {
        act(() -> {
            int[] at = position(window, screenWidth(), screenHeight());
            long down = SystemClock.uptimeMillis();
            for (int i = 0; i < xy.length; i += 2) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN
                        : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0);
                event.offsetLocation(-at[0], -at[1]);
                window.dispatchTouchEvent(event);
                event.recycle();
                settle();
            }
        });
    }

    /** Where the view is on the screen: its left top corner. */
    public static int[] onScreen(View view) {
        int[] at = position(view.getRootView(), screenWidth(), screenHeight());
        int[] in = new int[2];
        view.getLocationInWindow(in);
        return new int[] {at[0] + in[0], at[1] + in[1]};
    }

    /** A finger down on the view's middle, moved by (dx, dy) in steps, lifted. (0, 0) is a tap. */
    public void drag(Object viewTextOrId, int dx, int dy) {
        View view = viewTextOrId instanceof View ? (View) viewTextOrId : find(viewTextOrId);
        int[] at = onScreen(view);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        if (dx == 0 && dy == 0) {
            touch(view.getRootView(), x, y, x, y);
        } else {
            touch(view.getRootView(), x, y, x + dx / 4, y + dy / 4, x + dx / 2, y + dy / 2, x + dx, y + dy, x + dx, y + dy);
        }
    }

    /** Turns the device: the top activity is recreated, as the system does on rotation. */
    public void rotate() {
        act(() -> {
            stack.get(stack.size() - 1).recreate();
        });
    }

    /** The back key, pressed on the window that has it: a dialog above the activity, or the activity. */
    public void back() {
        act(() -> {
            pressBack();
        });
    }

    private void pressBack() {
        List<View> windows = windows();
        View window = windows.isEmpty() ? null : windows.get(windows.size() - 1);
        Activity top = top();
        if (window != null && (top == null || window != top.getWindow().getDecorView())) {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top != null) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    static int screenWidth() {
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    static int screenHeight() {
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
    }

    /** Draws every window where the system would put it. */
    static void drawScreen(Canvas canvas) {
        int width = screenWidth();
        int height = screenHeight();
        canvas.drawColor(Color.DKGRAY);
        for (View window : windows()) {
            if (window.getWidth() == 0) {
                window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            }
            int[] at = position(window, width, height);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
    }

    /** Saves a picture of the screen under target/screens. */
    public static File screenshot(String name) {
        Bitmap bitmap = Bitmap.createBitmap(screenWidth(), screenHeight(), Bitmap.Config.ARGB_8888);
        drawScreen(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    private static int[] position(View window, int width, int height) {
        ViewGroup.LayoutParams lp = window.getLayoutParams();
        if (!(lp instanceof WindowManager.LayoutParams)) {
            return new int[] {0, 0};
        }
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) lp;
        int w = window.getWidth();
        int h = window.getHeight();
        int x;
        int y;
        int horizontal = p.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = p.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
            x = p.x;
        } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
            x = width - w - p.x;
        } else {
            x = (width - w) / 2 + p.x;
        }
        if (vertical == Gravity.TOP) {
            y = p.y;
        } else if (vertical == Gravity.BOTTOM) {
            y = height - h - p.y;
        } else {
            y = (height - h) / 2 + p.y;
        }
        return new int[] {Math.max(0, Math.min(x, width - w)), Math.max(0, Math.min(y, height - h))};
    }
}
