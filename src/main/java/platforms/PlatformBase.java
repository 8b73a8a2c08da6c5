/*
 * Base class for platform integrations, built around a Handler that receives Messages and acts on
 * them. A login success stores the PlatformLoginData from msg.obj in platformUtil and then calls
 * checkVerified. A login failure shows a toast with the MsgObj's message and code, and an exit
 * request calls platformUtil.realExitGame. login, checkVerified, moreGame and initSdk are empty
 * here, and mainActivity and platformUtil must be assigned before any message arrives.
 */
package platforms;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import main.MainActivity;

import utils.EgretExternalInterface;

public class PlatformBase {

    public MainActivity mainActivity;
    public EgretExternalInterface egretExternalInterface;
    public PlatformUtil platformUtil;

    protected static final int PLATFORM_LOGIN_SUCCESS = 1;
    protected static final int PLATFORM_LOGIN_FAIL = 2;
    // 退出游戏
    protected static final int PLATFORM_EXIT_GAME = 3;
    // 登录验证
    protected static final int PLATFORM_CHECK_VERIFIED = 4;

    public void login () {

    }

    /**
     * Posts a message instead of calling realExitGame directly, so the exit runs on the thread the
     * handler is bound to.
     */
    public void exitGame() {
        Message msg = new Message();
        msg.what = PLATFORM_EXIT_GAME;
        myHandler.sendMessage(msg);
    }

    public void checkVerified() {

    }

    public void moreGame() {

    }

    public static void initSdk(Application app) {

    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * object, so that thread must have a Looper.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLATFORM_LOGIN_SUCCESS:
                    platformUtil.loginData = (PlatformLoginData) msg.obj;
                    checkVerified();
                    break;
                case PLATFORM_LOGIN_FAIL:
                    MsgObj msgObj = (MsgObj)msg.obj;
                    Toast.makeText(mainActivity, "msg: " + msgObj.msg + " code: " + msgObj.code, Toast.LENGTH_LONG).show();
                    // 登录失败
                    break;
                case PLATFORM_EXIT_GAME:
                    platformUtil.realExitGame();
                    break;
                // PLATFORM_CHECK_VERIFIED and any other value end here and have no effect.
                default:
                    break;
            }
        }
    };

}
