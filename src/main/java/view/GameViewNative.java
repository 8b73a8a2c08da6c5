/*
 * Runs the game inside the EgretNativeAndroid engine and makes the engine's root layout the
 * activity's content. initView builds a fresh engine, ending any previous one, and checks OpenGL
 * ES support. It then sets the engine's config, loads the game index URL and hands the engine to
 * the activity's external interface. resume, pause and exitGame only forward to that engine.
 */
package view;

import android.widget.FrameLayout;
import android.widget.Toast;

import main.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import utils.Constants;

/**
 * 小游戏-native模式
 */
public class GameViewNative extends GameView {

    /**
     * Null until initView runs, so resume, pause and exitGame must only be called after it.
     */
    private EgretNativeAndroid nativeAndroid;

    /**
     * 构造方法
     *
     * @param activity
     */
    public GameViewNative(MainActivity activity) {
        super(activity);
    }

    /**
     * 初始化view
     */
    @Override
    public boolean initView() {
        // Calling initView again ends the running game before the engine is replaced.
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }

        nativeAndroid = new EgretNativeAndroid(this.mainActivity);
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this.mainActivity, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return false;
        }

        /**
         * 以下为可配参数，一般不建议修改
         * */
        /**fps是否显示*/
        nativeAndroid.config.showFPS = false;
        /**fps输出时间间隔*/
        nativeAndroid.config.fpsLogTime = 30;
        /**是否关闭native渲染*/
        nativeAndroid.config.disableNativeRender = false;
        /**是否清理缓存*/
        nativeAndroid.config.clearCache = false;
        /**
         * 不使用缓存时间
         */
        nativeAndroid.config.loadingTimeout = 0;
        /**是否使用沉浸式模式*/
        nativeAndroid.config.immersiveMode = true;
        /**是否使用刘海屏*/
        nativeAndroid.config.useCutout = true;

        if (!nativeAndroid.initialize(Constants.getGameIndexUrl())) {
            Toast.makeText(this.mainActivity, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return false;
        }

        // Only reached after a successful initialize, so the external interface is never given an
        // engine that failed to load.
        this.mainActivity.egretExternalInterface.setEntity(nativeAndroid);
        this.mainActivity.setExternalInterfaces();

        FrameLayout rootLayout = nativeAndroid.getRootFrameLayout();
        this.mainActivity.setContentView(rootLayout);
        // The same layout is also stored on the activity for code that reads its rootLayout.
        this.mainActivity.rootLayout = rootLayout;
        return true;
    }

    /**
     * 恢复
     */
    @Override
    public void resume() {
        nativeAndroid.resume();
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        nativeAndroid.pause();
    }

    /**
     * 离开游戏
     */
    @Override
    public void exitGame() {
        nativeAndroid.exitGame();
    }

}
