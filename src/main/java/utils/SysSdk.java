/*
 * Stores a channel id set through setChannelId. addUp and showMoreGames switch on it, but every
 * branch, including channel 3, does nothing.
 */
package utils;

import main.MainActivity;

import org.json.JSONObject;

public class SysSdk {

    public int channelId;

    public MainActivity mainActivity;

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void addUp(String eventId, JSONObject eventInfo) {
        switch (channelId) {
            case 3:

                break;
        }
    }

    public void showMoreGames() {
        switch (channelId) {
            case 3:
                break;
        }
    }
}
