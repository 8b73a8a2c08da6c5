/*
 * Binds NetworkAdControl to the platform name "qq", which every ad message it posts carries.
 */
package ads.qq;

import ads.NetworkAdControl;

/**
 * 平台qq的广告
 */
public class QqAdControl extends NetworkAdControl {

    public QqAdControl() {
        super("qq");
    }
}
