/*
 * Chooses which platform control serves each ad request, and starts those controls from
 * cfgFromH5Obj. initAdSdks does its work once, and only after initPermissionsComplete is true and
 * cfgFromH5Obj is set. The video, banner and interstitial show methods call it instead of showing
 * when it has not yet run. getAdControlByAdRight picks a control from per-config weights. For
 * video it also lowers platforms that recently failed or stalled, and steers away from the last
 * used one inside the no-repeat window. The public timestamps and canStartAd are shared with
 * AdControl.myHandler, which writes them as video events arrive.
 */
package ads;

import ads.qq.QqAdControl;
import ads.tt.TtAdControl;

import android.widget.Toast;

import config.CfgFromH5Obj;

import main.MainActivity;

import utils.EgretExternalInterface;
import utils.Util;

public class AdsUtil {
    private MainActivity mainActivity;
    private EgretExternalInterface egretExternalInterface;
    /**
     * getAdControlByPlatform always returns these same two instances, so reference comparison with
     * lastUseAdControl identifies the platform.
     */
    private TtAdControl ttAdControl = new TtAdControl();
    private QqAdControl qqAdControl = new QqAdControl();

    /**
     * The timestamp and platform fields below are written by AdControl.myHandler and read by the
     * video selection logic here.
     */
    public long lastAdRewardTime = 0;
    public long lastAdStartTime = 0;
    public long lastAdErrorTime = 0;
    public String lastAdErrorPlatform = "";
    public long lastAdStartLoadTime = 0;
    public String lastAdStartLoadPlatform = "";
    /**
     * Set only by video selections. Banner choices are tracked separately so that hideBannerAd
     * reaches the right control.
     */
    private AdControl lastUseAdControl;
    private AdControl lastUseBannerAdControl;
    public CfgFromH5Obj cfgFromH5Obj = null;
    boolean isAdSdkInit = false;
    public boolean initPermissionsComplete = false;

    /**
     * False until initAdSdks finishes; while it is false, showVideoAd returns without showing or
     * calling back.
     */
    public boolean canStartAd = false;

    public AdsUtil(MainActivity mainActivity, EgretExternalInterface egretExternalInterface) {
        this.mainActivity = mainActivity;
        this.egretExternalInterface = egretExternalInterface;
    }

    /**
     * Returns null for any other platform string, and callers skip or report that case. A null
     * platform throws.
     */
    public AdControl getAdControlByPlatform(String platform) {
        if (platform.equals("tt")) {
            return ttAdControl;
        } else if (platform.equals("qq")) {
            return qqAdControl;
        }
        return null;
    }

