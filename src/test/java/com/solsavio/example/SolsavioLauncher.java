package com.solsavio.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.solsavio.SolsavioServer;

/**
 * Starts the Solsavio server stand-in on loopback, points the example game at it (the setting
 * solsavio.server) and launches the example Activity with the example Application under
 * Robolectric, printing what the screen shows: the texts and clickable views of the front window
 * (the top dialog, else the Activity) and new toasts. Not part of the normal test run.
 * Stand-in settings: solsavio.platform (state.php's login answer, default "1" = own platform),
 * solsavio.account=NAME:PASSWORD (an account the stand-in starts with).
 * <p>
 * A small script drives it, system property solsavio.script, steps separated by ';':
 * click:TEXT or click:@id_name, type:FIELD=VALUE (FIELD = the field's hint, @id_name or #n for the
 * n-th field), wait:SECONDS. The screen is printed after the start and after each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class, qualifiers = "land")
public class SolsavioLauncher {

    private static SolsavioServer server;
    private Toast lastToast;

    @BeforeClass
    public static void startServer() throws Exception {
        SolsavioServer.Data data = new SolsavioServer.Data();
        // state.php's login answer: "1" own platform, other text third platform, "-1" not ready
        data.loginPlatform = System.getProperty("solsavio.platform", "1");
        String account = System.getProperty("solsavio.account", "");
        if (account.contains(":")) {
            data.account(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }
        server = new SolsavioServer(data);
        server.start();
        System.setProperty("solsavio.server", server.url());
        System.out.println("Solsavio server stand-in at " + server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launch() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        waitSeconds(2);
        print("start");
        for (String step : System.getProperty("solsavio.script", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("click:")) {
                View v = find(front(), arg, false, new int[1]);
                while (v != null && !v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                if (v == null) {
                    System.out.println("!! nothing to click: " + arg);
                } else {
                    v.performClick();
                }
            } else if (step.startsWith("type:") && arg.contains("=")) {
                View v = find(front(), arg.substring(0, arg.indexOf('=')), true, new int[1]);
                if (v == null) {
                    System.out.println("!! no field: " + arg);
                } else {
                    ((EditText) v).setText(arg.substring(arg.indexOf('=') + 1));
                }
            } else if (step.startsWith("wait:")) {
                waitSeconds(Double.parseDouble(arg));
            } else {
                System.out.println("!! unknown step: " + step);
            }
            waitSeconds(0.5);
            print(step);
        }
    }

    /** Lets the SDK's threads, the stand-in and the main looper run for this long. */
    private static void waitSeconds(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** The last visible window: the top dialog or pop-up, else the Activity. */
    private static View front() {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).getVisibility() == View.VISIBLE) {
                return roots.get(i);
            }
        }
        return null;
    }

    private static View find(View v, String key, boolean field, int[] fields) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof EditText) {
            fields[0]++;
        }
        if (!field || v instanceof EditText) {
            String hint = v instanceof TextView && ((TextView) v).getHint() != null ? ((TextView) v).getHint().toString() : "";
            String text = v instanceof TextView && !field ? ((TextView) v).getText().toString().trim() : null;
            if (key.equals("@" + idName(v)) || key.equals(text) || (field && (key.equals(hint) || key.equals("#" + fields[0])))) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), key, field, fields);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print(String after) {
        View front = front();
        WindowManager.LayoutParams lp = front == null ? null : (WindowManager.LayoutParams) front.getLayoutParams();
        System.out.println("===== screen after " + after + ": " + (lp == null ? "no window"
                : (lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "" : "dialog/pop-up over ") + lp.getTitle()) + " =====");
        List<String> lines = new ArrayList<>();
        describe(front, lines);
        for (String line : lines) {
            System.out.println("  " + line);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void describe(View v, List<String> lines) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v).isEmpty() ? "" : " @" + idName(v);
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            lines.add("[field] hint=\"" + (e.getHint() == null ? "" : e.getHint()) + "\" text=\"" + e.getText() + "\"" + id);
        } else if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            lines.add((v.isClickable() ? "[click] \"" : "\"") + ((TextView) v).getText().toString().trim().replace("\n", " | ") + "\"" + id);
        } else if (v.isClickable()) {
            lines.add("[click] " + v.getClass().getSimpleName() + id);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), lines);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
