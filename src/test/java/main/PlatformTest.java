/*
 * Tests the sign-in handshake with the game and the back-key exit. game_create sends the game its
 * channel id and the APK info and signs in. on_get_apk_login_data gets an on_apk_login reply only
 * once a sign-in has succeeded. A failed sign-in shows a toast instead. The back key asks first:
 * cancelling changes nothing, while confirming tells the game at once and shuts down after a
 * delay.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import utils.Constants;

public class PlatformTest extends AppTest {

    @Test
    public void gameCreatedSetsChannelApkInfoAndSignsIn() throws Exception {
        start();
        call("on_get_apk_login_data", "");
        // Before game_create there has been no sign-in, so the request gets no reply at all rather
        // than an empty login.
        assertTrue(sent("on_apk_login").isEmpty());
        call("game_create", "");
        // sent gives every value sent under that name. "[3]" means exactly one call, carrying the
        // configured channel id 3.
        assertEquals("[3]", sent("set_channel_id").toString());
        JSONObject apkInfo = new JSONObject(sent("setApkInfo").get(0));
        // Version code 1, name 1.0, X5 version 0 and Robolectric's default en-US locale are what
        // this test build reports.
        assertEquals(1, apkInfo.getInt("curApkVersion"));
        assertEquals("1.0", apkInfo.getString("apkVersionName"));
        assertEquals(0, apkInfo.getInt("x5Version"));
        assertEquals("en-US", apkInfo.getString("langAndCountry"));
        call("on_get_apk_login_data", "");
        JSONObject login = new JSONObject(sent("on_apk_login").get(0));
        String account = login.getJSONObject("loginData").getString("account");
        // The account begins with the channel id 3 and an underscore.
        assertTrue(account.startsWith("3_"));
        assertTrue(login.getJSONObject("userData").has("nickname"));
        // the same account signs in again, with a new token
        call("game_create", "");
        call("on_get_apk_login_data", "");
        JSONObject again = new JSONObject(sent("on_apk_login").get(1));
        assertEquals(account, again.getJSONObject("loginData").getString("account"));
        // A second sign-in keeps the account but must issue a fresh token.
        assertFalse(login.getJSONObject("loginData").getString("token").equals(again.getJSONObject("loginData").getString("token")));
    }

    @Test
    public void failedSignInShowsItsMessageAndCode() {
        start();
        // Channel id 0 makes the sign-in fail. The toast joins the server's message and code as
        // "msg: ... code: ...".
        Constants.config.channelId = 0;
        call("game_create", "");
        assertEquals("msg: invalid channel id 0 code: 1001", ShadowToast.getTextOfLatestToast());
        call("on_get_apk_login_data", "");
        assertTrue(sent("on_apk_login").isEmpty());
    }

    @Test
    public void backKeyAsksThenLeaves() {
        start();
        // Held before the exit, so the test can check this instance's exited flag afterwards.
        EgretNativeAndroid engine = EgretNativeAndroid.running;
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出游戏吗？", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling does not tell the game anything.
        assertTrue(sent("on_app_exit").isEmpty());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, sent("on_app_exit").size());
        // The game is told at once, but the engine exit and finish wait for the fake clock.
        // Advancing it by 400 ms is enough to reach both.
        assertFalse(activity.isFinishing());
        advance(400);
        assertTrue(engine.exited);
        assertTrue(activity.isFinishing());
    }
}