    /**
     * Each early return leaves isAdSdkInit false, so a later call can retry once permissions and
     * config are present.
     */
    public void initAdSdks() {
        if (isAdSdkInit) return;
        if (initPermissionsComplete == false) return;
        if (cfgFromH5Obj == null) return;
        int adCfgsLength = cfgFromH5Obj.adCfgs.length;
        for(int i = 0; i < adCfgsLength; i++) {
            AdCfgObj adCfgObj = cfgFromH5Obj.adCfgs[i];
            AdControl adControl = getAdControlByPlatform(adCfgObj.platform);
            // Config entries whose platform has no control are skipped rather than failing the
            // whole init.
            if (adControl == null) continue;
            boolean preLoadVideoAd = cfgFromH5Obj.preLoadVideoAd;
            // Video preloading is turned off per platform when Wi-Fi is not connected or that
            // platform's video weight is 0 or below.
            if (mainActivity.maUtil.isWifiConnected(mainActivity) == false || adCfgObj.right <= 0) {
                preLoadVideoAd = false;
            }
            adControl.initSdk(mainActivity, egretExternalInterface, adCfgObj, preLoadVideoAd, cfgFromH5Obj.orientation, this);
        }
        // Set even if no entry matched a known platform, so init is never retried after this
        // point.
        isAdSdkInit = true;
        canStartAd = true;
    }
    /**
     * Returns null when no config is present, or when the chosen entry's platform is not "tt" or
     * "qq".
     */
    public AdControl getAdControlByAdRight(int adType) {
        if (cfgFromH5Obj == null) return null;
        long currentTime = System.currentTimeMillis();
        int adCfgsLength = cfgFromH5Obj.adCfgs.length;
        float[] rights = new float[adCfgsLength];
        String[] platforms = new String[adCfgsLength];
        long passErrorTime =  currentTime - lastAdErrorTime;
        for(int i = 0; i < adCfgsLength; i++) {
            AdCfgObj adCfgObj = cfgFromH5Obj.adCfgs[i];
            if (adType == AdControl.AD_TYPE_VIDEO) {
                rights[i] = adCfgObj.right;
                // Example: if "tt" failed 20 seconds ago, its weight becomes 0.01 instead of its
                // configured right, so it can still win, but rarely.
                if (passErrorTime < 60*1000 && adCfgObj.platform.equals(lastAdErrorPlatform)) {
                    rights[i] = 0.01F;
                }
                // The last video control is still loading or playing; if that load began 3 or more
                // seconds ago, its platform is demoted like a failed one.
                if (
                        (lastUseAdControl != null) &&
                        (
                            (lastUseAdControl.videoState == AdControl.STATE_START_LOAD) ||
                            (lastUseAdControl.videoState == AdControl.STATE_START_PLAY)
                        )
                    ) {
                    if (lastAdStartLoadPlatform != null && adCfgObj.platform.equals(lastAdStartLoadPlatform)) {
                        // the platform has been loading or playing for at least 3s, lower its weight
                        if (System.currentTimeMillis() - lastAdStartLoadTime >= 3000) {
                            rights[i] = 0.01F;
                        }
                    }
                }
            } else if (adType == AdControl.AD_TYPE_BANNER) {
                rights[i] = adCfgObj.bannerRight;
            } else if (adType == AdControl.AD_TYPE_INTERSTITIAL) {
                rights[i] = adCfgObj.interstitialRight;
            } else if (adType == AdControl.AD_TYPE_SPLASH) {
                rights[i] = adCfgObj.splashRight;
            }
            platforms[i] = adCfgObj.platform;
        }
        int index = Util.getIndexByRights(rights);
        AdControl adControl = getAdControlByPlatform(platforms[index]);
        if (adType == AdControl.AD_TYPE_VIDEO) {
            // The play length of the last video is taken from start to close. If the last close
            // came before the last start, so the video is still open or was never closed, a
            // 30-second play is assumed.
            long passTime = lastAdRewardTime - lastAdStartTime;
            if (passTime < 0) {
                passTime = 30*1000L;
            }
            // Example with minSecNoRepeat 10: a start at 70 s and a close at 100 s give passTime
            // 30 s. At 105 s both tests give 5 s, which is under 10 s, so another platform is
            // tried.
            if (currentTime - lastAdRewardTime < cfgFromH5Obj.minSecNoRepeat * 1000L ||
                    currentTime - lastAdStartTime - passTime < cfgFromH5Obj.minSecNoRepeat * 1000L){
                float[] rights1 = new float[adCfgsLength];
                String[] platforms1 = new String[adCfgsLength];
                boolean canUse = false;
                for(int i = 0; i < adCfgsLength; i++) {
                    AdCfgObj adCfgObj = cfgFromH5Obj.adCfgs[i];
                    AdControl tempAdControl = getAdControlByPlatform(adCfgObj.platform);
                    // The last used control gets weight 0; canUse records whether any other entry
                    // remains to choose from.
                    if (tempAdControl == lastUseAdControl) {
                        rights1[i] = 0.f;
                        platforms1[i] = adCfgObj.platform;
                    } else {
                        rights1[i] = adCfgObj.right;
                        platforms1[i] = adCfgObj.platform;
                        canUse = true;
                    }
                }
                // With no alternative the first pick stands, even if it is the same platform
                // again.
                if (canUse) {
                    int index1 = Util.getIndexByRights(rights1);
                    adControl = getAdControlByPlatform(platforms1[index1]);
                }
            }
            // Recorded even when the result is null, so the next video request compares against
            // it.
            lastUseAdControl = adControl;
        }
        return adControl;
    }
    /**
     * Called before init: the permissions flag is forced true, init is attempted, and the game
     * immediately gets a video error for this request.
     */
    public void showVideoAd(AdDataObj adDataObj) {
        if (isAdSdkInit == false) {
            initPermissionsComplete = true;
            initAdSdks();
            egretExternalInterface.callExternalInterface("on_apk_video_error", "");
            return;
        }
        try {
            // A video stuck loading or playing for 3 seconds or more no longer blocks new
            // requests.
            if (
                    (lastUseAdControl != null) &&
                            (
                                    (lastUseAdControl.videoState == AdControl.STATE_START_LOAD) ||
                                            (lastUseAdControl.videoState == AdControl.STATE_START_PLAY)
                            )
            ) {
                if (System.currentTimeMillis() - lastAdStartLoadTime >= 3000) {
                    canStartAd = true;
                }
            }
        } catch (Exception ex) {
            Toast.makeText(mainActivity, ex.toString(), Toast.LENGTH_LONG);
        }

        if (canStartAd == false) {
            return;
        }
        // The previous video control is stopped before a new one is chosen, so two video flows are
        // never active through this path.
        if (lastUseAdControl != null) {
            lastUseAdControl.stopVideoAd();
        }
        AdControl adControl = getAdControlByAdRight(AdControl.AD_TYPE_VIDEO);
        if (adControl != null) {
            adControl.showVideoAd(adDataObj);
        } else {
            // Sends a text for the game to display, then a video error, so the game is not left
            // waiting.
            egretExternalInterface.callExternalInterface("showAppMessage", "获取视频出错，请重启应用试试！");
            egretExternalInterface.callExternalInterface("on_apk_video_error", "");
        }
    }

    public void showBannerAd(AdDataObj adDataObj) {
        if (isAdSdkInit == false) {
            initPermissionsComplete = true;
            initAdSdks();
            return;
        }
        // The current banner is hidden first, even when the same platform is chosen again.
        hideBannerAd();
        lastUseBannerAdControl = getAdControlByAdRight(AdControl.AD_TYPE_BANNER);
        if (lastUseBannerAdControl != null) {
            lastUseBannerAdControl.showBannerAd(adDataObj);
        }
    }

    public void hideBannerAd() {
        if (lastUseBannerAdControl != null) {
            lastUseBannerAdControl.hideBannerAd();
        }
    }

    public void showInterstitialAd(AdDataObj adDataObj) {
        if (isAdSdkInit == false) {
            initPermissionsComplete = true;
            initAdSdks();
            return;
        }
        AdControl adControl = getAdControlByAdRight(AdControl.AD_TYPE_INTERSTITIAL);
        if (adControl != null) {
            adControl.showInterstitialAd(adDataObj);
        }
    }

    /**
     * Unlike the other show methods this does not check isAdSdkInit. It returns false when no
     * control is chosen.
     */
    public boolean showSplashAd(AdDataObj adDataObj) {
        AdControl adControl = getAdControlByAdRight(AdControl.AD_TYPE_SPLASH);
        if (adControl != null) {
            return adControl.showSplashAd(adDataObj);
        }
        return false;
    }

    /**
     * Both controls are told to exit, whether or not they were configured.
     */
    public void exit() {
        ttAdControl.exit();
        qqAdControl.exit();
    }
}
