/*
 * Creates the channel platform, gives it the activity, the engine interface and a back-reference
 * to this object, and forwards login and exit requests to it. realExitGame ends the game view, if
 * there is one, and then finishes the activity.
 */
package platforms;

import main.MainActivity;

import utils.EgretExternalInterface;

/**
 * 渠道平台工具：登录、退出
 */
public class PlatformUtil {

    public PlatformLoginData loginData;

    private MainActivity mainActivity;
    private PlatformBase platform;

    public PlatformUtil(MainActivity mainActivity, EgretExternalInterface egretExternalInterface) {
        this.mainActivity = mainActivity;
        // The platform is always PlatformChannel. Its fields are set right here, so they are ready
        // before login can be called.
        platform = new PlatformChannel();
        platform.mainActivity = mainActivity;
        platform.egretExternalInterface = egretExternalInterface;
        platform.platformUtil = this;
    }

    public void login() {
        platform.login();
    }

    public void exitGame() {
        platform.exitGame();
    }

    // 真正退出游戏
    public void realExitGame() {
        // gameView can still be null if exit comes before the game view exists.
        if (mainActivity.gameView != null) {
            mainActivity.gameView.exitGame();
        }
        mainActivity.finish();
    }
}
