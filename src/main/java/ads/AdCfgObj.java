/*
 * Holds one platform's ad settings: app credentials, a default position id for each ad type, and a
 * selection weight for each ad type.
 */
package ads;

public class AdCfgObj {
    public String appId;
    public String appKey;
    public String platform;

    public String appName;

    public String posId;
    public String bannerPosId;
    public String interstitiaPosId;
    public String splashPosId;

    public float right = 0.0F;
    public float bannerRight = 0.0F;
    public float interstitialRight = 0.0F;
    public float splashRight = 0.0F;
}
