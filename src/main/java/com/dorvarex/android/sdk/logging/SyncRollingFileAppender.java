package com.dorvarex.android.sdk.logging;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Layout;
import ch.qos.logback.core.rolling.RollingFileAppender;

/**
 * Singleton SyncRollingFileAppender for logging to a file
 */
public class SyncRollingFileAppender extends RollingFileAppender<ILoggingEvent> {

    private static final SyncRollingFileAppender INSTANCE = new SyncRollingFileAppender();
    protected Layout<ILoggingEvent> layout;
    private String pattern;
    private String terminalMode;
    protected boolean layoutCreatedImplicitly = false;
    public final String DEFAULT_LAYOUT_PATTERN = "%d{\"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'\",UTC} %-5level %logger: %m%n";

    private int refCount = 0;

    /**
     * This guards against a second construction, for example by reflection. INSTANCE is null only
     * during the static initializer's own call.
     */
    private SyncRollingFileAppender() {
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static SyncRollingFileAppender getInstance() {
        return INSTANCE;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning would be another way to get a second instance.
        throw new CloneNotSupportedException("Cannot clone instance of this class");
    }

    /**
     * Increments the number of references when added to a Logger.  If not started, sets the appender to active state.
     */
    @Override
    public void start() {
        synchronized (this) {
            refCount++;
            // Later calls only add a reference, so the file appender is started once.
            if (isStarted()) {
                return;
            }
            super.start();
        }
    }

    /**
     * Decrements the number of references when removed from a Logger.  If 0 references, sets the appender to inactive state.
     */
    @Override
    public void stop() {
        synchronized (this) {
            // Only the last holder stops the appender. Earlier calls only decrement the count.
            if (refCount == 1) {
                super.stop();
            }
            refCount--;
        }
    }

    public String getPattern() {
        return pattern;
    }
}
