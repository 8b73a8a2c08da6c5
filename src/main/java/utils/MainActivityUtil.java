/*
 * Device and app helpers that all act through the MainActivity passed to the constructor: assets,
 * SharedPreferences, package checks and launches, clipboard, vibration, network state, WeChat
 * sharing, APK download and install, and opening URLs. Methods that show web views add them
 * full-screen to mainActivity.rootLayout. They keep each view in a public field that also blocks a
 * second one from opening. shareToWx needs initWxApi to have run first and otherwise returns
 * silently. Many lookups catch their failures and return null, false, 0 or an empty string instead
 * of throwing.
 */
package utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import common.CopyData;

import config.VibrateObj;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import main.MainActivity;

import org.apache.commons.io.IOUtils;

import view.web.JjWebView;
import view.web.PayWebView;

public class MainActivityUtil {

    public MainActivity mainActivity;
    private EgretExternalInterface egretExternalInterface;

    public MainActivityUtil (MainActivity mainActivity, EgretExternalInterface egretExternalInterface) {
        this.mainActivity = mainActivity;
        this.egretExternalInterface = egretExternalInterface;
    }

    /**
     * Copies the whole asset into memory in 4096-byte chunks until read returns -1. It returns
     * null on any failure, and the finally block closes both streams while ignoring close errors.
     */
    public String readFileContentInAssets(String path) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = mainActivity.getAssets().open(path);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            return new String(bos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns false for null or empty names without asking the PackageManager. Otherwise the
     * package counts as present exactly when getApplicationInfo does not throw
     * NameNotFoundException.
     */
    public boolean checkApkExist(String packName) {
        if (TextUtils.isEmpty(packName)) {return false;}
        try {
            mainActivity.getPackageManager().getApplicationInfo(packName,PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Packages that are not installed, or that have no launcher activity, give a null intent and
     * are silently ignored.
     */
    public void openApp (String packName) {
        PackageManager packageManager = mainActivity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packName);
        if (intent == null) {
            return;
        }
        mainActivity.startActivity(intent);
    }

    public void goAppShop (String packName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // packName is parsed as a URI, so the caller must pass a complete URI string.
        // startActivity throws ActivityNotFoundException when nothing can handle it.
        intent.setData(Uri.parse(packName));
        mainActivity.startActivity(intent);
    }

    /**
     * Returns 0 if the app's own package info cannot be read.
     */
    public int getVersionCode () {
        int versionCode = 0;
        try {
            PackageManager manager = mainActivity.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(mainActivity.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns an empty string if the app's own package info cannot be read.
     */
    public String getVersionName () {
        String versionName = "";
        try {
            PackageManager manager = mainActivity.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(mainActivity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void copyToClipboard (CopyData copyData) {
        ClipboardManager cmb = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts copyData.data on the clipboard as a plain-text clip labelled "text".
        cmb.setPrimaryClip(ClipData.newPlainText("text", copyData.data));
    }

    /**
     * Values live in the private "localStorage" preferences file. commit writes synchronously, so
     * the value is on disk when this returns.
     */
    public void setLocalStorage (String key, String value) {
        SharedPreferences preferences = this.mainActivity.getSharedPreferences("localStorage", mainActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getLocalStorage (String key) {
        SharedPreferences preferences = this.mainActivity.getSharedPreferences("localStorage", mainActivity.MODE_PRIVATE);
        // A key that was never set yields an empty string, not null.
        return preferences.getString(key, "");
    }

    /**
     * Returns null when the READ_PHONE_STATE permission is missing, because the SecurityException
     * is swallowed. It also returns null when the system does not know the line number.
     */
    public String getNativePhoneNumber() {
        String phoneNumber = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = telephonyManager.getLine1Number();
        }
        catch(SecurityException error) {
        }
        return phoneNumber;
    }

    public void vibratePhone (VibrateObj vibrateObj) {
        // time is passed to vibrate as milliseconds; zero or negative values skip vibration
        // entirely.
        if (vibrateObj.time > 0) {
            Vibrator vib = (Vibrator)mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(vibrateObj.time);
        }
    }

    /**
     * Produces a unique request tag, for example "webpage" followed by the current millisecond
     * timestamp.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private IWXAPI wxApi;
    /**
     * Kept so that a later initWxApi call can unregister the previous receiver before registering
     * a new one.
     */
    private BroadcastReceiver wxRefreshReceiver;

    /**
     * Registers the app id with the SDK, then registers a receiver for the SDK's refresh broadcast
     * that registers the id again. Repeated calls replace the receiver, so only one stays
     * registered.
     */
    public void initWxApi(final String wxAppId){
        wxApi = WXAPIFactory.createWXAPI(mainActivity, wxAppId,  true);
        wxApi.registerApp(wxAppId);
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxApi.registerApp(wxAppId);
            }
        };
        if (wxRefreshReceiver != null) {
            mainActivity.unregisterReceiver(wxRefreshReceiver);
        }
        wxRefreshReceiver = broadcastReceiver;
        mainActivity.registerReceiver(broadcastReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Builds the icon URL from scene, e.g. scene 2 gives shareResPath + "share_icon_2.png". It
     * downloads the icon on the calling thread and shares a webpage card linking to shareLink. Any
     * exception, such as a failed download, is shown as a toast.
     */
    public void shareToWx(final String shareResPath, final String title, final String description, final String shareLink, final int scene, final int wxShareType){
        if (wxApi == null) {return;}
        try{
            String shareUrl = shareResPath + "share_icon_" + scene + ".png";

            BufferedInputStream in = new BufferedInputStream(new URL(shareUrl).openStream(), Util.IO_BUFFER_SIZE);
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(response, Util.IO_BUFFER_SIZE);
            IOUtils.copy(in, out);
            in.close();
            out.flush();
            byte[] icon = response.toByteArray();

            Bitmap bmp = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            Bitmap thumbBmp = Util.createBitmapThumbnail(bmp, false);

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareLink;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;

            msg.description = description;
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message   = msg;
            // Only wxShareType chooses the target: 0 sends to a chat session and any other value
            // to the timeline. scene only selects the icon file.
            req.scene = wxShareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            this.wxApi.sendReq(req);
        }catch (Exception error) {
            Toast.makeText(mainActivity, error.toString(), Toast.LENGTH_LONG).show();
        }
    }

    // 加入QQ群功能
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // key is appended to the prebuilt URI as-is, without encoding.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            mainActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * Returns null for empty paths or paths not ending in ".apk". On API 24 and above, a file Uri
     * cannot be shared with the installer, so it uses a FileProvider content Uri with authority
     * packageName + ".fileProvider" and grants read access. That authority must match a provider
     * declared in the manifest.
     */
    public Intent getOpenApkIntent(Context context, String path) {
        if (TextUtils.isEmpty(path) || !path.endsWith(".apk")) { return null;}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File apkFile = new File(path);
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            return install;
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return install;
        }
    }

    // 下载apk包
    public void downloadByIntent(String url, final String apkName, final boolean installAfterDownload) {
        new JjDownloadManager(mainActivity, url, apkName).setListener(new JjDownloadManagerListener() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onSuccess(String path) {
                if (installAfterDownload) {
                    mainActivity.startActivity(getOpenApkIntent(mainActivity, path));
                }
            }

            @Override
            public void onFailed(Throwable error) {
            }
        }).download();
        Toast.makeText(mainActivity, "已成功在后台开始下载，请稍等...", Toast.LENGTH_LONG).show();
    }

    public void openUrlByBrowser (String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);//设置Action
        intent.setData(Uri.parse(url));
        // When some app can handle the URL, a chooser is shown. Otherwise a plain view intent is
        // tried, and ActivityNotFoundException is caught and printed.
        if(intent.resolveActivity(mainActivity.getPackageManager()) != null){
            //创建选择器，让用户选择浏览器
            Intent chooser = Intent.createChooser(intent, "请选择浏览器");
            mainActivity.startActivity(chooser);
        }else{
            Uri uri = Uri.parse(url);
            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
            try {
                mainActivity.startActivity(intent2);
            } catch (ActivityNotFoundException e) {
                // 没有可打开该链接的应用
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-null while the extra web view is shown. openUrlByWebView refuses to open another until
     * removeOtherWebView clears it.
     */
    public JjWebView otherWebView;
    public String otherWebViewBackTip;

    /**
     * Returns at once if a view is already open, so a second URL is ignored rather than replacing
     * the first.
     */
    public void openUrlByWebView (String url, String backTip) {
        if (otherWebView != null) {
            return;
        }
        otherWebViewBackTip = backTip;
        otherWebView = new JjWebView(mainActivity);
        otherWebView.loadUrl(url);
        mainActivity.rootLayout.addView(otherWebView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    // 移除webView
    public void removeOtherWebView () {
        if (otherWebView == null) {
            return;
        }
        // The view is detached from its parent before destroy. Both fields are cleared either way,
        // so the next openUrlByWebView can proceed.
        if (otherWebView.getParent() != null) {
            otherWebView.removeAllViews();
            ((ViewGroup)otherWebView.getParent()).removeView(otherWebView);
            otherWebView.destroy();
        }
        otherWebViewBackTip = null;
        otherWebView = null;
    }

    /**
     * While non-null, payByH5 ignores further calls.
     */
    public PayWebView payWebView;

    public void payByH5(String url) {
        if (payWebView != null) {
            return;
        }
        payWebView = new PayWebView(mainActivity, this);
        // URLs containing "wx.tenpay" are loaded with a Referer header taken from
        // Constants.extraHeadersUrl; all other URLs load without extra headers.
        if (url.contains("wx.tenpay")) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", Constants.extraHeadersUrl);
            payWebView.loadUrl(url, extraHeaders);
        } else {
            payWebView.loadUrl(url);
        }
        mainActivity.rootLayout.addView(payWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Uses the first locale of the list on API 24 and above. Example: language "zh" and country
     * "CN" give "zh-CN", while an empty country gives "zh-".
     */
    public String getLanguageAndCountry() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) {
            locale = mainActivity.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = mainActivity.getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return language + "-" + country;
    }

    // 当前已连接到网络
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public boolean isNetworkConnected(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT < 23) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected();
            } else {
                NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                if (networkCapabilities != null) {
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            }
        }
        return false;
    }

    // 是否在使用WiFi上网
    public boolean isWifiConnected(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT < 23) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            } else {
                NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                if (networkCapabilities != null) {
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }
        }
        return false;
    }

    // 是否正在使用移动数据流量上网
    public boolean isMobileDataConnected(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT < 23) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            } else {
                NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                if (networkCapabilities != null) {
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                }
            }
        }
        return false;
    }

}
