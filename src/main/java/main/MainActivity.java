/*
 * Hosts an Egret-based game inside an Android activity and bridges the game's JavaScript calls to
 * native features such as ads, sharing, storage, payment, vibration and launching other apps.
 * Startup reads config.json into Constants, requests runtime permissions, then fetches a remote
 * version number on a background HandlerThread before building the game view, preloading view and
 * optional splash ad. Each JavaScript callback registered in setExternalInterfaces turns its
 * string argument into a Message: network and share work goes to subHandler, while UI, ad and
 * storage work goes to mainHandler. Results return to the game through
 * egretExternalInterface.callExternalInterface under fixed event names.
 */
package main;

import ads.AdCfgObj;
import ads.AdControl;
import ads.AdDataObj;
import ads.AdsUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.egreter.wkjw.R;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.QbSdk;

import common.CopyData;

import config.CfgFromH5Obj;
import config.VibrateObj;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import platforms.PlatformLoginData;
import platforms.PlatformUtil;

import utils.Constants;
import utils.EgretExternalInterface;
import utils.MainActivityUtil;
import utils.SysSdk;
import utils.Util;

import view.GameView;
import view.GameViewNative;
import view.GameViewWeb;
import view.PreLoadingView;
import view.PreLoadingViewJJ;

/**
 * The activity owns all helper objects and passes itself and the shared egretExternalInterface to
 * each one, so every helper talks to the same JavaScript bridge.
 */
public class MainActivity extends Activity{
    /**
     * Created only in createGameView, which runs after the version lookup finishes, so it stays
     * null for a while after onCreate; lifecycle methods check for that.
     */
    public GameView gameView;
    public PlatformUtil platformUtil;
    public AdsUtil adsUtil;
    public MainActivityUtil maUtil;
    /**
     * Non-null only while the splash overlay is attached; removeSplashView sets it back to null.
     */
    public View splashView;//闪屏
    /**
     * Bound to the looper of the "sub_thread" HandlerThread, so its messages run off the UI
     * thread; its looper is quit in onDestroy.
     */
    public Handler subHandler;
    private Gson gson = new Gson();
    public FrameLayout mSplashContainer;
    public EgretExternalInterface egretExternalInterface;//egret js和android原生交互
    /**
     * Stays null until setH5Cfg parses the game's configuration; the share branch on subHandler
     * reads shareImgDirUrl from it.
     */
    private CfgFromH5Obj cfgFromH5Obj = null;
    public FrameLayout rootLayout = null;

    private PreLoadingView preLoadingView;
    /**
     * Set to true by the "gameInited" callback; goToGameView also needs this flag before it
     * removes the preloading view.
     */
    public boolean gameInited;
    public SysSdk sysSdk = new SysSdk();

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
     * results for other requests are ignored.
     */
    private static final int OPEN_SET_REQUEST_CODE = 100;//权限请求

    /**
     * Message codes for mainHandler are offsets from this base, e.g. TYPE_GOTO_GAME_VIEW = 1+2 = 3
     * and TYPE_HTTP_REQUEST = 1+21 = 22; offset 18 is declared at the end of the class as
     * TYPE_LOAD_G_VERSION_COMPLETE (19), so every code from 3 to 22 is distinct.
     */
    private static final int TYPE_PRE_LOADING_UPDATE = 1;//预加载界面处理
    private static final int TYPE_GOTO_GAME_VIEW = TYPE_PRE_LOADING_UPDATE+2;//进入游戏视图处理
    private static final int TYPE_SHOW_VIDEO_AD = TYPE_PRE_LOADING_UPDATE+3;//展示视频广告
    private static final int TYPE_SET_H5_CFG = TYPE_PRE_LOADING_UPDATE+4;//设置h5所需要的配置对象
    private static final int TYPE_INIT_PERMISSION_COMPLETE = TYPE_PRE_LOADING_UPDATE+5;//权限申请完成
    private static final int TYPE_STATISTICS_ADD_UP = TYPE_PRE_LOADING_UPDATE+6;//统计上发
    private static final int TYPE_SHOW_BANNER_AD = TYPE_PRE_LOADING_UPDATE+7;//展示banner广告
    private static final int TYPE_HIDE_BANNER_AD = TYPE_PRE_LOADING_UPDATE+8;//隐藏banner广告
    private static final int TYPE_SHOW_INTERSTITIAL_AD = TYPE_PRE_LOADING_UPDATE+9;//展示插屏广告
    private static final int TYPE_PHONE_VIBRATE = TYPE_PRE_LOADING_UPDATE+10;//手机震动
    private static final int TYPE_CHECK_CAN_GO_APP = TYPE_PRE_LOADING_UPDATE+11;//检测是否可以去app去玩
    private static final int TYPE_COPY_TO_CLIPBOARD = TYPE_PRE_LOADING_UPDATE+12;//拷贝到剪贴板
    private static final int TYPE_SET_LOCAL_STORAGE = TYPE_PRE_LOADING_UPDATE+13;//设置本地存储
    private static final int TYPE_GET_LOCAL_STORAGE = TYPE_PRE_LOADING_UPDATE+14;//获取本地数据
    private static final int TYPE_REMOVE_LOCAL_STORAGE = TYPE_PRE_LOADING_UPDATE+15;//移除本地存储
    private static final int TYPE_PAY_BY_H5 = TYPE_PRE_LOADING_UPDATE+16;//h5支付
    private static final int TYPE_SET_SPLASH_CFG = TYPE_PRE_LOADING_UPDATE+17;//游戏查询启动页配置
    private static final int TYPE_SHOW_MORE_GAME = TYPE_PRE_LOADING_UPDATE+19;//展示更多游戏
    /**
     * Public, like TYPE_HTTP_REQUEST below, unlike the private codes above it.
     */
    public static final int TYPE_PLAY_MORE_GAME = TYPE_PRE_LOADING_UPDATE+20;//跳转更多游戏
    /**
     * Sent to subHandler rather than mainHandler, so its value 22 only has to differ from the two
     * SUB_TYPE codes used on that handler.
     */
    public static final int TYPE_HTTP_REQUEST = TYPE_PRE_LOADING_UPDATE+21;//http请求

