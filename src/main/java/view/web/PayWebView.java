package view.web;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import main.MainActivity;

import utils.MainActivityUtil;

/**
 * h5支付页面，盖在游戏之上
 */
public class PayWebView extends JjWebView {

    private MainActivityUtil maUtil;

    public PayWebView(final MainActivity mainActivity, MainActivityUtil maUtil) {
        super(mainActivity);
        this.maUtil = maUtil;
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the web view load the page itself.
                    return false;
                }
                // 微信、支付宝等支付app的协议交给对应app处理
                try {
                    // If no app handles the scheme, startActivity throws and the error is only
                    // printed.
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true in both outcomes, so the web view never tries to load the non-web
                // URL itself.
                return true;
            }
        });
    }

    /**
     * 退出支付
     */
    public void quitPay() {
        // Detaches the view first, so it has left the layout before destroy frees it.
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
        this.destroy();
        // Cleared so that later code sees no payment page open.
        maUtil.payWebView = null;
    }
}
