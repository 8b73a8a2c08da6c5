/*
 * Tests the ad flow end to end through the game bridge. The game sends a config and ad requests
 * with call, and the test checks three things: the events the app sends back (read with sent), the
 * ad views in the root layout, and the platform AdsUtil picks. Each test clicks the view tagged
 * AdNetwork.CLOSE_TAG or its parent, and moves the main looper's clock so timed ads can finish.
 * The last tests set AdsUtil's timing fields by hand to check platform choice around its time
 * limits.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adnetwork.AdNetwork;

import ads.AdControl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.FrameLayout;

import com.egreter.wkjw.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import utils.Constants;

public class AdsTest extends AppTest {

    /**
     * Builds one ad config entry. Banner, interstitial and splash position ids come from the name:
     * tt gives b-tt, i-tt and s-tt. right is the video weight, and the other weights are 1.
     */
    private static String platform(String name, String appId, String posId, float right) {
        return "{\"platform\":\"" + name + "\",\"appId\":\"" + appId + "\",\"posId\":\"" + posId + "\",\"bannerPosId\":\"b-" + name
                + "\",\"interstitiaPosId\":\"i-" + name + "\",\"splashPosId\":\"s-" + name + "\",\"right\":" + right
                + ",\"bannerRight\":1,\"interstitialRight\":1,\"splashRight\":1}";
    }

    /**
     * A single tt platform with no repeat window.
     */
    private static final String TT = "{\"minSecNoRepeat\":0,\"adCfgs\":[" + platform("tt", "app-tt", "v-tt", 1) + "]}";
    /**
     * %d is the minSecNoRepeat, filled in by String.format. tt's weight of 1e8 dwarfs qq's 1e4, so
     * tt is picked unless a rule pushes it down.
     */
    private static final String TT_AND_QQ = "{\"minSecNoRepeat\":%d,\"adCfgs\":[" + platform("tt", "app-tt", "v-tt", 1e8f) + ","
            + platform("qq", "app-qq", "v-qq", 1e4f) + "]}";

    /**
     * The close control of the ad on screen, or null when none is shown. Its parent is the ad view
     * itself.
     */
    private View tagged() {
        return activity.rootLayout.findViewWithTag(AdNetwork.CLOSE_TAG);
    }

    private AdControl control(String platform) {
        return activity.adsUtil.getAdControlByPlatform(platform);
    }

    @Test
    public void gameConfigSetsAdsWeChatAndPreloadsOnMobileData() {
        start();
        // Cut-off JSON must show up as a toast that names the parse error.
        call("setH5CfgObj", "{\"wxAppId\":");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("JsonSyntaxException"));
        call("setH5CfgObj", "{\"wxAppId\":\"wx1\",\"extraHeadersUrl\":\"https://pay.example/\",\"preLoadVideoAd\":true,\"adCfgs\":["
                + platform("tt", "app-tt", "v-tt", 1) + "]}");
        assertEquals("https://pay.example/", Constants.extraHeadersUrl);
        assertTrue(activity.getSharedPreferences("localStorage", Context.MODE_PRIVATE).getString("cfgFromH5Obj", "").contains("wx1"));
        assertTrue(activity.adsUtil.canStartAd);
        // Counts the loads so far, so the check below sees only the load caused by the network
        // change.
        int loaded = sent("on_apk_video_loaded").size();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), mobile);
        // Switching the active network to mobile data and letting 5 seconds pass should start
        // exactly one more video preload, on tt.
        advance(5000);
        assertEquals(loaded + 1, sent("on_apk_video_loaded").size());
        assertEquals("tt", activity.adsUtil.lastAdStartLoadPlatform);
    }

    @Test
    public void rewardedVideoRewardsOnlyAfterItRan() {
        start();
        // There is no config yet, so the request ends in an error event.
        call("show_video_ad", "");
        assertEquals(1, sent("on_apk_video_error").size());
        call("setH5CfgObj", TT);
        call("show_video_ad", "");
        assertEquals(1, sent("on_apk_video_loaded").size());
        ((View) tagged().getParent()).performClick();
        idle();
        assertEquals(1, sent("on_apk_video_click").size());
        // Closing right after loading, before the video has run, must report isSuccess 0, meaning
        // no reward.
        tagged().performClick();
        idle();
        assertNull(tagged());
        assertTrue(sent("on_apk_video_close").get(0).startsWith("{\"isSuccess\":0,"));
        // This second video plays for AdNetwork.VIDEO_MS before it is closed, so its close reports
        // isSuccess 1.
        call("show_video_ad", "{\"posId\":\"v-other\"}");
        advance(AdNetwork.VIDEO_MS);
        tagged().performClick();
        idle();
        assertTrue(sent("on_apk_video_close").get(1).startsWith("{\"isSuccess\":1,"));
        // no position id: the platform can't load
        control("tt").initSdk(activity, activity.egretExternalInterface, new ads.AdCfgObj(), false, 0, activity.adsUtil);
        call("show_video_ad", "");
        assertEquals(2, sent("on_apk_video_error").size());
    }

    @Test
    public void bannerShowsWhereAskedOneAtATime() {
        start();
        call("setH5CfgObj", TT);
        // Baseline child count, so the checks below do not depend on other views in the root
        // layout.
        int children = activity.rootLayout.getChildCount();
        call("show_banner_ad", "{\"x\":10,\"y\":20,\"width\":300,\"height\":50}");
        call("show_banner_ad", "{\"x\":30,\"y\":40,\"width\":300,\"height\":50}");
        // Two show requests leave a single banner view, placed at the second request's x and y.
        assertEquals(children + 1, activity.rootLayout.getChildCount());
        View banner = activity.rootLayout.getChildAt(children);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(30, params.leftMargin);
        assertEquals(40, params.topMargin);
        assertEquals(300, params.width);
        // Both requests still load and report.
        assertEquals(2, sent("on_apk_banner_loaded").size());
        banner.performClick();
        idle();
        assertEquals(1, sent("on_apk_banner_click").size());
        call("hide_banner_ad", "");
        assertEquals(children, activity.rootLayout.getChildCount());
        // An empty posId in the request still ends in a load event.
        call("show_banner_ad", "{\"posId\":\"\",\"x\":0,\"y\":0,\"width\":300,\"height\":50}");
        assertEquals(3, sent("on_apk_banner_loaded").size());
    }

    @Test
    public void interstitialLoadsOrFails() {
        start();
        call("setH5CfgObj", TT);
        call("show_interstitial_ad", "");
        assertEquals(1, sent("on_apk_interstitial_loaded").size());
        ((View) tagged().getParent()).performClick();
        idle();
        assertEquals(1, sent("on_apk_interstitial_click").size());
        // Closing through the close control removes the interstitial.
        tagged().performClick();
        assertNull(tagged());
        // With no interstitial position id in the config, the next request fails with an error
        // event.
        activity.adsUtil.cfgFromH5Obj.adCfgs[0].interstitiaPosId = null;
        call("show_interstitial_ad", "");
        assertEquals(1, sent("on_apk_interstitial_error").size());
    }

    @Test
    public void splashAdShowsBeforeThePreloadingScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("localStorage", Context.MODE_PRIVATE).edit()
                .putString("splashCfg", "{\"needShowSplashAd\":1}").putString("cfgFromH5Obj", TT).commit();
        // The splash and ad configs are saved before the activity exists, so they are read at
        // startup.
        create();
        grant();
        // Waits until the engine is running.
        runUntil(() -> EgretNativeAndroid.running != null);
        idle();
        FrameLayout container = activity.findViewById(R.id.splash_container);
        // The splash ad fills its container while the preloading screen, widget0, is not shown
        // yet.
        assertEquals(1, container.getChildCount());
        assertNull(activity.findViewById(R.id.widget0));
        // Once the splash has run its length, the container is gone and the preloading screen
        // appears.
        advance(AdNetwork.SPLASH_MS);
        assertNull(activity.findViewById(R.id.splash_container));
        assertNotNull(activity.findViewById(R.id.widget0));
    }

    @Test
    public void videoErrorLowersThePlatformForSixtySeconds() {
        start();
        call("setH5CfgObj", String.format(TT_AND_QQ, 0));
        // A tt video error 59 seconds ago still puts qq ahead of tt; at 60 seconds, tt is back on
        // top.
        activity.adsUtil.lastAdErrorPlatform = "tt";
        activity.adsUtil.lastAdErrorTime = System.currentTimeMillis() - 59000;
        assertSame(control("qq"), activity.adsUtil.getAdControlByAdRight(AdControl.AD_TYPE_VIDEO));
        activity.adsUtil.lastAdErrorTime = System.currentTimeMillis() - 60000;
        assertSame(control("tt"), activity.adsUtil.getAdControlByAdRight(AdControl.AD_TYPE_VIDEO));
    }

    @Test
    public void recentVideoPicksAnotherPlatform() {
        start();
        // With a 20-second repeat window, tt wins until a reward 5 seconds ago makes the pick qq.
        // A reward 20 seconds ago no longer counts.
        call("setH5CfgObj", String.format(TT_AND_QQ, 20));
        assertSame(control("tt"), activity.adsUtil.getAdControlByAdRight(AdControl.AD_TYPE_VIDEO));
        long now = System.currentTimeMillis();
        activity.adsUtil.lastAdStartTime = now - 40000;
        activity.adsUtil.lastAdRewardTime = now - 5000;
        assertSame(control("qq"), activity.adsUtil.getAdControlByAdRight(AdControl.AD_TYPE_VIDEO));
        activity.adsUtil.lastAdRewardTime = now - 20000;
        assertSame(control("tt"), activity.adsUtil.getAdControlByAdRight(AdControl.AD_TYPE_VIDEO));
    }

    @Test
    public void stuckVideoBlocksNewOnesForThreeSeconds() {
        start();
        call("setH5CfgObj", String.format(TT_AND_QQ, -1000));
        call("show_video_ad", "");
        View first = (View) tagged().getParent();
        assertEquals("tt", activity.adsUtil.lastAdStartLoadPlatform);
        // A second request within 3 seconds of the first load start is ignored, so there is still
        // only one load event.
        call("show_video_ad", "");
        assertEquals(1, sent("on_apk_video_loaded").size());
        // Moving the load start back 3000 ms lets a third request load, now on qq, and the first
        // video's view is removed.
        activity.adsUtil.lastAdStartLoadTime -= 3000;
        call("show_video_ad", "");
        assertEquals(2, sent("on_apk_video_loaded").size());
        assertEquals("qq", activity.adsUtil.lastAdStartLoadPlatform);
        assertNull(first.getParent());
    }
}