    private static final int TYPE_NO_SELECTED = 2;//未选中

    /**
     * Codes for subHandler only; they may repeat mainHandler values (e.g. 2) because the two
     * handlers switch on separate message streams.
     */
    private static final int SUB_TYPE_SHARE= 1;//分享
    private static final int SUB_TYPE_LOAD_G_VERSION= 2;//加载gVersion数据

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup order matters: utilities must exist before config.json is read, and
        // Constants.config must be reset before PlatformUtil and the gVersion branch below read
        // it.
        super.onCreate(savedInstanceState);
        // Gives SysSdk a back-reference so its channel, statistics and more-games calls can reach
        // this activity.
        sysSdk.mainActivity = this;
        egretExternalInterface = new EgretExternalInterface();

        //工具类等
        maUtil = new MainActivityUtil(this,egretExternalInterface);
        adsUtil = new AdsUtil(this,egretExternalInterface);
        String configJsonStr = maUtil.readFileContentInAssets("config.json");
        Constants.resetConfig(configJsonStr);//重置游戏配置
        platformUtil = new PlatformUtil(this,egretExternalInterface);

        //屏幕常亮及软键盘配置
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // mainHandler is a field initializer, so it already exists here even though it is declared
        // further down; initPermissions may post to it immediately.
        initPermissions();//初始化权限

