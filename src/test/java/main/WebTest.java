/*
 * Tests web mode, where the game runs in an X5 WebView from com.tencent.smtt.sdk that wraps a
 * system WebView. Robolectric's shadow of the wrapped view shows loaded URLs, headers, evaluated
 * JavaScript and the androidJsObj bridge. startWeb brings the game up, page makes bridge calls as
 * the page would, and answer clicks dialog buttons. Each of those two idles the looper before the
 * asserts. The tests cover the bridge round trip, a page opened over the game, and a pay page that
 * asks before it closes.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.egreter.wkjw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import utils.Constants;
import view.web.JjWebView;
import view.web.PayWebView;
import view.web.WebViewJavaScript;

public class WebTest extends AppTest {

    private WebViewJavaScript bridge;

    private static ShadowWebView web(View view) {
        // getView returns the wrapped system WebView, the one that has a Robolectric shadow.
        return shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) view).getView());
    }

    /** Starts in web mode; the page's gameInited takes the preloading screen away. */
    private void startWeb() {
        create();
        // Set after create but before grant, so the web view type is in force when the game view
        // is built after the grant.
        Constants.config.gameViewType = 2;
        grant();
        // Waits until the game's web view is child 0 of the root layout.
        runUntil(() -> activity.rootLayout != null && activity.rootLayout.getChildCount() > 0);
        // The object the app registered under androidJsObj. Calls made on it arrive as if from the
        // page's JavaScript.
        bridge = (WebViewJavaScript) web(activity.rootLayout.getChildAt(0)).getJavascriptInterface("androidJsObj");
        bridge.call("gameInited", "");
        runUntil(() -> activity.findViewById(R.id.widget0) == null);
    }

    private void page(String name, String value) {
        bridge.call(name, value);
        // Lets the main-thread work posted by the bridge run before the test checks it.
        idle();
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void webModeLoadsTheGameUrlAndBridgesBothWays() {
        startWeb();
        JjWebView game = (JjWebView) activity.rootLayout.getChildAt(0);
        // The game URL is loaded with a v=0. query added.
        assertTrue(web(game).getLastLoadedUrl().startsWith("http://localhost:8765/game/index.html?v=0."));
        assertTrue(game.getSettings().getJavaScriptEnabled() && game.getSettings().getDomStorageEnabled());
        page("copy_to_clipboard", "{\"data\":\"x\"}");
        // Replies reach the page as JavaScript that calls window.callJsFromApk only if it exists,
        // passing the name and the JSON result as a quoted string.
        assertEquals("window.callJsFromApk && window.callJsFromApk(\"on_apk_copy_result\",\"{\\\"data\\\":\\\"x\\\",\\\"isSuccess\\\":true}\")",
                web(game).getLastEvaluatedJavascript());
    }

    @Test
    public void pageOverTheGameLeavesOnBack() {
        startWeb();
        // backTip 1 makes back ask before leaving. The page is added over the game as child 1.
        page("openUrlByWebView", "{\"url\":\"http://localhost:8765/news.html\",\"backTip\":\"1\"}");
        assertEquals(2, activity.rootLayout.getChildCount());
        assertEquals("http://localhost:8765/news.html", web(activity.rootLayout.getChildAt(1)).getLastLoadedUrl());
        activity.onBackPressed();
        assertEquals("您确定要返回游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, activity.rootLayout.getChildCount());
        // Closing the page also drops the app's reference to it.
        assertNull(activity.maUtil.otherWebView);
        page("openUrlByWebView", "{\"url\":\"http://localhost:8765/news.html\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        activity.onBackPressed();
        // With no backTip, back shows no new dialog and removes the page at once.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, activity.rootLayout.getChildCount());
    }

    @Test
    public void payPageAsksBeforeQuitting() {
        startWeb();
        // extraHeadersUrl becomes the Referer header of the pay page's request.
        page("setH5CfgObj", "{\"extraHeadersUrl\":\"https://game.example\"}");
        page("pay_by_h5", "{\"url\":\"https://wx.tenpay.com/pay?id=1\"}");
        PayWebView pay = (PayWebView) activity.rootLayout.getChildAt(1);
        assertEquals("https://wx.tenpay.com/pay?id=1", web(pay).getLastLoadedUrl());
        assertEquals("https://game.example", web(pay).getLastAdditionalHttpHeaders().get("Referer"));
        android.webkit.WebView system = (android.webkit.WebView) pay.getView();
        // An https link stays in the web view (false), while the weixin scheme is handed to
        // another app by an intent (true).
        assertFalse(web(pay).getWebViewClient().shouldOverrideUrlLoading(system, "https://wx.tenpay.com/next"));
        assertTrue(web(pay).getWebViewClient().shouldOverrideUrlLoading(system, "weixin://wap/pay?id=1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("weixin://wap/pay?id=1", intent.getDataString());
        activity.onBackPressed();
        assertEquals("您确定要放弃支付吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling keeps the pay page open. Confirming removes it and clears payWebView.
        assertEquals(2, activity.rootLayout.getChildCount());
        activity.onBackPressed();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, activity.rootLayout.getChildCount());
        assertNull(activity.maUtil.payWebView);
        activity.onBackPressed();
        // With no page over the game, back falls through to the exit question.
        assertEquals("您确定要退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
