/*
 * Splits a login result into loginData (account, token and channel id in PlatformChannel) and
 * userData (nickname).
 */
package platforms;

import org.json.JSONObject;

/**
 * 平台登录数据
 */
public class PlatformLoginData {
    public JSONObject loginData;
    public JSONObject userData;
}