        // Blocking work such as HTTP downloads runs on this dedicated thread so the UI thread is
        // not held while waiting for the network.
        HandlerThread subThread = new HandlerThread("sub_thread");//异步线程
        subThread.start();
        subHandler = new Handler(subThread.getLooper()){//子线程
            @Override
            public void handleMessage(Message subMessage) {
                switch (subMessage.what){
                    case TYPE_HTTP_REQUEST://http请求
                        try{
                            // The argument is the raw JSON string from the "http_request"
                            // callback; missing url, method, data or requestId makes
                            // getString/getJSONObject/getInt throw and routes to the catch below.
                            JSONObject tmpJSONObject = new JSONObject((String)subMessage.obj);
                            String url = tmpJSONObject.getString("url");
                            String method = tmpJSONObject.getString("method");
                            JSONObject data = tmpJSONObject.getJSONObject("data");
                            int requestId = tmpJSONObject.getInt("requestId");

                            // The reply repeats url, method and requestId beside the response data
                            // so the game can match it to the call it made.
                            JSONObject resultObj = new JSONObject();
                            resultObj.put("url",url);
                            resultObj.put("method",method);
                            resultObj.put("requestId",requestId);
                            resultObj.put("data",Util.getResultForHttp(url,method,data));
                            egretExternalInterface.callExternalInterface("http_request",resultObj.toString());
                        }catch(Exception e){
                            e.printStackTrace();
                            try{
                                JSONObject resultObj = new JSONObject();
                                resultObj.put("err",e.toString());
                                egretExternalInterface.callExternalInterface("http_request",resultObj.toString());
                            }catch(Exception e1){
                                e1.printStackTrace();
                            }
                        }
                        break;
                    case SUB_TYPE_SHARE://微信分享
                        // The Message carries the ShareObj that Gson built from the game's JSON in
                        // the "shareToWx" callback.
                        ShareObj tmpShareObj = (ShareObj)subMessage.obj;
                        maUtil.shareToWx(cfgFromH5Obj.shareImgDirUrl,tmpShareObj.title, tmpShareObj.desc, tmpShareObj.url
                                ,tmpShareObj.shareIconIndex,tmpShareObj.flag);
                        break;
                    case SUB_TYPE_LOAD_G_VERSION://加载最新版本
                        // Adds a random query value so each request gets a fresh copy of the
                        // version file; e.g. a URL ending in "v.json" becomes "v.json?v=0.42…",
                        // and one ending in "v.json?a=1" becomes "v.json?a=1&v=0.42…".
                        String gVersionWithCacheUrl = "";
                        String tmpGVersionUrl = Constants.config.gVersionUrl;
                        if(!tmpGVersionUrl.contains("?")){
                            gVersionWithCacheUrl = tmpGVersionUrl+"?v="+ Math.random();
                        }else{
                            gVersionWithCacheUrl = tmpGVersionUrl+"&v="+Math.random();
                        }
                        byte[] bytes = Util.getByteArrayByUrl(gVersionWithCacheUrl);
                        // A null or empty download is treated as failure; the dialog text depends
                        // on whether maUtil reports a network connection.
                        if(bytes==null||bytes.length==0){
                            String promptStr = "";
                            //判断网络是否正常
                            if(!maUtil.isNetworkConnected(MainActivity.this)){
                                promptStr += "无法连接网络，请检查网络是否正常！";
                            }else{
                                promptStr += "打开版本文件错误，请联系客服(QQ:100000000)！";
                            }
                            AlertDialog tmpDialog = new AlertDialog.Builder(MainActivity.this, R.style.DialogAlertTheme)
                                    .setTitle(promptStr)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Message message = new Message();
                                            message.what = SUB_TYPE_LOAD_G_VERSION;
                                            subHandler.sendMessage(message);
                                        }
                                    })
                                    .show();
                            // Not cancelable, so Back or an outside tap cannot dismiss the prompt
                            // without a retry.
                            tmpDialog.setCancelable(false);
                            tmpDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Consumes the search key so it cannot act on the dialog;
                                    // every other key falls through to default handling.
                                    switch(keyCode){
                                        case KeyEvent.KEYCODE_SEARCH:
                                            return true;
                                    }
                                    return false;
                                }
                            });
                            // Leaves without posting TYPE_LOAD_G_VERSION_COMPLETE, so the game
                            // view is not created until a later retry succeeds.
                            return;
                        }
                        // Decodes the bytes with the platform default charset; the body is
                        // expected to be a JSON object holding an integer "gVersion".
                        String gVersionJsonStr = new String(bytes);
                        try {
                            JSONObject gVersionJson = new JSONObject(gVersionJsonStr);
                            Constants.gVersion = gVersionJson.getInt("gVersion");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Constants.gVersion = 2;
                            Constants.config.gVersionQa = 1;
                        }
                        // createGameView touches views, so completion is handed back to
                        // mainHandler on the UI thread instead of being called from this worker
                        // thread.
                        Message message = new Message();
                        message.what = TYPE_LOAD_G_VERSION_COMPLETE;
                        mainHandler.sendMessage(message);
                        break;
                }
            }
        };

        // With a version URL the view is created later, once the background load finishes; without
        // one, defaults are set and the view is created at once during onCreate.
        if(Constants.config.gVersionUrl!=null){
            Message message = new Message();
            message.what = SUB_TYPE_LOAD_G_VERSION;
            subHandler.sendMessage(message);
        }else{
            Constants.gVersion = 2;
            Constants.config.gVersionQa = 1;
            createGameView();
        }
    }

    private void createGameView(){
        // Stays false for any gameViewType other than 1 or 2, so those values also end up with the
        // web view.
        boolean createSuc = false;
        if(Constants.config.gameViewType==1){//原生
            gameView = new GameViewNative(this);
            createSuc = gameView.initView();
        }else if(Constants.config.gameViewType==2){//web
            gameView = new GameViewWeb(this);
            createSuc = gameView.initView();
        }
        // Falls back to a web game view when the chosen view fails initView or no type matched;
        // the result of this second initView is not checked.
        if(!createSuc){
            gameView = new GameViewWeb(this);
            gameView.initView();
        }

        if(Constants.config.preLoadingType==PreLoadingView.TYPE_JJ_GAME){
            preLoadingView = new PreLoadingViewJJ(MainActivity.this);
        }else{
            preLoadingView = new PreLoadingViewJJ(MainActivity.this);
        }

        // checkAndShowSplashAd returns false when no splash ad is shown; the preloading view is
        // then started straight away through removeSplashView.
        if(!checkAndShowSplashAd()){
            removeSplashView();
        }
    }

    /**
     * Requested together in initPermissions; lacksPermission reports true if even one of these is
     * not yet granted.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    //初始化权限
    private void initPermissions(){
        // Only calls requestPermissions when something is missing; if everything is already
        // granted, the completion message is posted directly so ad SDK setup still runs.
        if(lacksPermission(permissions)){
            ActivityCompat.requestPermissions(MainActivity.this, permissions, OPEN_SET_REQUEST_CODE);
        }else{
            Message tmpMsg = new Message();
            tmpMsg.what = TYPE_INIT_PERMISSION_COMPLETE;
            mainHandler.sendMessage(tmpMsg);
        }
    }

    //检查是否含有未提供的权限
    public boolean lacksPermission(String[] permissions){
        // Stops at the first permission that is not granted, so the loop may not check all of the
        // array.
        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission(MainActivity.this,permission)!= PackageManager.PERMISSION_GRANTED){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == OPEN_SET_REQUEST_CODE){
            // Completion is sent only when every returned result is granted; a single denial
            // returns here and TYPE_INIT_PERMISSION_COMPLETE is never posted. An empty result
            // array, which Android delivers when the request is interrupted, skips the loop and
            // counts as complete.
            if(grantResults.length>0){
                for(int i=0;i<grantResults.length;i++){
                    if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                        return;
                    }
                }
            }
            Message tmpMsg = new Message();
            tmpMsg.what = TYPE_INIT_PERMISSION_COMPLETE;
            mainHandler.sendMessage(tmpMsg);
        }
    }

    /**
     * Registers every JavaScript-to-native entry point on the shared bridge; most callbacks only
     * wrap their argument in a Message, so the real work runs on mainHandler or subHandler.
     */
    public void setExternalInterfaces(){
        //javascript 脚本错误
        egretExternalInterface.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                try{
                    // Expects a JSON object with an "error" string; a non-empty error re-runs
                    // gameView.initView, while unparsable input or a missing key is ignored.
                    JSONObject dataObject = new JSONObject(value);
                    String errorValue = dataObject.getString("error");
                    if(errorValue!=null&&!errorValue.equals("")){
                        gameView.initView();//重新初始化游戏视图
                    }
                }catch (JSONException e){

                }
            }
        });

        //运行状态
        egretExternalInterface.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
            }
        });

        //游戏创建完毕
        egretExternalInterface.setExternalInterface("game_create", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                // Once the game reports it was created, the channel id is pushed first, then
                // platform login starts and the APK details are sent.
                egretExternalInterface.callExternalInterface("set_channel_id",""+Constants.config.channelId);//设置渠道号
                platformUtil.login();//平台登录
                //设置apk信息
                ApkInfo apkInfo = new ApkInfo();
                // A failure partway through leaves the remaining ApkInfo fields at their defaults
                // (0 or null); Gson leaves null fields out by default, so those keys may be absent
                // from the JSON.
                try{
                    apkInfo.curApkVersion = maUtil.getVersionCode();
                    apkInfo.apkVersionName = maUtil.getVersionName();
                    apkInfo.x5Version = QbSdk.getTbsVersion(MainActivity.this);
                    apkInfo.langAndCountry = maUtil.getLanguageAndCountry();
                }catch (Exception e){

                }
                egretExternalInterface.callExternalInterface("setApkInfo",gson.toJson(apkInfo));
            }
        });


        //游戏初始化完毕
        egretExternalInterface.setExternalInterface("gameInited", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                // The flag is set here on the bridge callback, but the view switch goes through
                // mainHandler so it runs on the UI thread.
                gameInited = true;
                Message message = new Message();
                message.what = TYPE_GOTO_GAME_VIEW;
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("shareToWx", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                // The JSON keys must match the ShareObj field names; the share itself runs on
                // subHandler.
                ShareObj shareObj = gson.fromJson(value, ShareObj.class);
                Message msg = new Message();
                msg.what=SUB_TYPE_SHARE;
                msg.obj = shareObj;
                subHandler.sendMessage(msg);
            }
        });

        egretExternalInterface.setExternalInterface("add_qq_group", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value){
                Log.d("Egret Launcher", value);
                maUtil.joinQQGroup(value);
            }
        });

        egretExternalInterface.setExternalInterface("openUrlByBrowser", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                maUtil.openUrlByBrowser(value);
            }
        });

        egretExternalInterface.setExternalInterface("downloadByIntent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                try{
                    // Requires "url", "fileName" and "isInstall"; any missing key throws and is
                    // only logged, so nothing is downloaded.
                    JSONObject paramJsonObject = new JSONObject(value);
                    String url = paramJsonObject.getString("url");
                    String fileName = paramJsonObject.getString("fileName");
                    Boolean isInstall = paramJsonObject.getBoolean("isInstall");
                    maUtil.downloadByIntent(url,fileName,isInstall);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        egretExternalInterface.setExternalInterface("openUrlByWebView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                String url = null;
                String backTip = null;
                try{
                    JSONObject paramJSONObject = new JSONObject(value);
                    url = paramJSONObject.getString("url");
                    // "backTip" is optional and null when absent; it later decides whether Back
                    // shows a confirmation before closing the web view.
                    backTip = paramJSONObject.optString("backTip", null);
                }catch(Exception e){
                    // A bad argument is reported to the user as a Toast and no web view is opened.
                    Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                    return;
                }
                maUtil.openUrlByWebView(url,backTip);
            }
        });

        egretExternalInterface.setExternalInterface("phone_vibrate", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_PHONE_VIBRATE;
                // Gson.fromJson returns null for an empty string, so "{}" is substituted to give
                // the handler a VibrateObj with default fields instead of null; the ad and
                // app-launch callbacks below use the same guard.
                if(value==null||value.equals("")){
                    value = "{}";
                }
                message.obj = gson.fromJson(value, VibrateObj.class);
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("show_video_ad", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_SHOW_VIDEO_AD;
                if(value==null||value.equals("")){
                    value = "{}";
                }
                // The deserialised AdDataObj goes to mainHandler, which passes it unchanged to
                // adsUtil.showVideoAd.
                message.obj = gson.fromJson(value, AdDataObj.class);
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("show_banner_ad", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_SHOW_BANNER_AD;
                if(value==null||value.equals("")){
                    value = "{}";
                }
                message.obj = gson.fromJson(value, AdDataObj.class);
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("hide_banner_ad", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                // Needs no argument, so value is not parsed.
                Message message = new Message();
                message.what = TYPE_HIDE_BANNER_AD;
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("show_interstitial_ad", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_SHOW_INTERSTITIAL_AD;
                if(value==null||value.equals("")){
                    value = "{}";
                }
                message.obj = gson.fromJson(value, AdDataObj.class);
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("setH5CfgObj", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_SET_H5_CFG;
                // The raw string is passed on; setH5Cfg handles empty input and parse errors.
                message.obj = value;
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("statisticsAddUp", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_STATISTICS_ADD_UP;
                // The string must be JSON with "eventName" and a "contentObj" object; it is parsed
                // later on mainHandler.
                message.obj = value;
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("show_more_games", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_SHOW_MORE_GAME;
                message.obj = value;
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("setChannelId", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                // The value must be a decimal integer string such as "12"; Integer.parseInt is not
                // guarded here.
                sysSdk.setChannelId(Integer.parseInt(value));
            }
        });

        egretExternalInterface.setExternalInterface("check_can_go_app", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_CHECK_CAN_GO_APP;
                if(value==null||value.equals("")){
                    value = "{}";
                }
                // The JSON keys must match GoAppData's field names; unknown keys are dropped and
                // missing ones stay null.
                message.obj = gson.fromJson(value, GoAppData.class);
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("copy_to_clipboard", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_COPY_TO_CLIPBOARD;
                if(value==null||value.equals("")){
                    value = "{}";
                }
                message.obj = gson.fromJson(value, CopyData.class);
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("set_local_storage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_SET_LOCAL_STORAGE;
                // Expects JSON with "key" and "value" strings; parsing happens in the
                // TYPE_SET_LOCAL_STORAGE branch.
                message.obj = value;
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("get_local_storage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_GET_LOCAL_STORAGE;
                // Here the argument is the storage key itself, not JSON.
                message.obj = value;
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("remove_local_storage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_REMOVE_LOCAL_STORAGE;
                // Also a bare key; the handler clears it by storing an empty string.
                message.obj = value;
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("pay_by_h5", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                Message message = new Message();
                message.what = TYPE_PAY_BY_H5;
                JSONObject paramsObj = null;
                // When the argument is not JSON, a Toast is shown but the message is still sent
                // with a null payload, which the handler skips.
                try{
                    paramsObj = new JSONObject(value);
                }catch (Exception e){
                    Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                }
                message.obj = paramsObj;
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("set_splash_cfg", new INativePlayer.INativeInterface() {//设置启动页配置
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                // An empty config is dropped here, so a saved splash config is never overwritten
                // with an empty string by this call.
                if(value ==null ||value.equals("")){
                    return;
                }
                Message message = new Message();
                message.what = TYPE_SET_SPLASH_CFG;
                message.obj = value;
                mainHandler.sendMessage(message);
            }
        });

        egretExternalInterface.setExternalInterface("on_get_apk_login_data", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                // Answers only once platform login has produced data; before that the request gets
                // no reply at all.
                PlatformLoginData loginData = platformUtil.loginData;
                if(loginData==null){
                    return;
                }
                JSONObject resultJsonObj = new JSONObject();
                try{
                    // "userData" is added only when present, so the game must allow it to be
                    // missing.
                    resultJsonObj.put("loginData",loginData.loginData);
                    if(loginData.userData!=null){
                        resultJsonObj.put("userData",loginData.userData);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                egretExternalInterface.callExternalInterface("on_apk_login",resultJsonObj.toString());
            }
        });

        egretExternalInterface.setExternalInterface("http_request", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                // Empty requests get no reply; others go to subHandler because
                // Util.getResultForHttp does network I/O.
                if(value == null||value.equals("")){
                    return;
                }
                Message message = new Message();
                message.what = TYPE_HTTP_REQUEST;
                message.obj = value;
                subHandler.sendMessage(message);
            }
        });
    }

    /**
     * Both conditions must hold, preloading having run its minimum time and the game reporting
     * init, so this may be called from either side and only the later call does anything.
     */
    public void goToGameView(){
        if(!preLoadingView.minLoadComplete){
            return;
        }
        if(!gameInited){
            return;
        }
        // canRemove is a further check owned by the preloading view; if it fails, the view stays
        // until another call.
        if(preLoadingView.canRemove()){
            preLoadingView.removeView();
        }
    }

    /**
     * Created in a field initializer during construction on the UI thread, so it binds to the main
     * looper; every case here may touch views and dialogs.
     */
    public Handler mainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case TYPE_SHOW_VIDEO_AD:
                    adsUtil.showVideoAd((AdDataObj)msg.obj);
                    break;
                case TYPE_GOTO_GAME_VIEW://进入游戏视图显示
                    goToGameView();
                    break;
                case TYPE_SET_H5_CFG:
                    setH5Cfg((String)msg.obj);
                    break;
                case TYPE_INIT_PERMISSION_COMPLETE://初始化权限
                    // The flag is set before initAdSdks so that the ad utility knows permissions
                    // are settled when it runs.
                    adsUtil.initPermissionsComplete = true;
                    adsUtil.initAdSdks();
                    break;
                case TYPE_LOAD_G_VERSION_COMPLETE://加载g版本完成
                    createGameView();
                    break;
                case TYPE_STATISTICS_ADD_UP:
                    try{
                        JSONObject tmpParamsJsonObj = new JSONObject((String)msg.obj);
                        // Bad JSON, a missing "eventName" or a non-object "contentObj" shows the
                        // exception text as a Toast instead of sending the statistic.
                        sysSdk.addUp(tmpParamsJsonObj.getString("eventName"),tmpParamsJsonObj.getJSONObject("contentObj"));
                    }catch (Exception e){
                        Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                    }
                    break;
                case TYPE_SHOW_BANNER_AD:
                    adsUtil.showBannerAd((AdDataObj)msg.obj);
                    break;
                case TYPE_HIDE_BANNER_AD:
                    adsUtil.hideBannerAd();
                    break;
                case TYPE_SHOW_INTERSTITIAL_AD:
                    adsUtil.showInterstitialAd((AdDataObj)msg.obj);
                    break;
                case TYPE_PHONE_VIBRATE:
                    maUtil.vibratePhone((VibrateObj)msg.obj);
                    break;
                case TYPE_CHECK_CAN_GO_APP:
                    final GoAppData goAppData = (GoAppData)msg.obj;
                    // Tried in order: open the installed app after confirmation; else open the
                    // store when the store app is installed and a store URL exists; else download
                    // the package. When none applies, nothing happens and no report is sent.
                    if(goAppData.packName!=null && maUtil.checkApkExist(goAppData.packName)){
                        new AlertDialog.Builder(MainActivity.this, R.style.DialogAlertTheme)
                                .setTitle("您确定要打开"+goAppData.gameName+"吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        maUtil.openApp(goAppData.packName);
                                        JSONObject paramsObj = new JSONObject();
                                        try{
                                            paramsObj.put("aim",goAppData.packName);
                                            paramsObj.put("name",goAppData.gameName);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }

                                        // The game is told about the jump only after the user
                                        // confirms; cancelling sends nothing.
                                        Message playMoreMsg = new Message();
                                        playMoreMsg.what = TYPE_PLAY_MORE_GAME;
                                        playMoreMsg.obj = paramsObj;
                                        mainHandler.sendMessage(playMoreMsg);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }else if(goAppData.appShopPackName!=null&&maUtil.checkApkExist(goAppData.appShopPackName)&&goAppData.appShopGoUrl!=null){
                        // Unlike the first branch, the store is opened without asking, and the
                        // report is sent at once.
                        maUtil.goAppShop(goAppData.appShopGoUrl);
                        JSONObject paramsObj = new JSONObject();
                        try{
                            paramsObj.put("aim",goAppData.appShopGoUrl);
                            paramsObj.put("name",goAppData.gameName);
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        Message playMoreMsg = new Message();
                        playMoreMsg.what = TYPE_PLAY_MORE_GAME;
                        playMoreMsg.obj = paramsObj;
                        mainHandler.sendMessage(playMoreMsg);
                    }else if(goAppData.downloadUrl!=null){
                        // The game name is used as the download file name, and true asks
                        // downloadByIntent to install after download.
                        maUtil.downloadByIntent(goAppData.downloadUrl,goAppData.gameName,true);
                        JSONObject paramsObj = new JSONObject();
                        try{
                            paramsObj.put("aim",goAppData.downloadUrl);
                            paramsObj.put("name",goAppData.gameName);
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        Message playMoreMsg = new Message();
                        playMoreMsg.what = TYPE_PLAY_MORE_GAME;
                        playMoreMsg.obj = paramsObj;
                        mainHandler.sendMessage(playMoreMsg);
                    }
                    break;
                case TYPE_PLAY_MORE_GAME://app内游戏进行跳转
                    // The payload is a JSONObject built above; toString gives its JSON text, and a
                    // null payload becomes an empty string.
                    Object jumpToObj = msg.obj;
                    String jumpToStr = "";
                    if(jumpToObj!=null){
                        jumpToStr = jumpToObj.toString();
                    }
                    egretExternalInterface.callExternalInterface("on_apk_play_more_game",jumpToStr);
                    break;
                case TYPE_COPY_TO_CLIPBOARD:
                    CopyData copyData = (CopyData)msg.obj;
                    // isSuccess is set on the same object that is echoed back, so the game
                    // receives its own request plus the result flag.
                    try {
                        maUtil.copyToClipboard(copyData);
                        copyData.isSuccess = true;
                    } catch (Exception e) {
                        copyData.isSuccess = false;
                    }
                    egretExternalInterface.callExternalInterface("on_apk_copy_result",gson.toJson(copyData));
                    break;
                case TYPE_SET_LOCAL_STORAGE:
                    try{
                        JSONObject tmpParamsJsonObj = new JSONObject((String)msg.obj);
                        maUtil.setLocalStorage(tmpParamsJsonObj.getString("key"),tmpParamsJsonObj.getString("value"));
                    }catch (Exception e){
                        Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                    }
                    break;
                case TYPE_GET_LOCAL_STORAGE:
                    // Starts as "", which is what the game receives if the lookup itself throws.
                    String localStorageGet = "";
                    try{
                        String key = (String)msg.obj;
                        localStorageGet = maUtil.getLocalStorage(key);
                        // Any key containing "loginData" gets special handling: an empty stored
                        // value becomes "{}", and the device phone number is added when available,
                        // e.g. stored "" gives {"phone":"<number>"}.
                        if(key.indexOf("loginData")!=-1){//查询登录数据
                            if(localStorageGet.equals("")){//初始化本地存储数据
                                localStorageGet = "{}";
                            }
                            JSONObject loginDataJsonObj = new JSONObject(localStorageGet);
                            //获取本机号码
                            String nativePhoneNumber = maUtil.getNativePhoneNumber();
                            if(nativePhoneNumber!=null && !nativePhoneNumber.equals("")){
                                loginDataJsonObj.put("phone",nativePhoneNumber);
                            }
                            localStorageGet = loginDataJsonObj.toString();
                        }
                    }catch (Exception e){
                        Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                    }finally {
                        // In finally, so the game always gets a reply, even after an exception;
                        // the value is whatever localStorageGet held when the error hit.
                        egretExternalInterface.callExternalInterface("get_local_storage_fromApk",localStorageGet);
                    }
                    break;
                case TYPE_REMOVE_LOCAL_STORAGE:
                    // Removal is done by storing an empty string under the key, which the
                    // "loginData" branch above treats the same as a missing value.
                    maUtil.setLocalStorage((String)msg.obj,"");
                    break;
                case TYPE_PAY_BY_H5:
                    JSONObject tmpPayObj = (JSONObject)msg.obj;
                    if(tmpPayObj!=null){
                        try{
                            maUtil.payByH5(tmpPayObj.getString("url"));
                        }catch (Exception e){
                            Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case TYPE_SET_SPLASH_CFG:
                    // Saved for the next launch: checkAndShowSplashAd reads "splashCfg" from
                    // storage during createGameView.
                    maUtil.setLocalStorage("splashCfg",(String)msg.obj);
                    break;
                case TYPE_SHOW_MORE_GAME:
                    sysSdk.showMoreGames();
                    break;
            }
        }
    };

    /**
     * Serialised by Gson for the "setApkInfo" event; the field names become the JSON keys.
     */
    private class ApkInfo{
        String apkVersionName;
        int curApkVersion;
        int x5Version;
        String langAndCountry;
    }

    /**
     * Filled by Gson from the game's share request; flag and shareIconIndex are passed to
     * maUtil.shareToWx unchanged.
     */
    private class ShareObj{
        String title;
        String desc;
        String url;
        int flag;
        int shareIconIndex;
    }

    /**
     * Every field defaults to null so the branches in TYPE_CHECK_CAN_GO_APP can test which launch
     * options the game supplied.
     */
    private class GoAppData{
        String gameName = null;
        String packName = null;
        String downloadUrl = null;
        String appShopPackName = null;
        String appShopGoUrl = null;
    }

    /**
     * Applies the game's configuration and stores the raw string under "cfgFromH5Obj" so
     * checkAndShowSplashAd can rebuild it on a later launch before the game starts.
     */
    public void setH5Cfg(String tmpH5ObjStr){
        if(tmpH5ObjStr==null || tmpH5ObjStr.equals("")){
            return;
        }
        try{
            cfgFromH5Obj = gson.fromJson(tmpH5ObjStr,CfgFromH5Obj.class);
            Constants.extraHeadersUrl = cfgFromH5Obj.extraHeadersUrl;
            maUtil.setLocalStorage("cfgFromH5Obj",tmpH5ObjStr);
        }catch (Exception e){
            Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_LONG).show();
            return;
        }
        if(cfgFromH5Obj.wxAppId!=null && !cfgFromH5Obj.wxAppId.equals("")){
            maUtil.initWxApi(cfgFromH5Obj.wxAppId);
        }
        // Ad SDKs are initialised again here now that the configuration is known; this is the
        // second initAdSdks path beside the permission completion.
        adsUtil.cfgFromH5Obj = cfgFromH5Obj;
        adsUtil.initAdSdks();
        //延迟预加载视频广告
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!maUtil.isMobileDataConnected(MainActivity.this)){//是否使用手机网络
                    return;
                }
                if(cfgFromH5Obj.preLoadVideoAd){
                    int adCfgsLength = cfgFromH5Obj.adCfgs.length;
                    for(int i=0;i<adCfgsLength;i++){
                        AdCfgObj tmpAdCfgObj = cfgFromH5Obj.adCfgs[i];
                        // Configs whose platform has no AdControl in adsUtil are skipped, so one
                        // unknown platform does not stop the rest from loading.
                        AdControl tmpAdControl = adsUtil.getAdControlByPlatform(tmpAdCfgObj.platform);
                        if(tmpAdControl==null){
                            continue;
                        }
                        if(cfgFromH5Obj.preLoadVideoAd){
                            tmpAdControl.loadVideoAd(new AdDataObj(),cfgFromH5Obj.orientation);
                        }
                    }
                }
            }
        }, 5000);
    }

    /**
     * Returns true only when a stored splash config asks for an ad and adsUtil.showSplashAd
     * reports it was shown; a false result makes createGameView start the preloading view at once.
     */
    public boolean checkAndShowSplashAd(){
        String splashCfgStr = maUtil.getLocalStorage("splashCfg");
        if(splashCfgStr==null || splashCfgStr.equals("")){
            return false;
        }
        int needShowSplashAd = 0;
        try{
            JSONObject splashCfgJsonObj = new JSONObject(splashCfgStr);
            // If parsing fails, needShowSplashAd stays 0 and no splash is shown.
            needShowSplashAd = splashCfgJsonObj.getInt("needShowSplashAd");
        }catch (Exception e){
            Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_LONG);
        }
        if(needShowSplashAd<=0){
            return false;
        }
        // The splash layout is added over the existing content at full size, centred, so it covers
        // the game until removeSplashView detaches it.
        splashView = LayoutInflater.from(this).inflate(R.layout.activity_splash, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addContentView(splashView,params);
        mSplashContainer = this.findViewById(R.id.splash_container);

        // The ad utility gets the configuration saved by the previous setH5Cfg, since the game has
        // not yet sent a fresh one at this point.
        String cfgFromH5ObjStr = maUtil.getLocalStorage("cfgFromH5Obj");
        adsUtil.cfgFromH5Obj = gson.fromJson(cfgFromH5ObjStr,CfgFromH5Obj.class);
        // Marked complete without waiting for the permission callback, so the splash ad can be set
        // up right away.
        adsUtil.initPermissionsComplete = true;
        adsUtil.initAdSdks();
        return adsUtil.showSplashAd(new AdDataObj());
    }

    public void removeSplashView(){
        // With no splash shown, this only starts the preloading view, so it is also how the
        // non-splash path continues startup.
        if(splashView==null){
            preLoadingView.initView(Constants.config.isShowJkg);
            return;
        }
        try{
            splashView.setVisibility(View.INVISIBLE);
            //从父视图中移除闪屏
            ViewGroup parentView = (ViewGroup)splashView.getParent();
            // Detaching from the parent frees the overlay; if that throws, the view is moved far
            // off-screen instead, so the game view is not hidden either way.
            parentView.removeView(splashView);
        }catch (Exception e){
            splashView.setX(10000);
        }
        // Cleared so a second call takes the early branch and does not try to remove the view
        // again.
        splashView = null;
        preLoadingView.initView(Constants.config.isShowJkg);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // gameView may still be null if the version download has not finished, so pause and resume
        // are skipped until it exists.
        if(gameView!=null){
            gameView.pause();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(gameView!=null){
            gameView.resume();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // quitSafely lets messages already due finish and then stops the background thread; later
        // posts to subHandler are not delivered.
        subHandler.getLooper().quitSafely();
    }

    @Override
    public void onBackPressed() {
        // Back is handled by priority: an open payment web view asks whether to abandon payment;
        // otherwise a secondary web view closes, with a prompt only when a back tip was given;
        // otherwise the user is asked whether to leave the game.
        if(maUtil.payWebView!=null){
            new AlertDialog.Builder(this, R.style.DialogAlertTheme)
                    .setTitle("您确定要放弃支付吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            maUtil.payWebView.quitPay();//退出支付
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }else if(maUtil.otherWebView!=null){
            if(maUtil.otherWebViewBackTip!=null&&!maUtil.otherWebViewBackTip.equals("")){
                new AlertDialog.Builder(this, R.style.DialogAlertTheme)
                        .setTitle("您确定要返回游戏吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                maUtil.removeOtherWebView();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }else{
                maUtil.removeOtherWebView();
            }
        }else{
            new AlertDialog.Builder(this, R.style.DialogAlertTheme)
                    .setTitle("您确定要退出游戏吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The game is told about the exit first and ads are shut down;
                            // platform exit waits 300 ms so those calls get a chance to run.
                            egretExternalInterface.callExternalInterface("on_app_exit","");
                            adsUtil.exit();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    platformUtil.exitGame();
                                }
                            }, 300);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Declared at the end, but as a compile-time constant it can still serve as a case label in
     * both handlers above; its value is 1+18 = 19.
     */
    private static final int TYPE_LOAD_G_VERSION_COMPLETE = TYPE_PRE_LOADING_UPDATE + 18;//加载gVersion数据完成
}
