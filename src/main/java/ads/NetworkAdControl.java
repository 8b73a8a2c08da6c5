/*
 * Runs one ad platform's video, banner, interstitial and splash ads through an AdNetwork instance
 * and reports each ad event to the shared AdControl handler as a Message whose obj is the platform
 * name. initSdk must run first, because it creates the AdNetwork that every other method loads
 * from. The video, banner and splash ads are each held in one field. Video listeners clear their
 * field on close or error, so the next request loads afresh. Interstitials are not kept at all.
 */
package ads;

import adnetwork.AdNetwork;

import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import main.MainActivity;

import utils.EgretExternalInterface;

/**
 * 广告平台在广告网络上的控制：把广告网络的事件转成AdControl的消息
 */
public class NetworkAdControl extends AdControl {

    /**
     * Put into every posted message so the handler can tell which platform sent it; the subclass
     * constructor fixes it.
     */
    private String platform;
    private AdNetwork adNetwork;
    /**
     * The current video. It stays non-null from loadVideo until the video closes, fails, or
     * stopVideoAd destroys it.
     */
    private AdNetwork.Ad videoAd;
    private AdNetwork.Ad bannerAd;
    private AdNetwork.Ad splashAd;

    protected NetworkAdControl(String platform) {
        this.platform = platform;
    }

    /**
     * Sends only the event code and the platform name. A fresh Message is built each time, since a
     * sent Message belongs to the queue.
     */
    private void post(int what) {
        Message message = new Message();
        message.what = what;
        message.obj = platform;
        myHandler.sendMessage(message);
    }

    @Override
    public void initSdk(MainActivity mainContext, EgretExternalInterface egretExternalInterface,
                        AdCfgObj adCfgObj, boolean preLoadVideoAd, int orientation, AdsUtil adsUtil) {
        super.initSdk(mainContext, egretExternalInterface, adCfgObj, preLoadVideoAd, orientation, adsUtil);
        // Made on each initSdk call with that config's appId. Calling initSdk again, as a test
        // does with an empty config, replaces it.
        adNetwork = new AdNetwork(mainContext, adCfgObj.appId);
        if (preLoadVideoAd) {
            // The preload uses a blank AdDataObj, and the orientation goes in as loadVideoAd's
            // type argument.
            loadVideoAd(new AdDataObj(), orientation);
        }
    }

    @Override
    public void loadVideoAd(AdDataObj adDataObj, int type) {
        super.loadVideoAd(adDataObj, type);
        // 预加载不打断正在播放的视频
        if (videoAd == null || !videoAd.isShowing()) {
            // loadVideo first destroys the current video. Without this check, a preload would
            // destroy a video that is being watched.
            loadVideo(adDataObj.posId, false);
        }
    }

    private void loadVideo(String posId, final boolean showWhenLoaded) {
        // Drops any earlier video so that the field never points at a stale ad.
        stopVideoAd();
        post(VIDEO_START_LOAD);
        // The returned ad is stored at once; the listener callbacks below read and clear this same
        // field.
        videoAd = adNetwork.load(AdNetwork.VIDEO, posId, new AdNetwork.AdListener() {
            @Override
            public void onLoaded() {
                post(VIDEO_LOADED);
                if (showWhenLoaded) {
                    // True only on showVideoAd's fallback path. A preload loads without showing
                    // and waits for showVideoAd.
                    showLoadedVideo();
                }
            }

            @Override
            public void onShow() {
                post(VIDEO_START);
            }

            @Override
            public void onClick() {
                post(VIDEO_CLICK);
            }

            @Override
            public void onClose(boolean completed) {
                // Cleared so that the next showVideoAd cannot reuse a closed ad and has to load a
                // new one.
                videoAd = null;
                // completed decides the reward. In the tests, a close before AdNetwork.VIDEO_MS
                // reports isSuccess 0, and a close after it reports 1.
                post(completed ? VIDEO_CLOSE_GET : VIDEO_CLOSE_NO_GET);
            }

            @Override
            public void onError(String reason) {
                videoAd = null;
                post(VIDEO_ERROR);
            }
        });
    }

