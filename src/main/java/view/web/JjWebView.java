/*
 * Web view for game pages, with JavaScript and DOM storage turned on.
 */
package view.web;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import main.MainActivity;

/**
 * 运行游戏页面的webview：开启脚本及本地存储，链接在本视图内打开
 */
public class JjWebView extends WebView {

    public JjWebView(MainActivity mainActivity) {
        super(mainActivity);
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // an outside browser.
        this.setWebViewClient(new WebViewClient());
    }
}
