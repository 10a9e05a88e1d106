/*
 * Stand-in for Twitter Kit: keeps the active session, the one the last authorization gave, or
 * null.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    SessionManager() {
    }

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }
}
