/*
 * Bridges the page and native code in both directions. Handlers registered by function name run
 * when the page invokes call, and callExternalInterface runs a script that calls the page's
 * window.callJsFromApk. Both directions hop to the main looper: the page's calls come in on a web
 * view thread, and evaluateJavascript has to run on the UI thread. A name must be registered with
 * setExternalInterface before the page calls it.
 */
package view.web;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

/**
 * web模式下js和android原生交互：
 * 页面调用 androidJsObj.call(functionName, value) 执行原生设置的接口；
 * 原生调用页面定义的 window.callJsFromApk(functionName, value)。
 */
public class WebViewJavaScript {

    private static final String TAG = "WebViewJavaScript";

    private WebView webView;
    /**
     * One handler per name; registering a name again replaces the earlier handler.
     */
    private Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<String, INativePlayer.INativeInterface>();
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public WebViewJavaScript(WebView webView) {
        this.webView = webView;
    }

    public void setExternalInterface(String functionName, INativePlayer.INativeInterface callback) {
        interfaces.put(functionName, callback);
    }

    /**
     * 页面调用原生接口，在UI线程执行
     */
    @JavascriptInterface
    public void call(final String functionName, final String value) {
        // Logs every call, including calls that have no handler.
        Log.d(TAG, "js -> apk " + functionName + ": " + value);
        final INativePlayer.INativeInterface callback = interfaces.get(functionName);
        if (callback == null) {
            // Unknown names are dropped without telling the page.
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The value string is passed on as received, without parsing.
                callback.callback(value);
            }
        });
    }

    /**
     * 调用页面的函数，可在任意线程调用
     */
    public void callExternalInterface(final String functionName, final String value) {
        Log.d(TAG, "apk -> js " + functionName + ": " + value);
        // JSONObject.quote escapes and wraps both strings. For example, the name show with the
        // value {"x":1} gives window.callJsFromApk("show","{\"x\":1}"). The leading check skips
        // the call without an error when the page has not defined callJsFromApk.
        final String script = "window.callJsFromApk && window.callJsFromApk("
                + JSONObject.quote(functionName) + "," + JSONObject.quote(value) + ")";
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is null because the script's result is not needed.
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
