/*
 * Runs the example game under Robolectric in landscape against a local SolsavioServer and prints
 * what a user would see after each step. startServer builds the server's data from system
 * properties. launch then marks the packages in -Dinstalled as installed, starts ExampleActivity
 * and runs each -Dsteps entry through run. After every action, step lets the app settle, prints
 * new server requests and the latest toast, brings up started activities and services, prints
 * notifications and then the front window through AppLauncher. served, toasts and top carry state
 * between steps: how much has already been printed and which started activity is in front.
 */
package com.solsavio.example;

import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.xy.mobile.sqhj1.AppLauncher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.solsavio.SolsavioServer;

/**
 * Starts the Solsavio server stand-in on loopback, points the example game at it (solsavio.server)
 * and launches the example Activity with the example Application under Robolectric, printing what
 * the front window shows (texts, "<hint: text>" fields, "[clickable]" views; see AppLauncher) after
 * the start and after each step of -Dsteps, the app launcher's syntax (';'-separated: TEXT |
 * click TEXT | type KEY=VALUE | wait N | back; VALUE @sms types the stand-in's last code).
 * Not part of the normal test run.
 * Options: -Dsolsavio.platform (state.php's login answer, default "1" = own platform),
 * -Dsolsavio.account=NAME:PASSWORD (an account the stand-in starts with), -Dsolsavio.samples=true
 * (a notice, a message, two gifts, a game, a newer version, the bind-phone gift rule on), -Dsettle=MS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class, qualifiers = "land")
public class SolsavioLauncher {

    private static SolsavioServer server;
    private ActivityController<ExampleActivity> game;
    private ActivityController<? extends android.app.Activity> top;
    private int served, toasts;

    @BeforeClass
    public static void startServer() throws Exception {
        SolsavioServer.Data data = new SolsavioServer.Data();
        data.loginPlatform = System.getProperty("solsavio.platform", "1");
        String account = System.getProperty("solsavio.account", "");
        // Splits at the first colon, so NAME cannot contain one but PASSWORD can: "a:b:c" gives
        // account a with password "b:c".
        if (account.contains(":")) {
            data.account(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }
        // Boolean.getBoolean reads the system property and is true only when it equals "true",
        // ignoring case.
        if (Boolean.getBoolean("solsavio.samples")) {
            data.message("开服公告", "新服今日开启").gift("新手礼包", 10, "2027-12-31", false)
                    .gift("绑定手机礼包", 10, "2027-12-31", true)
                    .game("2", "示例新游", "一款新游戏", "game2.apk", new byte[4096]);
            data.newestVersion = "9.9";
            data.bindPhoneGiftRule = 1;
            data.noticeTitle = "新服公告";
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 32,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            // Fills the 64×32 image one row at a time: i % 64 is the column and i / 64 the row, so
            // rows 0 to 15 get one colour and rows 16 to 31 the other.
            for (int i = 0; i < 64 * 32; i++) {
                image.setRGB(i % 64, i / 64, i / 64 < 16 ? 0x3366cc : 0xffcc33);
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            data.noticeImage = png.toByteArray();
        }
        server = new SolsavioServer(data).start();
        System.setProperty("solsavio.server", server.url());
        System.out.println("Solsavio server stand-in at " + server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launch() {
        // An empty -Dinstalled splits into one empty entry, which is skipped. Each name is
        // registered with the shadow package manager so that the SDK's checks for installed apps
        // find it.
        for (String pkg : System.getProperty("installed", "").split(",")) {
            if (!pkg.trim().isEmpty()) {
                android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
                info.packageName = pkg.trim();
                org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            }
        }
        // The start counts as a step too, so its output follows the same pattern as the others.
        step("start ExampleActivity", () -> game = Robolectric.buildActivity(ExampleActivity.class).setup());
        // Steps run in the order given, and the trimmed text serves as both the printed heading
        // and the command.
        for (String s : System.getProperty("steps", "").split(";")) {
            if (!s.trim().isEmpty()) {
                step(s.trim(), () -> run(s.trim()));
            }
        }
    }

    private void step(String name, Runnable action) {
        System.out.println("\n=== " + name);
        action.run();
        // -Dsettle sets the wait in milliseconds, 1500 by default.
        AppLauncher.settle(Long.getLong("settle", 1500));
        List<SolsavioServer.Request> requests = server.requests();
        // served is how many requests have already been printed, so only the requests from this
        // step appear.
        for (SolsavioServer.Request r : requests.subList(served, requests.size())) {
            System.out.println("[server] " + r.path + (r.doAction == null ? "" : " do=" + r.doAction));
        }
        served = requests.size();
        // Only the latest toast is printed: if a step shows two toasts, the earlier one is not
        // listed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        android.content.Intent next;
        // Drains every started-activity intent. Intents without a component are only printed,
        // while explicit ones are built, set up and become top, so a later one replaces an earlier
        // one.
        while ((next = org.robolectric.Shadows.shadowOf(game.get().getApplication()).getNextStartedActivity()) != null) {
            System.out.println(next.getComponent() == null ? "[intent " + next + "]"
                    : "[started " + next.getComponent().getShortClassName() + "]");
            if (next.getComponent() != null) {
                try {
                    top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(android.app.Activity.class), next).setup();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Each started service is created and given one start command, and the app settles again
        // so its work can show.
        while ((next = org.robolectric.Shadows.shadowOf(game.get().getApplication()).getNextStartedService()) != null) {
            System.out.println("[service " + next.getComponent().getShortClassName() + " started]");
            try {
                Robolectric.buildService(Class.forName(next.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), next).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            AppLauncher.settle(Long.getLong("settle", 1500));
        }
        // Each step prints all current notifications again, not just new ones. Those with a
        // contentView are inflated against the game activity and printed, and the rest are
        // skipped.
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf((android.app.NotificationManager)
                game.get().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (n.contentView != null) {
                System.out.println("[notification] " + AppLauncher.screen(n.contentView.apply(game.get(), null)).trim());
            }
        }
        // A finished top activity goes through pause, stop and destroy and is dropped, so the game
        // activity is the one shown again.
        if (top != null && top.get().isFinishing()) {
            System.out.println("[" + top.get().getClass().getSimpleName() + " finished]");
            top.pause().stop().destroy();
            top = null;
            AppLauncher.settle(Long.getLong("settle", 1500));
        }
        // Once the game itself finishes there is no screen left to print, so the step ends here.
        if (game.get().isFinishing()) {
            System.out.println("[the example game has finished]");
            return;
        }
        // If the front window is the decor view of the shown activity, only the activity is named.
        // Otherwise it is called a popup when its type is TYPE_APPLICATION_PANEL and a dialog for
        // any other type.
        View front = AppLauncher.front();
        String shown = "activity " + (top == null ? game : top).get().getClass().getSimpleName();
        System.out.println(front == (top == null ? game : top).get().getWindow().getDecorView() ? shown
                : shown + ", front window: " + (((WindowManager.LayoutParams) front.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL ? "popup" : "dialog"));
        System.out.print(AppLauncher.screen());
    }

    private void run(String step) {
        // Splits at the first run of whitespace into a verb and its argument: "type phone=123"
        // gives the verb type and the argument "phone=123".
        String[] w = step.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        if (w[0].equals("wait")) {
            // Takes seconds, and fractions are allowed: "wait 2.5" settles for 2500 ms.
            AppLauncher.settle((long) (Double.parseDouble(arg) * 1000));
        } else if (w[0].equals("back")) {
            // A back press is sent to the front window's view as a down event and then an up
            // event.
            View front = AppLauncher.front();
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (w[0].equals("type") && arg.contains("=")) {
            // The value is everything after the first '=', so it may contain '=' itself. The value
            // @sms is replaced by AppLauncher.sms applied to the server's last phone code.
            String value = arg.substring(arg.indexOf('=') + 1);
            value = value.equals("@sms") ? AppLauncher.sms(server.lastPhoneCode()) : value;
            if (!AppLauncher.type(arg.substring(0, arg.indexOf('=')), value)) {
                System.out.println("[no input field '" + arg.substring(0, arg.indexOf('=')) + "' on screen]");
            }
        } else if (!AppLauncher.click(w[0].equals("click") ? arg : step)) {
            System.out.println("[no view '" + (w[0].equals("click") ? arg : step) + "' on screen]");
        }
    }
}
