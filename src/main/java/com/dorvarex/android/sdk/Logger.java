/*
 * Exposes static logging helpers that all forward to one LogStream, named after the app and typed
 * "default", so callers can log without holding a stream. The helpers join a tag and message with
 * a colon, add conditional or prefixed variants, or pass varargs through for method traces and
 * events.
 */
package com.dorvarex.android.sdk;

import android.util.Log;

public class Logger {
    /**
     * Created during static initialization from SDKManager.getAppName(), so the app name must be
     * available before Logger is first used. Being protected and non-final, it can be replaced for
     * every caller.
     */
    protected static LogStream defaultLogger = new LogStream(SDKManager.getAppName()).withType("default");

    /**
     * In these short forms the parameter called tag is the whole message; nothing is prepended to
     * it.
     */
    public static void v(String tag) { defaultLogger.verbose(tag); }
    public static void i(String tag) { defaultLogger.info(tag); }
    public static void w(String tag) { defaultLogger.warning(tag); }
    public static void e(String tag) { defaultLogger.error(tag); }
    public static void d(String tag) { defaultLogger.debug(tag); }
    public static void traceIf(boolean bShouldTrace, String message) {
        if(bShouldTrace)
            trace(message);
    }

    public static void warn(String message) {
        defaultLogger.warning(message);
    }
    public static void warnIf(boolean bIsWarning, String message) {
        if(bIsWarning)
            warn(message);
    }

    public static void trace(String message) {
        defaultLogger.verbose(message);
    }

    public static void trace(String tag, String message) {
        defaultLogger.verbose(tag + ":" + message);
    }

    public static void traceMethodWithParameters(MethodParam ... params) {
        defaultLogger.trace(params);
    }

    public static void eventWithParams(Object ... params) {
        defaultLogger.eventWithParams(params);
    }

    public static void traceMethodWithParameters(Object ... params) {
        defaultLogger.trace(params);
    }

    public static void logError(String tag, String message) {
        logError(tag, message, null);
    }

    public static void logError(String message) {
        defaultLogger.error(message);
    }

    /**
     * The stack trace goes through Exception.printStackTrace to standard error, not to
     * defaultLogger, so it is kept apart from the logged line.
     */
    public static void logError(String tag, String message, Exception e) {
        defaultLogger.error(tag + ":" + message);
        if (e != null) {
            e.printStackTrace();
        }
    }

    public static void wtf(String tag, String message) {
        logError("WTF " + tag, "WTF ERROR: " + message);
    }

    /**
     * With an empty tag the logged line becomes, for message "boom", "WTF :WTF ERROR: boom",
     * because logError joins tag and message with a colon.
     */
    public static void wtf(String message) {
        wtf("", message);
    }

    public static void traceMethodCall() {
        traceMethodCallPrivate(null);
    }

    public static void traceMethodCall(String message) {
        traceMethodCallPrivate(message);
    }

    private static void traceMethodCallPrivate(String message) {
        defaultLogger.verbose(message);
        defaultLogger.trace();
    }

    public static void logException(Throwable e) { defaultLogger.exception(e); }

    public static void logException(String message, Throwable e) {
        logError(message);
        logException(e);
    }

    /**
     * A new Exception is created only to capture the caller's current stack, which is then logged
     * as an error-level string.
     */
    public static void printStackTrace() {
        defaultLogger.error(Log.getStackTraceString(new Exception()));
    }

    private static class MethodParam {
        public String paramName;
        public Object paramValue;

        public MethodParam(String name, Object value) {
            paramName = name;
            paramValue = value;
        }

        @Override
        public String toString() {
            String s = paramName + ": ";
            s += LogStream.getStringRepresentation(paramValue);
            return s;
        }
    }
}
