/*
 * Holds the settings the game sends for sharing, payment headers, WeChat, ad platforms and screen
 * orientation.
 */
package config;

import ads.AdCfgObj;

/**
 * h5游戏传过来的配置对象
 */
public class CfgFromH5Obj {
    // 分享图标所在目录
    public String shareImgDirUrl;
    // 微信支付所需Referer
    public String extraHeadersUrl;
    public String wxAppId;
    // 是否预加载视频广告
    public boolean preLoadVideoAd;
    /**
     * Starts as an empty array rather than null.
     */
    public AdCfgObj[] adCfgs = new AdCfgObj[0];
    public int orientation;
    // 同一平台视频不重复的秒数
    public int minSecNoRepeat;
}
