// App launcher (the README's start command; surefire's normal run excludes **/*Launcher.java). Starts the XY server
// stand-in on loopback, points the app at it (soul.hosts), launches the manifest's launcher Activity under Robolectric
// (Application first) and prints what the front window shows after the start and after each step of -Dsteps
// (';'-separated: TEXT | click TEXT | type KEY=VALUE | wait N | back | offline | online; see README;
// VALUE @sms types the code the stand-in sent last).
// Options: -Doffline=true, -Dxy.config=JSON, -Dxy.settings=JSON, -Dxy.res=DIR (hot-update files), -Dsettle=MS.
package com.xy.mobile.sqhj1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import server.xy.XyAccountRoutes;
import server.xy.XyGameRoutes;
import server.xy.XyPayRoutes;
import server.xy.XyServer;
import server.xy.XyStartupRoutes;
import server.xy.XyUpdateRoutes;

/**
 * Drives the whole app as one Robolectric test. It keeps its own stack of activity controllers in
 * place of the system's back stack. After each step it replays the intents the app started, pops
 * finished activities and prints the front window. The static helpers below (front, screen, click,
 * type, settle, setOnline) only read Robolectric's global window list and shadows, so AppStartTest
 * calls them without a launcher instance.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Set once by startXyServer and shared with AppStartTest, which reads AppLauncher.startup
     * after calling startXyServer.
     */
    public static XyServer server;
    public static XyStartupRoutes startup;
    public static XyAccountRoutes accounts;

    /**
     * peek() is the top, foreground activity. start pushes onto it and update pops finished ones,
     * so only the top controller is ever resumed.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * A request waiting for an answer. While it is non-null, print shows the permission dialog in
     * place of the screen, and back and the two dialog button texts answer it.
     */
    private ShadowActivity.PermissionsRequest permission;
    /**
     * getLastRequestedPermission keeps returning the same request object after it is answered.
     * Comparing against this reference stops update from showing that request again.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * How many toasts have been printed, compared with ShadowToast.shownToastCount() so each print
     * reports only a newer toast.
     */
    private int toasts;
    /**
     * How many server.log entries have been printed; print shows only those after this index.
     */
    private int served;

    /** The XY server stand-in with every route class (one line each); the host map and Bugly's reports point at it. */
    public static XyServer startXyServer() throws Exception {
        // Route classes register themselves on the server they are given. That is why the
        // XyPayRoutes and XyGameRoutes instances are dropped.
        XyServer s = new XyServer();
        startup = new XyStartupRoutes(s);
        accounts = new XyAccountRoutes(s);
        new XyPayRoutes(s);
        XyUpdateRoutes update = new XyUpdateRoutes(s);
        // With -Dxy.apk set, the whole file is read into memory here before the server starts.
        if (System.getProperty("xy.apk") != null) {
            File apk = new File(System.getProperty("xy.apk"));
            update.serveApk(apk.getName(), java.nio.file.Files.readAllBytes(apk.toPath()), Integer.MAX_VALUE);
        }
        new XyGameRoutes(s, System.getProperty("xy.res") == null ? null : new File(System.getProperty("xy.res")));
        // The host map and the Bugly URL are taken after start(). soul.hosts is a JVM-wide
        // property, and it stays set after this returns until someone clears it (AppStartTest does
        // so in its AfterClass).
        s.start();
        System.setProperty("soul.hosts", s.hostMap("sdk-api.example", "update.example"));
        CrashReport.setServerUrl(s.url() + "/bugly");
        return s;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = startXyServer();
        // The two-argument getProperty returns the route's current value when the option is
        // absent, so the defaults survive unless -Dxy.config or -Dxy.settings is given.
        startup.config = System.getProperty("xy.config", startup.config);
        startup.settings = System.getProperty("xy.settings", startup.settings);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The only test in this class: it starts the launcher activity, then runs each -Dsteps entry
     * through step().
     */
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The trap turns an app's System.exit into an ExitCalled exception, which the catch below
        // reports. Without it, such a call would end the JVM mid-run.
        try {
            System.setSecurityManager(new ExitTrap());
        } catch (UnsupportedOperationException e) {
            System.out.println("[this JDK does not let the launcher trap System.exit (JDK 17 does)]");
        }
        try {
            // Going offline happens before the first activity is created, so its first
            // connectivity check already sees no network.
            if (Boolean.getBoolean("offline")) {
                setOnline(false);
            }
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            step("start " + intent.getComponent().getShortClassName(), () -> start(intent));
            // Blank pieces are skipped, so "a;;b" runs a and b. Once the stack is empty, all
            // remaining steps are skipped.
            for (String s : System.getProperty("steps", "").split(";")) {
                if (!s.trim().isEmpty() && !activities.isEmpty()) {
                    step(s.trim(), () -> run(s.trim()));
                }
            }
        } catch (ExitCalled e) {
            // ExitCalled comes up from app code through click or a lifecycle call and stops the
            // step loop. No further steps run.
            System.out.println("[the app called System.exit(" + e.status + "): the process ends here]");
        } finally {
            // Removed in all cases so later tests in the same JVM run without the trap.
            System.setSecurityManager(null);
        }
    }

    private void step(String name, Runnable action) {
        // The order matters. The action runs first, then settle gives posted tasks and network
        // threads time to start activities or finish. Then update replays those effects, and print
        // shows the result.
        System.out.println("\n=== " + name);
        action.run();
        settle(Long.getLong("settle", 1500));
        update();
        print();
    }

    private void run(String step) {
        // The step splits into a first word and the rest: "wait 2.5" gives w[0]="wait" and
        // arg="2.5".
        String[] w = step.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        if (w[0].equals("wait")) {
            // A fractional number of seconds is allowed: 2.5 gives settle(2500).
            settle((long) (Double.parseDouble(arg) * 1000));
        } else if (w[0].equals("back") && permission != null) {
            // Back while a permission request is showing denies it, like dismissing the system
            // dialog.
            answerPermission(false);
        } else if (w[0].equals("back")) {
            // The key goes to the front window's root, so a dialog or popup on top receives it
            // before the activity does.
            View front = front();
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (w[0].equals("offline") || w[0].equals("online")) {
            setOnline(w[0].equals("online"));
        } else if (w[0].equals("game")) {
            String[] m = arg.split("\\s+", 2);
            // The sent list only grows, so its size before the call marks where this call's
            // outgoing messages begin.
            EgretNativeAndroid egret = ((MainActivity) activities.getLast().get()).nativeAndroid;
            int from = egret.sent.size();
            System.out.println("[game -> app] " + m[0] + " " + (m.length > 1 ? m[1] : "") + ": "
                    + (egret.callFromGame(m[0], m.length > 1 ? m[1] : "") ? "handled" : "no such interface"));
            // The app's replies may be posted or sent from other threads, so they are collected
            // only after a settle.
            settle(Long.getLong("settle", 1500));
            for (String[] sent : egret.sent.subList(from, egret.sent.size())) {
                System.out.println("[app -> game] " + sent[0] + " " + sent[1]);
            }
        } else if (w[0].equals("type")) {
            int eq = arg.indexOf('=');
            // The text before the first '=' is the field key and the rest is the value. "type
            // code=@sms" types the last code the server issued, or an empty string if it issued
            // none.
            String value = arg.substring(eq + 1).equals("@sms") ? sms(accounts.lastCode()) : arg.substring(eq + 1);
            if (!type(arg.substring(0, eq), value)) {
                System.out.println("[no input field '" + arg.substring(0, eq) + "' on screen]");
            }
        } else {
            // A bare step is the same as "click" with the whole step as the text.
            String text = w[0].equals("click") ? arg : step;
            // The first of the two dialog texts grants the request; the second denies it.
            if (permission != null && (text.equals("允许") || text.equals("拒绝"))) {
                answerPermission(text.equals("允许"));
            } else if (!click(text)) {
                System.out.println("[no view '" + text + "' on screen]");
            }
        }
    }

    private void start(Intent intent) {
        try {
            // The component's class is loaded by name in this JVM and must be an Activity
            // subclass.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The covered activity is paused and stopped before the new one is set up, which
            // mirrors the order on a device.
            if (!activities.isEmpty()) {
                activities.peek().pause().stop();
            }
            // setup() drives the new activity through create, start and resume, so it is the
            // visible top when push returns.
            activities.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts what the app started, drops finished activities, notes a permission request. */
    private void update() {
        // Robolectric only records the intents the app starts, and this method replays them.
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Only components of this package are started. Other intents are printed, except
            // permission requests, which are shown from the shadow's request record instead.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("[started " + next.getComponent().getShortClassName() + "]");
                start(next);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                System.out.println("[intent " + next + "]");
            }
        }
        // The check repeats because the activity that is restarted below may itself be finishing
        // already.
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = activities.pop();
            System.out.println("[" + done.get().getClass().getSimpleName() + " finished]");
            // A finished activity is driven to destroy so its onDestroy code runs before the next
            // step.
            done.pause().stop().destroy();
            if (!activities.isEmpty()) {
                // The uncovered activity goes through restart and resume, as after a real back
                // navigation.
                activities.peek().restart().resume();
            }
        }
        if (!activities.isEmpty()) {
            // Only the top activity's request is checked. Any request object other than the one
            // last answered counts as new.
            ShadowActivity.PermissionsRequest last = shadowOf(activities.peek().get()).getLastRequestedPermission();
            permission = last != null && last != answered ? last : null;
        }
    }

    private void answerPermission(boolean grant) {
        Activity activity = activities.peek().get();
        // Every requested permission gets the same result; a mixed answer cannot be given.
        int[] results = new int[permission.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // On a grant the shadow application records the permissions as granted, so later
            // permission checks by the app pass.
            shadowOf(activity.getApplication()).grantPermissions(permission.requestedPermissions);
        }
        // The request is cleared before the callback. A new request made inside
        // onRequestPermissionsResult is then a different object, and the next update shows it.
        answered = permission;
        permission = null;
        activity.onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions, results);
    }

    private void print() {
        // The copy fixes the log contents for this print. served then advances by exactly the
        // entries shown.
        List<String> log = new ArrayList<>(server.log);
        List<String> paths = log.subList(served, log.size());
        if (!paths.isEmpty()) {
            System.out.println("[server] " + String.join(" ", paths));
        }
        served += paths.size();
        // Only the latest toast is printed, even if several were shown since the last print.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            String text = ShadowToast.getTextOfLatestToast();
            // A toast built with a custom view has no text, so its view tree is described instead.
            if (text == null && ShadowToast.getLatestToast().getView() != null) {
                StringBuilder sb = new StringBuilder();
                describe(ShadowToast.getLatestToast().getView(), 0, sb);
                text = sb.toString().trim();
            }
            System.out.println("[toast] " + text);
        }
        if (activities.isEmpty()) {
            System.out.println("[the app has no Activity left]");
            return;
        }
        if (permission != null) {
            System.out.println("system permission dialog (request " + permission.requestCode + "): "
                    + String.join(", ", permission.requestedPermissions) + "\n  [允许]  [拒绝]");
            return;
        }
        // The window kind is named only when a dialog or popup, not the activity's decor, is in
        // front.
        System.out.println("activity " + activities.peek().get().getClass().getSimpleName()
                + (front() == activities.peek().get().getWindow().getDecorView() ? "" : ", front window: "
                + windowKind(front())));
        System.out.print(screen());
        // System-type overlays are printed separately, each under its own header, at depth 2.
        for (View overlay : windows(true)) {
            StringBuilder sb = new StringBuilder();
            describe(overlay, 2, sb);
            System.out.print("  overlay window:\n" + sb);
        }
    }

    // ---- helpers (also for tests) ----

    /** What "@sms" types: the code the stand-in sent (printed), else "". */
    public static String sms(String code) {
        System.out.println(code == null ? "[the stand-in has sent no code]" : "[sms code " + code + "]");
        return code == null ? "" : code;
    }

    /**
     * The front window's root view: the top dialog or popup of the top Activity (the last added app window),
     * else that Activity's decor (overlays and windows of covered activities left out).
     */
    public static View front() {
        // First pass: top becomes the last activity window in added order. With roots [decorA,
        // decorB, dialogB], top is decorB.
        List<View> roots = windows(false);
        View top = null;
        for (View v : roots) {
            top = type(v) == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? v : top;
        }
        View best = top;
        // Second pass: best becomes the last other root owned by top, here dialogB. A dialog of
        // the covered activity A has owner decorA and is skipped. With no activity window at all,
        // the last root wins.
        for (View v : roots) {
            best = v != top && (top == null || owner(v, roots) == top) ? v : best;
        }
        return best;
    }

    /** The Activity window a root belongs to: the one of its token (a dialog's), or its anchor window's (a popup's). */
    private static View owner(View root, List<View> roots) {
        // A dialog's layout token equals its activity window's token. A popup's token is the
        // window token of the view it is anchored to, so the walk goes up through that window.
        Object token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
        for (View r : roots) {
            if (type(r) == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    && ((WindowManager.LayoutParams) r.getLayoutParams()).token == token) {
                return r;
            } else if (r != root && r.getWindowToken() == token) {
                // Recursion follows popup-on-popup chains until an activity window is reached.
                return owner(r, roots);
            }
        }
        // A root whose token matches no other root is its own owner.
        return root;
    }

    private static int type(View root) {
        return ((WindowManager.LayoutParams) root.getLayoutParams()).type;
    }

    private static String windowKind(View root) {
        // TYPE_APPLICATION is reported as a dialog and TYPE_APPLICATION_PANEL as a popup. Any
        // other type is shown as its number.
        return type(root) == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog"
                : type(root) == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL ? "popup" : "window type " + type(root);
    }

    /** Visible window roots in the order they were added: app windows, or system-type overlays (float ball...). */
    public static List<View> windows(boolean overlays) {
        List<View> list = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Roots without WindowManager.LayoutParams are left out. The flag selects either types
            // at or above FIRST_SYSTEM_WINDOW, or the types below it.
            if (v.getVisibility() == View.VISIBLE && v.getLayoutParams() instanceof WindowManager.LayoutParams
                    && overlays == (type(v) >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW)) {
                list.add(v);
            }
        }
        return list;
    }

    /** The texts, input fields ("<hint: text>") and clickable views ("[text]") of the front window, one a line. */
    public static String screen() {
        return screen(front());
    }

    public static String screen(View root) {
        StringBuilder sb = new StringBuilder();
        describe(root, 1, sb);
        return sb.toString();
    }

    private static void describe(View v, int depth, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = text(v);
        // An EditText prints as "<hint: text>". An enabled clickable view prints as "[text]", or
        // "[#id]" when it has no text. Other views print their text in quotes, or nothing when it
        // is empty.
        String line = v instanceof EditText ? "<" + hint(v) + ": " + text + ">"
                : v.isClickable() && v.isEnabled() ? "[" + (text.isEmpty() ? idName(v) : text) + "]"
                : text.isEmpty() ? null : "\"" + text + "\"";
        if (line != null) {
            sb.append("  ".repeat(depth)).append(line).append("  ").append(v.getClass().getSimpleName())
                    .append(v.getId() > 0 ? " " + idName(v) : "").append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            // Only printed views indent their children. A container with no text passes its depth
            // through, so its content is not pushed right.
            describe(((ViewGroup) v).getChildAt(i), line == null ? depth : depth + 1, sb);
        }
    }

    private static String text(View v) {
        return v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
    }

    private static String hint(View v) {
        return v instanceof TextView && ((TextView) v).getHint() != null ? ((TextView) v).getHint().toString() : "";
    }

    private static String idName(View v) {
        try {
            // Resource lookup throws for ids that are not resource entries, such as generated ids;
            // the number is shown then.
            return "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + v.getId();
        }
    }

    /** The first visible view of the tree (depth first) that matches. */
    public static View find(View v, Predicate<View> match) {
        // An invisible view hides its whole subtree from the search.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks (the clickable view holding) the view of the front window showing this text (else containing it) or
     * #idName; a disabled view is not clicked (said so). False: no such view.
     */
    public static boolean click(String text) {
        // An exact text or #id match wins over the contains match below. Otherwise "OK" could hit
        // a longer label that merely includes it.
        View v = find(front(), x -> text(x).equals(text) || (x.getId() > 0 && idName(x).equals(text)));
        if (v == null) {
            v = find(front(), x -> text(x).contains(text));
        }
        View target = v;
        // The walk goes up to the nearest clickable ancestor, so a text inside a clickable row
        // clicks the row. It stops below an AdapterView, because list rows take item clicks
        // instead.
        while (target != null && !target.isClickable() && target.getParent() instanceof View
                && !(target.getParent() instanceof android.widget.AdapterView)) {
            target = (View) target.getParent();
        }
        // A list row that is not clickable itself is clicked through the AdapterView, so the
        // list's item listener runs.
        if (v != null && !target.isClickable() && target.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
            // Idling the main looper runs what the click posted before the caller looks at the
            // screen.
            shadowOf(Looper.getMainLooper()).idle();
        } else if (v != null && !(target.isClickable() ? target : v).isEnabled()) {
            // A disabled view still counts as found, so the method returns true here.
            System.out.println("[view '" + text + "' is disabled: not clicked]");
        } else if (v != null) {
            (target.isClickable() ? target : v).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return v != null;
    }

    /** Types into the EditText of the front window whose hint or #idName is key. */
    public static boolean type(String key, String value) {
        // setText puts the value directly, with no key events, so only text watchers see the
        // change.
        View field = find(front(), x -> x instanceof EditText && (hint(x).equals(key) || (x.getId() > 0 && idName(x).equals(key))));
        if (field != null) {
            ((EditText) field).setText(value);
        }
        return field != null;
    }

    /** Lets ms pass in real time (for the app's network threads) and on the app's clock, running the main looper. */
    public static void settle(long ms) {
        // The loop runs at least once, so settle(0) still waits 50 ms. About 30 iterations make
        // 1500 ms.
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Each turn advances the looper's clock by the same 50 ms that passed in real time, so
            // app timers and network callbacks keep pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (System.currentTimeMillis() < end);
    }

    /** Switches the device's network state (what the app's connectivity check sees). */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is what the app sees as no connection; online means a
        // connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Thrown instead of ending the process when the app calls System.exit while ExitTrap is installed. */
    public static class ExitCalled extends SecurityException {
        /**
         * The exit status the app passed to System.exit.
         */
        public final int status;

        ExitCalled(int status) {
            // Being a SecurityException, it is thrown out of System.exit into the app's code and
            // up to the test.
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** Security manager that allows everything but System.exit (install it around app code that may exit). */
    public static class ExitTrap extends SecurityManager {
        /**
         * The empty overrides allow every other permission check, so only exit is blocked.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing here stops System.exit before the JVM begins to shut down.
            throw new ExitCalled(status);
        }
    }
}
