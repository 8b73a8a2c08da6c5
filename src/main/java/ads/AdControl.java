/*
 * Base for the per-platform ad controls that AdsUtil chooses between. It holds the activity,
 * bridge, config and shared AdsUtil stored by initSdk, which must run before any show method
 * because those methods read adCfgObj and adsUtil. Each show method fills an empty posId with the
 * AdCfgObj default for its ad type, and the banner and interstitial methods also keep the request.
 * Ad events reach myHandler as numbered messages. It forwards them to the game through
 * egretExternalInterface and updates AdsUtil's timestamps, the canStartAd gate and this control's
 * videoState.
 */
package ads;

import android.os.Handler;
import android.os.Message;

import main.MainActivity;

import org.json.JSONObject;

import utils.EgretExternalInterface;

public class AdControl {
    /**
     * Orientation values; AdsUtil passes cfgFromH5Obj.orientation through initSdk.
     */
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
    /**
     * Ad type codes that AdsUtil.getAdControlByAdRight uses to choose which weight field of
     * AdCfgObj applies.
     */
    public static final int AD_TYPE_VIDEO = 1;
    public static final int AD_TYPE_BANNER = 2;
    public static final int AD_TYPE_INTERSTITIAL = 3;
    public static final int AD_TYPE_SPLASH = 4;

    /**
     * Values of Message.what that myHandler understands; any other value is ignored.
     */
    protected static final int VIDEO_LOADED = 1;
    protected static final int VIDEO_ERROR = 2;
    protected static final int VIDEO_CLICK = 3;
    protected static final int VIDEO_CLOSE_GET = 4;
    protected static final int VIDEO_CLOSE_NO_GET = 5;
    protected static final int VIDEO_START = 6;
    protected static final int INTERSTITIAL_LOAD = 7;
    protected static final int INTERSTITIAL_ERROR = 8;
    protected static final int INTERSTITIAL_CLICK = 9;
    protected static final int BANNER_LOAD = 10;
    protected static final int BANNER_ERROR = 11;
    protected static final int BANNER_CLICK = 12;
    protected static final int VIDEO_START_LOAD = 13;

    /**
     * Values of videoState. AdsUtil treats STATE_START_LOAD and STATE_START_PLAY as a video still
     * in progress on this control.
     */
    public static final int STATE_START_LOAD = 1;
    public static final int STATE_START_PLAY = 2;
    public static final int STATE_START_END = 3;
    /**
     * Starts at 0, which matches none of the STATE_ constants, so a control that has never loaded
     * a video is not counted as busy.
     */
    public int videoState = 0;

    protected MainActivity mainContext;
    protected EgretExternalInterface egretExternalInterface;
    protected boolean isHideByControl;
    /**
     * Stored as given; the base class does not read it.
     */
    protected int orientation;

    protected AdCfgObj adCfgObj;
    protected AdDataObj bannerAdDataObj;
    protected AdDataObj interstitialAdDataObj;
    protected AdsUtil adsUtil;



    /**
     * Stores references only; nothing is loaded here.
     */
    public void initSdk(MainActivity mainContext, EgretExternalInterface egretExternalInterface,
                        AdCfgObj adCfgObj, boolean preLoadVideoAd, int orientation, AdsUtil adsUtil) {
        this.mainContext = mainContext;
        this.egretExternalInterface = egretExternalInterface;
        this.adCfgObj = adCfgObj;
        this.orientation = orientation;
        this.adsUtil = adsUtil;
    }

    /**
     * A null or empty posId is replaced by the config's video position id, so the caller's
     * AdDataObj is changed in place.
     */
    public void loadVideoAd(AdDataObj adDataObj, int type) {
        if (adDataObj.posId == null || adDataObj.posId.equals("")) {
            adDataObj.posId = this.adCfgObj.posId;
        }

    }

    /**
     * Closes the shared gate, so AdsUtil.showVideoAd refuses new videos until myHandler reopens it
     * on an error or a close.
     */
    public void showVideoAd(AdDataObj adDataObj) {
        adsUtil.canStartAd = false;
        if (adDataObj.posId == null || adDataObj.posId.equals("")) {
            adDataObj.posId = this.adCfgObj.posId;
        }
    }

    /**
     * Clearing isHideByControl marks the banner as wanted again after an earlier hideBannerAd.
     */
    public void showBannerAd(AdDataObj adDataObj) {
        if (adDataObj.posId == null || adDataObj.posId.equals("")) {
            adDataObj.posId = this.adCfgObj.bannerPosId;
        }
        this.bannerAdDataObj = adDataObj;
        this.isHideByControl = false;
    }

