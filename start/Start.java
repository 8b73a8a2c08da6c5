/*
 * Plays MainActivity through as a scripted session and prints a trace instead of asserting. run
 * serves the files, prints each message to the game, launches, then replays the script line by
 * line with half a second of looper time after each line. report builds the trace by comparing the
 * counters and sets held in the fields with Robolectric's records of dialogs, toasts, log lines,
 * web views and started intents, printing only what is new. launch must come before play, since
 * play uses controller and activity, and !restart replaces both.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.egreter.wkjw.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import main.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import view.GameViewNative;
import view.web.WebViewJavaScript;

/**
 * The start: Robolectric is the host of MainActivity. It serves the stand-in game server
 * (stubs/server, or -Dserve=DIR, -Dserve=none for none) on localhost:8765, grants the permissions
 * that the app asks for, runs the app through the preloading screen and then plays the game:
 * each line of the calls file (-Dcalls=FILE, start/calls.txt by default) is "name TAB value",
 * delivered through the bridge that the app set up, or a user's action: !back, !ok, !cancel,
 * !pause, !resume, !tap TAG (a view's tag), !wait MS (the host's clock goes on), !restart (the app
 * is closed and launched again, its storage kept).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Index into the shown-dialog list of the next dialog to print. logsSeen works the same way
     * for the log list.
     */
    private int dialogsSeen;
    /**
     * Toast count at the last print. When several toasts arrive between reports, only the latest
     * is printed.
     */
    private int toastsSeen;
    private int logsSeen;
    /**
     * Overlay text last printed. Its empty start value means nothing prints until an overlay
     * appears.
     */
    private String screens = "";
    /**
     * Keys of view identity plus URL, so each web view prints once for each URL it loads.
     */
    private final Set<String> webViewsSeen = new HashSet<>();

    /**
     * Maps the request path onto dir. Any path that is not a regular file gets a 404 with "not
     * found", and a backlog of 0 takes the system default.
     */
    public static HttpServer serve(int port, final File dir) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
            // The length is known ahead, so the response goes out fixed-length, and closing the
            // body stream ends the exchange.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void run() throws Exception {
        String serveDir = System.getProperty("serve", "stubs/server");
        // serve=none starts no server, so server stays null and the finally block skips stop.
        HttpServer server = serveDir.equals("none") ? null : serve(8765, new File(serveDir));
        // Prints every message the engine sends to the game.
        EgretNativeAndroid.gameSide = (name, value) -> System.out.println("apk -> game  " + name + "\t" + value);
        try {
            launch();
            for (String line : Files.readAllLines(new File(System.getProperty("calls", "start/calls.txt")).toPath(), StandardCharsets.UTF_8)) {
                // Blank lines are skipped, and each command is followed by 500 ms of running.
                if (!line.isEmpty()) {
                    play(line);
                    run(500);
                }
            }
            System.out.println("activity finishing: " + activity.isFinishing());
        } finally {
            if (server != null) {
                // Stops at once, without waiting for open exchanges.
                server.stop(0);
            }
        }
    }

    /** The user grants the permissions that the activity asked for; gives them, or null for none asked. */
    public static String[] grantAsked(MainActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return null;
        }
        // The grant goes into the shadow application first, so later permission checks succeed,
        // and then the result is delivered with every entry granted.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Taken off the queue so that report does not print the permission request as a started
        // intent.
        shadowOf(activity).getNextStartedActivity(); // the permission request
        return request.requestedPermissions;
    }

    /** The host launches the app, the user grants what it asks for; it runs through the preloading screen. */
    private void launch() throws InterruptedException {
        // Only create runs here, so the permission result is delivered before start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        String[] asked = grantAsked(activity);
        if (asked != null) {
            System.out.println("permissions asked: " + Arrays.toString(asked));
        }
        controller.start().resume().visible();
        // until the preloading screen shows (after the version file, and a splash ad if any), then its 25 ticks
        for (int i = 0; i < 100 && activity.findViewById(R.id.widget0) == null; i++) {
            // At most 100 passes of 100 ms, about ten seconds, for the preloading screen to
            // appear.
            run(100);
        }
        // After the screen shows, three more seconds for its ticks.
        run(3000);
        System.out.println("game view: " + activity.gameView);
    }

    private void play(String line) throws InterruptedException {
        System.out.println("> " + line);
        // Commands split at the first space and game calls at the first tab. The limit of 2 keeps
        // any later spaces or tabs in the value.
        String[] parts = line.split(line.startsWith("!") ? " " : "\t", 2);
        // A line with no separator gets an empty value.
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "!restart":
                // The whole lifecycle is torn down before launch builds a new controller and
                // activity.
                controller.pause().stop().destroy();
                launch();
                break;
            case "!back":
                activity.onBackPressed();
                break;
            case "!ok":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "!cancel":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "!pause":
                controller.pause();
                // Prints false when no engine is running.
                System.out.println("engine paused: " + (EgretNativeAndroid.running != null && EgretNativeAndroid.running.paused));
                break;
            case "!resume":
                controller.resume();
                System.out.println("engine paused: " + (EgretNativeAndroid.running != null && EgretNativeAndroid.running.paused));
                break;
            case "!tap":
                // The tag is matched with equals, so the view's tag must be this String.
                View view = activity.getWindow().getDecorView().findViewWithTag(arg);
                System.out.println(view == null ? "no view tagged " + arg : "tapped " + arg + ": " + view.performClick());
                break;
            case "!wait":
                // Moves only the fake clock, without the real sleep that run adds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                break;
            default:
                System.out.println("game -> apk  " + parts[0] + "\t" + arg);
                if (activity.gameView instanceof GameViewNative) {
                    // callFromGame returns false when the engine has no interface by that name.
                    if (EgretNativeAndroid.running == null || !EgretNativeAndroid.running.callFromGame(parts[0], arg)) {
                        System.out.println("no interface " + parts[0]);
                    }
                } else {
                    // In web mode the game's web view is child 0 of the root layout.
                    View webView = activity.rootLayout.getChildAt(0);
                    android.webkit.WebView systemWebView = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) webView).getView();
                    ((WebViewJavaScript) shadowOf(systemWebView).getJavascriptInterface("androidJsObj")).call(parts[0], arg);
                }
        }
    }

    /** Runs the main looper for ms, in real time as the app's worker threads run, and prints what the user sees. */
    private void run(long ms) throws InterruptedException {
        // The deadline is in real time. Each pass gives the looper 20 ms of fake time and sleeps
        // 20 ms so the worker threads make progress, and the do-while makes at least one pass even
        // for 0.
        long end = System.nanoTime() + ms * 1000000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            report();
            Thread.sleep(20);
        } while (System.nanoTime() < end);
    }

    private void report() {
        // Names the overlays now present over the game and prints them only when that set changes.
        String screens = (activity.splashView != null ? "splash ad screen" : "") + (activity.findViewById(R.id.widget0) != null ? " preloading screen" : "");
        if (!screens.equals(this.screens)) {
            // The assignment inside the print records what was printed.
            System.out.println("screens over the game: [" + (this.screens = screens).trim() + "]");
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // dialogsSeen persists across reports, so each dialog is printed once.
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            System.out.println("dialog: " + shadowOf(dialogs.get(dialogsSeen)).getTitle());
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem log = logs.get(logsSeen);
            // Log lines sent to the page are relabelled like engine messages, and WeChat SDK lines
            // get a prefix of their own.
            if (log.msg.startsWith("apk -> js")) {
                System.out.println(log.msg.replace("apk -> js ", "apk -> game  "));
            } else if (log.tag.startsWith("MicroMsg.SDK")) {
                System.out.println("WeChat SDK: " + log.msg);
            }
        }
        for (int i = 0; activity.rootLayout != null && i < activity.rootLayout.getChildCount(); i++) {
            if (activity.rootLayout.getChildAt(i) instanceof com.tencent.smtt.sdk.WebView) {
                com.tencent.smtt.sdk.WebView webView = (com.tencent.smtt.sdk.WebView) activity.rootLayout.getChildAt(i);
                String url = shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl();
                // add returns false for a key already seen, so the same view prints again only
                // when its URL changes.
                if (webViewsSeen.add(webView + url)) {
                    System.out.println("web view " + i + " loads " + url + " " + shadowOf((android.webkit.WebView) webView.getView()).getLastAdditionalHttpHeaders());
                }
            }
        }
        Intent intent;
        // Drains every queued intent. For a chooser the wrapped intent's action and data are
        // printed too.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("intent: " + intent.getAction() + " " + intent.getDataString() + " " + intent.getType() + " " + intent.getComponent()
                    + (inner != null ? " of " + inner.getAction() + " " + inner.getDataString() : ""));
        }
    }
}
