/*
 * Calls static helpers in Constants and Util directly, without driving the activity. Each test
 * feeds chosen inputs and checks the return value, with the local server on port 8765 answering
 * the HTTP cases.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;

import utils.Constants;
import utils.Util;

/** The rules that the jobs rest on: URL choice, HTTP for the game, the share thumbnail, weighted picks. */
public class RulesTest extends AppTest {

    @Test
    public void versionChoosesReleaseOrQaUrls() {
        Constants.resetConfig("{\"gotoUrl\":\"http://r/go\",\"gameIndexUrl\":\"http://r/index\",\"gotoUrlQa\":\"http://qa/go?x=1\","
                + "\"gameIndexUrlQa\":\"http://qa/index\",\"gVersionQa\":3}");
        // The release URLs apply when gVersion is not below gVersionQa. With gVersionQa 3, version
        // 3 gets release and version 2 gets QA.
        Constants.gVersion = 3;
        assertEquals("http://r/index", Constants.getGameIndexUrl());
        assertEquals("http://r/go", Constants.getGotoUrl(false));
        assertTrue(Constants.getGotoUrl(true).matches("http://r/go\\?v=0\\.\\d+.*"));
        Constants.gVersion = 2;
        assertEquals("http://qa/index", Constants.getGameIndexUrl());
        assertTrue(Constants.getGotoUrl(true).matches("http://qa/go\\?x=1&v=0\\.\\d+.*"));
    }

    @Test
    public void httpSendsParamsAndGivesTheBodyOfA200Only() throws Exception {
        JSONObject params = new JSONObject("{\"a\":\"x y\",\"b\":2.5}");
        // The echo reply lists the method, the query and the body. For GET the parameters are
        // form-encoded into the query, with the space as +, and the body is empty.
        assertEquals("GET a=x+y&b=2.5 ", Util.getResultForHttp("http://localhost:8765/echo", "GET", params));
        // Parameters are appended to a query the URL already has, after s=1.
        assertEquals("GET s=1&a=x+y&b=2.5 ", Util.getResultForHttp("http://localhost:8765/echo?s=1", "GET", params));
        // For POST the query is null and the parameters travel as the body.
        assertEquals("POST null a=x+y&b=2.5", Util.getResultForHttp("http://localhost:8765/echo", "POST", params));
        String page = new String(Files.readAllBytes(Paths.get("stubs/server/game/index.html")), StandardCharsets.UTF_8);
        // For a 200 the helper returns the page body, which equals the file without its final
        // character.
        assertEquals(page.substring(0, page.length() - 1), Util.getResultForHttp("http://localhost:8765/game/index.html", "GET", null));
        // A 404 gives null, and so does a refused connection on port 1.
        assertNull(Util.getResultForHttp("http://localhost:8765/missing", "GET", null));
        assertNull(Util.getResultForHttp("http://localhost:1/echo", "GET", null));
    }

    @Test
    public void thumbnailOfAnIconOfThatSizeStaysUsable() {
        // An 80 by 80 icon passes through with the true flag, and the thumbnail must not come back
        // recycled.
        Bitmap icon = Bitmap.createBitmap(new int[80 * 80], 80, 80, Bitmap.Config.ARGB_8888);
        assertFalse(Util.createBitmapThumbnail(icon, true).isRecycled());
    }

    @Test
    public void weightedPickSkipsZeroAndNegativeWeights() {
        // The pick is random, so it is repeated 50 times. Any index with a weight of zero or less
        // must never be chosen.
        for (int i = 0; i < 50; i++) {
            assertEquals(1, Util.getIndexByRights(new float[]{0, 5, 0}));
            assertEquals(2, Util.getIndexByRights(new float[]{-5, 0, 1}));
        }
        // With no positive weight, and with no weights at all, the pick falls back to index 0.
        assertEquals(0, Util.getIndexByRights(new float[]{0, 0}));
        assertEquals(0, Util.getIndexByRights(new float[0]));
    }
}
