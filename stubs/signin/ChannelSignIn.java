/*
 * Stand-in for the channel's sign-in service (sign-in services are not rebuilt). It signs in the
 * device's account of the channel it is given: the first sign-in on a device opens a new account,
 * later ones sign the same account in again, each with a new token. It refuses a channel id that
 * is not above 0.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ChannelSignIn {

    public static final int CODE_BAD_CHANNEL = 1001;

    public interface Callback {
        void onSuccess(String account, String token, String nickname);

        void onFail(int code, String msg);
    }

    public static void signIn(Context context, int channelId, Callback callback) {
        if (channelId <= 0) {
            callback.onFail(CODE_BAD_CHANNEL, "invalid channel id " + channelId);
            return;
        }
        SharedPreferences accounts = context.getSharedPreferences("channel_sign_in", Context.MODE_PRIVATE);
        String key = "account_" + channelId;
        String account = accounts.getString(key, null);
        if (account == null) {
            account = channelId + "_" + UUID.randomUUID().toString().replace("-", "");
            accounts.edit().putString(key, account).commit();
        }
        callback.onSuccess(account, UUID.randomUUID().toString(), "player" + account.substring(account.length() - 6));
    }
}
