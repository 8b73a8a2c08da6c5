/*
 * Stand-in for the Egret native engine (not served, and the engine is not rebuilt). It renders
 * nothing: it keeps the URL that initialize got and the interfaces that the app sets, gives an
 * empty root layout, and passes each call of the app to the game side (the start command or a
 * test), which plays the game and calls the app back through callFromGame.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {

    /** The game's side: gets every callExternalInterface of the app. */
    public interface GameSide {
        void onCall(String functionName, String value);
    }

    public static GameSide gameSide;
    /** The engine that initialize() started last. */
    public static EgretNativeAndroid running;

    public final Config config = new Config();
    public String url;
    public boolean paused;
    public boolean exited;

    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        this.url = url;
        running = this;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String functionName, INativePlayer.INativeInterface callback) {
        interfaces.put(functionName, callback);
    }

    public void callExternalInterface(String functionName, String value) {
        if (gameSide != null) {
            gameSide.onCall(functionName, value);
        }
    }

    /** The game calls the app: false when the app set no interface of that name. */
    public boolean callFromGame(String functionName, String value) {
        INativePlayer.INativeInterface callback = interfaces.get(functionName);
        if (callback == null) {
            return false;
        }
        callback.callback(value);
        return true;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void exitGame() {
        exited = true;
        if (running == this) {
            running = null;
        }
    }

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }
}