    private void showLoadedVideo() {
        // -1 is MATCH_PARENT, so the video covers the whole root layout.
        videoAd.show(mainContext.rootLayout, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public void showVideoAd(AdDataObj adDataObj) {
        super.showVideoAd(adDataObj);
        // 已预加载同一广告位时直接展示
        if (videoAd != null && videoAd.loaded && !videoAd.isShowing() && adDataObj.posId != null
                && adDataObj.posId.equals(videoAd.posId)) {
            showLoadedVideo();
        } else {
            // Any mismatch takes this path: a null posId, a different posId, a load not yet
            // finished, or a video already showing. It loads with showWhenLoaded true, which first
            // destroys the current video.
            loadVideo(adDataObj.posId, true);
        }
    }

    @Override
    public void stopVideoAd() {
        if (videoAd != null) {
            videoAd.destroy();
            videoAd = null;
        }
    }

    @Override
    public void showBannerAd(AdDataObj adDataObj) {
        super.showBannerAd(adDataObj);
        // Width and height are passed on as they are. x and y are truncated to whole-pixel
        // margins, so an x of 10.7 gives a leftMargin of 10.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adDataObj.width, adDataObj.height);
        params.leftMargin = (int) adDataObj.x;
        params.topMargin = (int) adDataObj.y;
        // Keeps the latest banner so that hideBannerAd and exit can destroy it.
        bannerAd = loadAndShow(AdNetwork.BANNER, adDataObj.posId, params, BANNER_LOAD, BANNER_CLICK, BANNER_ERROR);
    }

    /**
     * 加载横幅或插屏广告，加载完成后盖在游戏上展示
     */
    private AdNetwork.Ad loadAndShow(int kind, String posId, final FrameLayout.LayoutParams params,
                                     final int loadWhat, final int clickWhat, final int errorWhat) {
        // A one-element array lets the listener, which can only capture final variables, reach the
        // ad that load returns after the listener has been built.
        final AdNetwork.Ad[] ad = new AdNetwork.Ad[1];
        ad[0] = adNetwork.load(kind, posId, new AdNetwork.AdListener() {
            @Override
            public void onLoaded() {
                // The ad is shown before the load event is posted, so the handler sees it already
                // on screen.
                ad[0].show(mainContext.rootLayout, params);
                post(loadWhat);
            }

            @Override
            public void onClick() {
                post(clickWhat);
            }

            @Override
            public void onError(String reason) {
                post(errorWhat);
            }
        });
        // The interstitial caller ignores this return value.
        return ad[0];
    }

    @Override
    public void hideBannerAd() {
        super.hideBannerAd();
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    @Override
    public void showInterstitialAd(AdDataObj adDataObj) {
        super.showInterstitialAd(adDataObj);
        // -2 is WRAP_CONTENT, so the interstitial keeps its own size and is centred. Its reference
        // is not kept, so hideBannerAd and exit leave it alone.
        loadAndShow(AdNetwork.INTERSTITIAL, adDataObj.posId, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER),
                INTERSTITIAL_LOAD, INTERSTITIAL_CLICK, INTERSTITIAL_ERROR);
    }

    @Override
    public boolean showSplashAd(AdDataObj adDataObj) {
        super.showSplashAd(adDataObj);
        splashAd = adNetwork.load(AdNetwork.SPLASH, adDataObj.posId, new AdNetwork.AdListener() {
            @Override
            public void onLoaded() {
                // Fills the splash container at full size.
                splashAd.show(mainContext.mSplashContainer, new FrameLayout.LayoutParams(-1, -1));
            }

            @Override
            public void onClose(boolean completed) {
                // The close and error paths both remove the splash view, so a failed splash still
                // lets the game appear.
                mainContext.removeSplashView();
            }

            @Override
            public void onError(String reason) {
                mainContext.removeSplashView();
            }
        });
        // Reports true whether or not the splash later loads.
        return true;
    }

    @Override
    public void exit() {
        // Stops the video, then the banner; hideBannerAd also runs the base class's hide.
        stopVideoAd();
        hideBannerAd();
    }
}
