/*
 * Follows the launch from create through the permission grant, the version file fetch and the
 * native engine loading the game URL, to the preloading screen going away on gameInited. Further
 * tests check the error dialogs for a failed version file and for no network, the new game view
 * built after a script error, and pause and resume reaching the engine.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.egreter.wkjw.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import utils.Constants;
import view.GameViewNative;

public class StartUpTest extends AppTest {

    @Test
    public void startsTheGameInTheEngineBehindThePreloadingScreen() {
        create();
        assertEquals(3, Constants.config.channelId);
        // All five permissions are asked for in one request.
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Permission setup is complete only after the grant result has been handled on the looper.
        assertFalse(activity.adsUtil.initPermissionsComplete);
        grant();
        idle();
        assertTrue(activity.adsUtil.initPermissionsComplete);
        runUntil(() -> EgretNativeAndroid.running != null);
        // The first request is the version file, with a v=0. query.
        assertTrue(requests.get(0).startsWith("GET /version.json?v=0."));
        assertTrue(activity.gameView instanceof GameViewNative);
        assertEquals("http://localhost:8765/game/index.html", EgretNativeAndroid.running.url);
        // Both preloading views stay visible while the game loads.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jkg).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widget3).getVisibility());
        call("gameInited", "");
        // gameInited removes widget0, the preloading screen, from the view tree.
        runUntil(() -> activity.findViewById(R.id.widget0) == null);
    }

    @Test
    public void versionFileDownAsksToTryAgain() {
        // With versionBody null the version fetch fails, as the error dialog below shows.
        versionBody = null;
        create();
        grant();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打开版本文件错误，请联系客服(QQ:100000000)！", shadowOf(dialog).getTitle());
        // No game view is built until the version file has been read.
        assertNull(activity.gameView);
        // The body is set before the retry, so pressing the positive button fetches again and
        // succeeds.
        versionBody = "{}";
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> activity.gameView != null);
        // no gVersion: QA rules, by which version 2 takes the release URLs
        assertEquals(2, Constants.gVersion);
        assertEquals(1, Constants.config.gVersionQa);
        assertEquals("http://localhost:8765/game/index.html", EgretNativeAndroid.running.url);
    }

    @Test
    public void offlineVersionFileAsksForTheNetwork() {
        versionBody = null;
        ConnectivityManager manager = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app asks for the network instead, and the dialog appears even
        // though grant is not called.
        shadowOf(manager).setActiveNetworkInfo(null);
        create();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("无法连接网络，请检查网络是否正常！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void scriptErrorSetsTheGameViewUpAgain() {
        start();
        EgretNativeAndroid first = EgretNativeAndroid.running;
        // An empty error string is ignored and the same engine stays.
        call("@onJSError", "{\"error\":\"\"}");
        assertEquals(first, EgretNativeAndroid.running);
        // A real error exits the old engine and builds a new one on the same URL. Its root layout
        // becomes activity.rootLayout.
        call("@onJSError", "{\"error\":\"x is undefined\"}");
        assertTrue(first.exited);
        assertNotSame(first, EgretNativeAndroid.running);
        assertEquals("http://localhost:8765/game/index.html", EgretNativeAndroid.running.url);
        assertEquals(EgretNativeAndroid.running.getRootFrameLayout(), activity.rootLayout);
    }

    @Test
    public void pausesAndResumesTheGame() {
        start();
        // Activity lifecycle pause and resume are passed on to the running engine.
        controller.pause();
        assertTrue(EgretNativeAndroid.running.paused);
        controller.resume();
        assertFalse(EgretNativeAndroid.running.paused);
    }
}
