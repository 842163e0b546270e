/*
 * Stand-in for the Microsoft Live SDK's LiveAuthClient (a sign-in service that can't be had here).
 * The device's signed-in account is the static deviceAccount slot, its "me" profile (id, name,
 * emails.preferred, gender): null on this machine, filled only by tests. login() answers on the
 * main looper: CONNECTED with that account, NOT_CONNECTED without one.
 */
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class LiveAuthClient {

    public static JSONObject deviceAccount;

    public LiveAuthClient(Context context, String clientId) {
    }

    public void login(Activity activity, Iterable<String> scopes, final LiveAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (deviceAccount != null) {
                    listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(deviceAccount), null);
                } else {
                    listener.onAuthComplete(LiveStatus.NOT_CONNECTED, null, null);
                }
            }
        });
    }
}
