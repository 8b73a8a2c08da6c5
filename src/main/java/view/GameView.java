/*
 * Base game view whose methods do nothing: initView and createWebViewAndGotoUrl report false until
 * a subclass overrides them, and resume, pause and exitGame are empty hooks.
 * PlatformUtil.realExitGame calls exitGame before it finishes the activity.
 */
package view;

import main.MainActivity;

/**
 * 小游戏视图基类
 */
public class GameView {

    protected MainActivity mainActivity;

    public GameView(MainActivity activity) {
        this.mainActivity = activity;
    }

    /**
     * 初始化view，成功返回true
     */
    public boolean initView() {
        return false;
    }

    /**
     * 创建webview，并跳转指定url；不需要webview的视图返回false
     */
    public boolean createWebViewAndGotoUrl(String url) {
        return false;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void exitGame() {
    }
}
