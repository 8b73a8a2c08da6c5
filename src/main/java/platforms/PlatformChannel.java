/*
 * Signs the user in through ChannelSignIn with the configured channel id and turns the outcome
 * into a message on the shared handler. Success sends PLATFORM_LOGIN_SUCCESS with a
 * PlatformLoginData. Failure sends PLATFORM_LOGIN_FAIL with a MsgObj that holds the code and the
 * text.
 */
package platforms;

import android.os.Message;

import org.json.JSONObject;

import signin.ChannelSignIn;

import utils.Constants;

/**
 * 渠道平台：通过渠道登录服务登录
 */
public class PlatformChannel extends PlatformBase {

    @Override
    public void login() {
        ChannelSignIn.signIn(mainActivity, Constants.config.channelId, new ChannelSignIn.Callback() {
            @Override
            public void onSuccess(String account, String token, String nickname) {
                PlatformLoginData platformLoginData = new PlatformLoginData();
                try {
                    // JSONObject.put declares a checked JSONException. If one is thrown, the
                    // success message below is still sent, with loginData or userData left null
                    // where its put chain failed.
                    platformLoginData.loginData = new JSONObject().put("account", account).put("token", token)
                            .put("channelId", Constants.config.channelId);
                    platformLoginData.userData = new JSONObject().put("nickname", nickname);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Built new each time, because a sent Message belongs to the queue.
                Message msg = new Message();
                msg.what = PLATFORM_LOGIN_SUCCESS;
                msg.obj = platformLoginData;
                myHandler.sendMessage(msg);
            }

            @Override
            public void onFail(int code, String msg) {
                MsgObj msgObj = new MsgObj();
                msgObj.code = code;
                msgObj.msg = msg;
                Message message = new Message();
                message.what = PLATFORM_LOGIN_FAIL;
                message.obj = msgObj;
                myHandler.sendMessage(message);
            }
        });
    }
}
