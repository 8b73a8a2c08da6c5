/*
 * Tests the ways the app sends the user out of the game: a share to WeChat, a QQ group link, a
 * browser, a downloaded package, and another game, its shop or its download. Each test starts the
 * app, makes a bridge call by name with a JSON or plain value, and checks what came of it: the
 * intent the activity started, a toast, dialog or log line, or the message sent back to the game.
 * The Before hook empties FileProvider's static root cache, so that content URIs are built against
 * the current test's files folder. install registers fake packages in the shadow package manager,
 * so the app's package checks find them.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import utils.JjDownloadManager;
import utils.JjDownloadManagerListener;

public class LeaveAppTest extends AppTest {

    /** FileProvider keeps its roots for the process; each test here has a data folder of its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so setAccessible opens it and get(null) reads it
        // without an instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Waits until the activity has queued a started intent, then takes it off the queue, so each
     * call uses up one intent and two calls in a row need two starts.
     */
    private Intent started() {
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Always registers the package. With launcher true it also adds the activity packName.Main
     * with a MAIN and LAUNCHER filter, so that a launch lookup for the package succeeds. With
     * false the package exists but nothing in it can be launched, as for the shop further down.
     */
    private void install(String packName, boolean launcher) {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packName;
        packages.installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(packName, packName + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void sharesToWeChatWithTheServersIcon() {
        start();
        // The share takes its app id and its icon folder from this config, and the icon's file
        // name from shareIconIndex: index 1 gives share_icon_1.png, which the next wait expects
        // the local server to be asked for.
        call("setH5CfgObj", "{\"wxAppId\":\"wx1\",\"shareImgDirUrl\":\"http://localhost:8765/share/\"}");
        call("shareToWx", "{\"title\":\"t\",\"desc\":\"d\",\"url\":\"http://localhost:8765/game/\",\"shareIconIndex\":1,\"flag\":0}");
        runUntil(() -> requests.toString().contains("GET /share/share_icon_1.png"));
        // the SDK takes the request; without WeChat on the device it sends nothing
        runUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").toString().contains("sendReq failed for wechat app signature check failed"));
    }

    @Test
    public void joinsQqGroupWhereAnAppTakesIt() {
        start();
        call("add_qq_group", "k42");
        // Activity checks are still off at this point, so the QQ link starts whether or not any
        // app takes it.
        assertTrue(started().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // With checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, and joinQQGroup then reports false instead of crashing.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(activity.maUtil.joinQQGroup("k42"));
    }

    @Test
    public void opensUrlsInTheChosenBrowser() {
        start();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8765/game/"));
        call("openUrlByBrowser", "http://localhost:8765/game/");
        // With no browser registered the app starts the view intent directly, and that intent
        // carries the URL.
        assertEquals(view.getData(), started().getData());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        // Once a browser resolves the view intent, the app wraps it in a chooser, whose
        // EXTRA_INTENT holds the original URL.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        call("openUrlByBrowser", "http://localhost:8765/game/");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(view.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        // no app at all takes the URL: nothing starts
        shadowOf(activity.getApplication()).checkActivities(true);
        // The browser was registered only for the game URL, so news.html resolves to nothing. With
        // checks on, nothing gets queued and the call returns without crashing.
        call("openUrlByBrowser", "http://localhost:8765/news.html");
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void downloadsThenInstallsThroughTheFileProvider() throws Exception {
        start();
        // isInstall true asks the app to install once the file is down. fileName game becomes
        // game.apk in files/Download.
        call("downloadByIntent", "{\"url\":\"http://localhost:8765/download/game.apk\",\"fileName\":\"game\",\"isInstall\":true}");
        assertEquals("已成功在后台开始下载，请稍等...", ShadowToast.getTextOfLatestToast());
        Intent install = started();
        // The provider's download path maps to the Download folder under getFilesDir, which gives
        // download/game.apk in the URI.
        assertEquals("content://com.egreter.wkjw.fileProvider/download/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(activity.getFilesDir(), "Download/game.apk");
        // The saved file must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/download/game.apk").toPath()), Files.readAllBytes(file.toPath()));
        AtomicReference<Throwable> failed = new AtomicReference<>();
        // A file the server lacks drives JjDownloadManager directly. Only onFailed matters here,
        // so the other callbacks are empty.
        new JjDownloadManager(activity, "http://localhost:8765/download/none.apk", "none").setListener(new JjDownloadManagerListener() {
            public void onPrepare() {
            }

            public void onSuccess(String path) {
            }

            public void onFailed(Throwable error) {
                failed.set(error);
            }
        }).download();
        runUntil(() -> failed.get() != null);
        // A failed download leaves no none.apk behind.
        assertFalse(new File(activity.getFilesDir(), "Download/none.apk").exists());
    }

    @Test
    public void goesToAnotherGameOrItsShopOrDownloadsIt() {
        start();
        // Installed with a launcher activity, so confirming the dialog below can open it.
        install("com.other.game", true);
        call("check_can_go_app", "{\"gameName\":\"三国\",\"packName\":\"com.other.game\",\"downloadUrl\":\"http://localhost:8765/download/game.apk\"}");
        assertEquals("您确定要打开三国吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.other.game", started().getComponent().getPackageName());
        // The game is told which target was opened: aim is the package name and name is the
        // gameName.
        assertEquals("{\"aim\":\"com.other.game\",\"name\":\"三国\"}", sent("on_apk_play_more_game").get(0));
        // The shop is installed and com.water is not, so the second call opens appShopGoUrl with
        // no dialog. In the reply org.json writes each slash of the market URL as \/.
        install("com.shop", false);
        call("check_can_go_app", "{\"gameName\":\"水浒\",\"packName\":\"com.water\",\"appShopPackName\":\"com.shop\",\"appShopGoUrl\":\"market://details?id=com.water\"}");
        assertEquals("market://details?id=com.water", started().getDataString());
        assertEquals("{\"aim\":\"market:\\/\\/details?id=com.water\",\"name\":\"水浒\"}", sent("on_apk_play_more_game").get(1));
        // Neither the game nor a shop is installed, so the app downloads and installs. The file
        // name comes from gameName and shows percent-encoded as UTF-8 in the URI.
        call("check_can_go_app", "{\"gameName\":\"西游\",\"packName\":\"com.west\",\"downloadUrl\":\"http://localhost:8765/download/game.apk\"}");
        assertEquals("content://com.egreter.wkjw.fileProvider/download/%E8%A5%BF%E6%B8%B8.apk", started().getDataString());
        // Each call above started exactly one intent.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
