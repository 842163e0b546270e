/*
 * Stand-in for the Microsoft Live SDK's LiveConnectClient: answers "me" with the session's profile
 * on the main looper; any other path fails.
 */
package com.microsoft.live;

import android.os.Handler;
import android.os.Looper;

public class LiveConnectClient {

    private final LiveConnectSession session;

    public LiveConnectClient(LiveConnectSession session) {
        this.session = session;
    }

    public void getAsync(final String path, final LiveOperationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("me".equals(path)) {
                    listener.onComplete(new LiveOperation(session.me));
                } else {
                    listener.onError(new LiveOperationException("unknown path " + path), null);
                }
            }
        });
    }
}
