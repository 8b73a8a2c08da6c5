/*
 * Binds NetworkAdControl to the platform name "tt", which every ad message it posts carries.
 */
package ads.tt;

import ads.NetworkAdControl;

/**
 * 平台tt的广告
 */
public class TtAdControl extends NetworkAdControl {

    public TtAdControl() {
        super("tt");
    }
}
