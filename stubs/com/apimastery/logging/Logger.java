/*
 * Stand-in for the com.apimastery logging library, which is not available: a thin wrapper that
 * hands each call on to SLF4J. Only the members the recorder calls are here.
 */
package com.apimastery.logging;

public final class Logger {

    private final org.slf4j.Logger mDelegate;

    Logger(org.slf4j.Logger delegate) {
        mDelegate = delegate;
    }

    public boolean isTraceEnabled() { return mDelegate.isTraceEnabled(); }

    public boolean isDebugEnabled() { return mDelegate.isDebugEnabled(); }

    public boolean isInfoEnabled() { return mDelegate.isInfoEnabled(); }

    public void trace(String message) { mDelegate.trace(message); }

    public void debug(String message) { mDelegate.debug(message); }

    public void info(String message) { mDelegate.info(message); }

    public void error(String message) { mDelegate.error(message); }

    public void error(String message, Throwable cause) { mDelegate.error(message, cause); }
}
