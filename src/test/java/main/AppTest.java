/*
 * Base for the Robolectric app tests. It runs a local HTTP game server on localhost port 8765 for
 * the whole class, starts MainActivity the way the app starts, and records every call the app
 * makes to the game. Tests either use create and grant in that order, or use start alone. They
 * then use call to act as the game and sent to read what the app answered. Main-looper work runs
 * only when idle or advance drives it, and runUntil polls for work done on other threads.
 */
package main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.egreter.wkjw.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import start.Start;

/** Runs MainActivity as the start does, against a local game server at the URLs of config.json. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Shared by all tests of a class; started once in serve and stopped in stop.
     */
    static HttpServer server;
    static final String VERSION = "{\"gVersion\": 3}";
    /**
     * volatile because the server's thread reads it while the tests set it. null makes
     * /version.json answer 404.
     */
    static volatile String versionBody;
    /**
     * Each request as its method, URI and body. A thread-safe list, because the server thread
     * appends to it.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * Every app-to-game call as "name value", appended by the gameSide hook set in create.
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @BeforeClass
    public static void serve() throws Exception {
        // A backlog of 0 lets the system pick its default.
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] request = exchange.getRequestBody().readAllBytes();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(request));
            File file = new File("stubs/server", path);
            // /version.json serves versionBody, /echo sends back the method, query and body as
            // text, and any other path serves a file under stubs/server. Missing content gives a
            // null body.
            byte[] body = path.equals("/version.json") ? (versionBody == null ? null : versionBody.getBytes())
                    : path.equals("/echo") ? (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + new String(request)).getBytes()
                    : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            // compressed where the client asks for it, as web servers do
            if (body != null && String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
                // The whole body is compressed in memory, and Content-Encoding tells the client to
                // unzip it. An absent Accept-Encoding header reads as "null" and skips this step.
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(body);
                }
                body = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // A length of -1 means no body is sent, which is the 404 case; otherwise the exact
            // byte count is given.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body == null ? new byte[0] : body);
            }
        });
        server.start();
    }

    @Before
    public void reset() {
        // Each test starts with the version file served and an empty request log.
        versionBody = VERSION;
        requests.clear();
    }

    /** Ends the preloading screen, whose ticking thread would otherwise run on into the next test. */
    @After
    public void endPreloading() {
        // Acts only while the preloading screen is still up. Marking the game inited and going to
        // the game view removes it.
        if (activity != null && activity.findViewById(R.id.widget0) != null) {
            activity.gameInited = true;
            activity.goToGameView();
            runUntil(() -> activity.findViewById(R.id.widget0) == null);
        }
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /** Creates the activity; the permissions are asked for, not yet granted. */
    protected MainActivity create() {
        // Records each call the app sends to the game as "name value", for sent to search.
        EgretNativeAndroid.gameSide = (name, value) -> calls.add(name + " " + value);
        // Cleared so that waiting for a running engine sees only the one this activity starts.
        EgretNativeAndroid.running = null;
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        return activity;
    }

    /** The user grants the permissions asked for; the activity is shown. */
    protected void grant() {
        // Fails if the activity never asked for permissions.
        assertTrue(Start.grantAsked(activity) != null);
        controller.start().resume().visible();
    }

    /** Starts the app in native mode up to the game, whose gameInited takes the preloading screen away. */
    protected MainActivity start() {
        create();
        grant();
        // Waits for the game view, sends gameInited as the game would, then waits for the
        // preloading screen to go away.
        runUntil(() -> activity.gameView != null);
        call("gameInited", "");
        runUntil(() -> activity.findViewById(R.id.widget0) == null);
        return activity;
    }

    protected void runUntil(BooleanSupplier condition) {
        // Up to 500 rounds of running main-looper work and sleeping 20 ms, about 10 seconds in
        // all; then the condition must hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long ms) {
        // Moves the main looper's clock forward and runs the delayed tasks that fall due, such as
        // an ad's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The game calls the app through the engine. */
    protected void call(String name, String value) {
        // callFromGame must report the name as handled; the name becomes the assertion message.
        assertTrue(name, EgretNativeAndroid.running.callFromGame(name, value));
        idle();
    }

    /** The values of the app's calls of that name to the game, in order. */
    protected List<String> sent(String name) {
        List<String> values = new ArrayList<>();
        for (String call : calls) {
            // The trailing space keeps a name from matching longer names that start with it. For
            // example, "http_request {..}" yields "{..}".
            if (call.startsWith(name + " ")) {
                values.add(call.substring(name.length() + 1));
            }
        }
        return values;
    }
}
