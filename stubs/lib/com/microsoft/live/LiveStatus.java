/*
 * Stand-in for the Microsoft Live SDK's LiveStatus (a sign-in service that can't be had here).
 */
package com.microsoft.live;

public enum LiveStatus {
    CONNECTED,
    NOT_CONNECTED,
    UNKNOWN
}
