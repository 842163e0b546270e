/*
 * Stand-in for the Microsoft Live SDK's LiveOperationException.
 */
package com.microsoft.live;

public class LiveOperationException extends Exception {

    public LiveOperationException(String message) {
        super(message);
    }
}
