/*
 * Stand-in for the Microsoft Live SDK's LiveOperation: the answer of one call.
 */
package com.microsoft.live;

import org.json.JSONObject;

public class LiveOperation {

    private final JSONObject result;

    LiveOperation(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }
}
