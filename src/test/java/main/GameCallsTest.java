/*
 * Checks the app's answers to the game's calls that are not about ads: vibration, channel hand-off
 * to sysSdk, clipboard, local storage, splash config storage and HTTP requests. Each test starts
 * the app and sends calls as the game. It then reads the effects from Android services through
 * Robolectric shadows, from the localStorage preferences, or from the calls the app sends back.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;

public class GameCallsTest extends AppTest {

    /**
     * Reads the same localStorage preferences file the app writes; returns null when the key is
     * absent.
     */
    private String stored(String key) {
        return activity.getSharedPreferences("localStorage", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void vibratesForTheTimeAsked() {
        start();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A time of 0 must not start the vibrator.
        call("phone_vibrate", "{\"time\":0}");
        assertFalse(shadowOf(vibrator).isVibrating());
        call("phone_vibrate", "{\"time\":300}");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void handsChannelCallsToSysSdk() {
        start();
        call("setChannelId", "7");
        assertEquals(7, activity.sysSdk.channelId);
        call("statisticsAddUp", "{\"eventName\":\"level\",\"contentObj\":{\"n\":1}}");
        // Checks only that both calls are accepted, which call asserts.
        call("show_more_games", "");
    }

    @Test
    public void copiesToTheClipboard() {
        start();
        call("copy_to_clipboard", "{\"data\":\"邀请码 42\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The result echoes the copied text with isSuccess true.
        assertEquals("{\"data\":\"邀请码 42\",\"isSuccess\":true}", sent("on_apk_copy_result").get(0));
    }

    @Test
    public void keepsLocalStorage() throws Exception {
        start();
        call("set_local_storage", "{\"key\":\"level\",\"value\":\"12\"}");
        call("get_local_storage", "level");
        call("remove_local_storage", "level");
        call("get_local_storage", "level");
        // After removal, the read returns an empty string, which is the blank second item of "[12,
        // ]".
        assertEquals("[12, ]", sent("get_local_storage_fromApk").toString());
        // login data is a JSON object, with the device's number where it has one
        call("get_local_storage", "loginData");
        // With nothing stored, loginData reads as an empty JSON object.
        assertEquals("{}", sent("get_local_storage_fromApk").get(2));
        // Giving the device a line number makes the stored loginData_1 come back with a phone
        // field added next to the game's uid.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000000");
        call("set_local_storage", "{\"key\":\"loginData_1\",\"value\":\"{\\\"uid\\\":9}\"}");
        call("get_local_storage", "loginData_1");
        JSONObject loginData = new JSONObject(sent("get_local_storage_fromApk").get(3));
        assertEquals(9, loginData.getInt("uid"));
        assertEquals("13800000000", loginData.getString("phone"));
    }

    @Test
    public void storesTheSplashConfig() {
        start();
        // An empty value stores nothing, so the key stays absent.
        call("set_splash_cfg", "");
        assertEquals(null, stored("splashCfg"));
        call("set_splash_cfg", "{\"needShowSplashAd\":1}");
        assertEquals("{\"needShowSplashAd\":1}", stored("splashCfg"));
    }

    @Test
    public void makesHttpRequestsForTheGame() throws Exception {
        start();
        // The data object is sent form-encoded: the space becomes + and the number becomes text.
        // So echo answers "POST null a=x+y&b=2", with null for the missing query.
        call("http_request", "{\"url\":\"http://localhost:8765/echo\",\"method\":\"POST\",\"data\":{\"a\":\"x y\",\"b\":2},\"requestId\":5}");
        // The request runs off the main thread, so the test waits for its answer.
        runUntil(() -> sent("http_request").size() == 1);
        JSONObject result = new JSONObject(sent("http_request").get(0));
        assertEquals(5, result.getInt("requestId"));
        assertEquals("POST", result.getString("method"));
        assertEquals("POST null a=x+y&b=2", result.getString("data"));
        // A request without data answers with an err field that mentions data.
        call("http_request", "{\"url\":\"http://localhost:8765/echo\",\"method\":\"GET\",\"requestId\":6}");
        runUntil(() -> sent("http_request").size() == 2);
        assertTrue(new JSONObject(sent("http_request").get(1)).getString("err").contains("data"));
    }
}
