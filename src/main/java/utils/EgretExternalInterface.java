/*
 * Lets callers register and invoke named interface functions without knowing which game container
 * is active. Each call is forwarded to the EgretNativeAndroid instance, the WebViewJavaScript
 * instance, or both, depending on which were supplied through the overloaded setEntity. If neither
 * is set, calls have no effect. A callback registered before an adapter is set is not replayed to
 * it later, so entities should be set first.
 */
package utils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

import view.web.WebViewJavaScript;

public class EgretExternalInterface {

    private EgretNativeAndroid nativeAndroid;
    private WebViewJavaScript webViewJavaScript;

    // EgretNative 适配器
    public void setEntity(EgretNativeAndroid entity) {
        this.nativeAndroid = entity;
    }

    // WebView 适配器
    public void setEntity(WebViewJavaScript entity) {
        this.webViewJavaScript = entity;
    }

    /**
     * 设置一个用于交互的接口给Egret
     *
     * @param functionName 函数名称
     * @param callback     回调接口
     */
    public void setExternalInterface(String functionName, INativePlayer.INativeInterface callback) {
        if (nativeAndroid != null) {
            nativeAndroid.setExternalInterface(functionName, callback);
        }
        if (webViewJavaScript != null) {
            webViewJavaScript.setExternalInterface(functionName, callback);
        }
    }

    /**
     * 调用egret中通过ExternalInterface设置的函数
     *
     * @param functionName 函数名称
     * @param value        调用函数传递的value值
     */
    public void callExternalInterface(final String functionName, final String value) {
        if (nativeAndroid != null) {
            nativeAndroid.callExternalInterface(functionName, value);
        }
        if (webViewJavaScript != null) {
            webViewJavaScript.callExternalInterface(functionName, value);
        }
    }
}
