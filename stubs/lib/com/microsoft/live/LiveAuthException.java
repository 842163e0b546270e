/*
 * Stand-in for the Microsoft Live SDK's LiveAuthException.
 */
package com.microsoft.live;

public class LiveAuthException extends Exception {

    public LiveAuthException(String message) {
        super(message);
    }
}