    public void exit() {

    }

    public void hideBannerAd() {
        this.isHideByControl = true;
    }

    /**
     * The interstitial default comes from interstitiaPosId, spelled as declared in AdCfgObj.
     */
    public void showInterstitialAd(AdDataObj adDataObj) {
        if (adDataObj.posId == null || adDataObj.posId.equals("")) {
            adDataObj.posId = this.adCfgObj.interstitiaPosId;
        }
        this.interstitialAdDataObj = adDataObj;
    }

    /**
     * Returns false at this level, which AdsUtil.showSplashAd passes straight back to its caller.
     */
    public boolean showSplashAd(AdDataObj adDataObj) {
        if (adDataObj.posId == null || adDataObj.posId.equals("")) {
            adDataObj.posId = this.adCfgObj.splashPosId;
        }
        return false;
    }

    public void stopVideoAd() {

    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs this control.
     * Callbacks can post messages from elsewhere, and the shared state is then updated on that one
     * thread.
     */
    public Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
                default:
                    return;
                case VIDEO_LOADED:
                    // The game gets the load time in milliseconds as a string.
                    egretExternalInterface.callExternalInterface("on_apk_video_loaded", "" + System.currentTimeMillis());
                    return;
                case VIDEO_ERROR:
                    egretExternalInterface.callExternalInterface("on_apk_video_error", "");
                    // These error fields let AdsUtil give this platform a weight of 0.01 for the
                    // next 60 seconds. message.obj must be a String or null, or the cast throws.
                    adsUtil.lastAdErrorTime = System.currentTimeMillis();
                    adsUtil.lastAdErrorPlatform = (String)message.obj;
                    // Reopens the gate so the player can ask for another video after a failure.
                    adsUtil.canStartAd = true;
                    videoState = STATE_START_END;
                    return;
                case VIDEO_START_LOAD:
                    // Starts the 3-second window after which AdsUtil treats a load that has not
                    // finished as stalled.
                    adsUtil.lastAdStartLoadTime = System.currentTimeMillis();
                    adsUtil.lastAdStartLoadPlatform = (String)message.obj;
                    videoState = STATE_START_LOAD;
                    return;
                case VIDEO_CLICK:
                    egretExternalInterface.callExternalInterface("on_apk_video_click", "");
                    return;
                case VIDEO_CLOSE_GET:
                    // Sends JSON such as {"isSuccess":1,"time":<ms>}. JSONObject.put declares
                    // JSONException, which is why the try is here.
                    JSONObject rewardResult = new JSONObject();
                    try
                    {
                        rewardResult.put("isSuccess", 1);
                        rewardResult.put("time", System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    egretExternalInterface.callExternalInterface("on_apk_video_close", rewardResult.toString());
                    // The close time is recorded whether or not a reward was earned. AdsUtil
                    // subtracts lastAdStartTime from it to get the play length for its no-repeat
                    // check.
                    adsUtil.lastAdRewardTime = System.currentTimeMillis();
                    adsUtil.canStartAd = true;
                    videoState = STATE_START_END;
                    return;
                case VIDEO_CLOSE_NO_GET:
                    JSONObject noRewardResult = new JSONObject();
                    try
                    {
                        noRewardResult.put("isSuccess", 0);
                        noRewardResult.put("time", System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    egretExternalInterface.callExternalInterface("on_apk_video_close", noRewardResult.toString());
                    adsUtil.lastAdRewardTime = System.currentTimeMillis();
                    adsUtil.canStartAd = true;
                    videoState = STATE_START_END;
                    return;
                case VIDEO_START:
                    // Paired with lastAdRewardTime in AdsUtil to measure how long the last video
                    // ran.
                    adsUtil.lastAdStartTime = System.currentTimeMillis();
                    videoState = STATE_START_PLAY;
                    return;
                case INTERSTITIAL_LOAD:
                    egretExternalInterface.callExternalInterface("on_apk_interstitial_loaded", "");
                    return;
                case INTERSTITIAL_ERROR:
                    egretExternalInterface.callExternalInterface("on_apk_interstitial_error", "");
                    return;
                case INTERSTITIAL_CLICK:
                    egretExternalInterface.callExternalInterface("on_apk_interstitial_click", "");
                    return;
                case BANNER_LOAD:
                    egretExternalInterface.callExternalInterface("on_apk_banner_loaded", "");
                    return;
                case BANNER_ERROR:
                    egretExternalInterface.callExternalInterface("on_apk_banner_error", "");
                    return;
                case BANNER_CLICK:
                    egretExternalInterface.callExternalInterface("on_apk_banner_click", "");
                    return;
            }

        }
    };
}
