/*
 * Hosts the game in a web view instead. initView loads the activity_main layout and records its
 * rootLayout. createWebViewAndGotoUrl then adds a full-screen JjWebView to that layout, exposes a
 * WebViewJavaScript bridge to page scripts and loads the URL. Each of the two methods returns
 * false and does nothing when called again.
 */
package view;

import android.widget.FrameLayout;

import com.egreter.wkjw.R;
import com.tencent.smtt.sdk.WebView;

import main.MainActivity;

import view.web.JjWebView;
import view.web.WebViewJavaScript;

/**
 * 小游戏-web模式
 */
public class GameViewWeb extends GameView {

    /**
     * Non-null also marks initView as done; it must be set before createWebViewAndGotoUrl, which
     * adds the web view to it.
     */
    public FrameLayout rootLayout = null;

    /**
     * webview
     */
    private WebView webView;

    /**
     * js调用类对象
     */
    private WebViewJavaScript webViewJavaScript;

    /**
     * 构造方法
     *
     * @param activity
     */
    public GameViewWeb(MainActivity activity) {
        super(activity);
    }

    /**
     * 初始化view
     */
    @Override
    public boolean initView() {
        if (this.rootLayout != null) {
            return false;
        }

        //填充资源
        this.mainActivity.setContentView(R.layout.activity_main);
        this.rootLayout = this.mainActivity.findViewById(R.id.rootLayout);

        this.mainActivity.rootLayout = this.rootLayout;
        return true;
    }

    /**
     * 创建webview，并跳转指定url
     *
     * @param url
     */
    @Override
    public boolean createWebViewAndGotoUrl(String url) {
        // A second call keeps the first web view and its page.
        if (webView != null) {
            return false;
        }

        webView = new JjWebView(this.mainActivity);
        this.rootLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        webViewJavaScript = new WebViewJavaScript(webView);
        // Page scripts reach webViewJavaScript under the name androidJsObj, so it is added before
        // the page loads.
        webView.addJavascriptInterface(webViewJavaScript, "androidJsObj");
        webView.loadUrl(url);

        // The bridge, not the web view itself, is what the activity's external interface talks to.
        this.mainActivity.egretExternalInterface.setEntity(webViewJavaScript);
        this.mainActivity.setExternalInterfaces();
        return true;
    }

}
