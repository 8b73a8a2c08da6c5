/*
 * Holds process-wide settings. resetConfig parses a JSON string with Gson into the static config.
 * getGotoUrl and getGameIndexUrl then choose between its production and QA addresses by comparing
 * the built-in gVersion with config.gVersionQa, so resetConfig must succeed before either getter
 * runs.
 */
package utils;

import com.google.gson.Gson;

public class Constants {

    // 当前版本号
    public static int gVersion = 2;

    public static String extraHeadersUrl = null;

    public static Config config = null;

    public class Config {

        public int channelId;

        // 游戏版本访问地址
        public String gotoUrl = null;
        // 游戏启动地址
        public String gameIndexUrl = null;
        // 游戏版本信息的地址
        public String gVersionUrl = null;

        public String gotoUrlQa = null;
        public String gameIndexUrlQa = null;

        public int gVersionQa;

        public boolean isShowJkg =false;

        // 加载页类型
        public int preLoadingType;

        // 游戏容器类型
        public int gameViewType;
    }

    public static void resetConfig (String data) {
        try{
            // On malformed JSON the exception is printed and config keeps its previous value.
            config = new Gson().fromJson(data, Config.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getGotoUrl (boolean isVersion) {
        String gotoUrl;
        // Example: gVersion 2 with gVersionQa 3 picks gotoUrlQa, while a gVersionQa of 2 or less
        // picks gotoUrl.
        if (gVersion >= config.gVersionQa){
            gotoUrl = config.gotoUrl;
        } else {
            gotoUrl = config.gotoUrlQa;
        }
        if (!isVersion) {
            return gotoUrl;
        }
        // Adds a random cache-busting v parameter with the right separator: "page?x=1" becomes
        // "page?x=1&v=0.37..." and "page" becomes "page?v=0.37...".
        if (gotoUrl.indexOf("?") != -1){
            gotoUrl += "&v=" + Math.random();
        } else {
            gotoUrl += "?v=" + Math.random();
        }
        return gotoUrl;
    }

    public static String getGameIndexUrl () {
        String gameIndexUrl;
        if (gVersion >= config.gVersionQa){
            gameIndexUrl = config.gameIndexUrl;
        } else {
            gameIndexUrl = config.gameIndexUrlQa;
        }
        return gameIndexUrl;
    }

}
