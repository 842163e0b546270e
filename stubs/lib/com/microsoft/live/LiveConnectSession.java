/*
 * Stand-in for the Microsoft Live SDK's LiveConnectSession: the signed-in account's profile.
 */
package com.microsoft.live;

import org.json.JSONObject;

public class LiveConnectSession {

    final JSONObject me;

    LiveConnectSession(JSONObject me) {
        this.me = me;
    }
}
