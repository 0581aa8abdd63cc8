/*
 * Holds what every HTTP log appender shares: the destination URL, batching and bucket limits, the
 * read timeout, the charset and the layout. start and append both call ensureLayout, so a default
 * LoggingLayout is created and given the appender's context when none was configured. stop removes
 * only a layout made that way. getHttpConnection prepares a POST for a batch, and readResponseBody
 * reads the server's reply as text. Subclasses do the buffering and the sending.
 */
package com.dorvarex.android.sdk.logging;

import ch.qos.logback.core.Layout;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the appenders that send log entries to an HTTP endpoint. Without a layout of its own,
 * an appender formats entries with LoggingLayout.
 *
 * @param <E> event
 */
public abstract class AbstractHTTPAppender<E> extends UnsynchronizedAppenderBase<E> {

    /**
     * A logback pattern giving the time to the millisecond, the thread, the level padded to five
     * characters, the logger name shortened to 36 characters, then the message and a line break.
     */
    public static final String DEFAULT_LAYOUT_PATTERN = "%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";

    protected Layout<E> layout;
    /**
     * True only when ensureLayout built the default layout, so stop tears down that one and leaves
     * a configured layout to its owner.
     */
    protected boolean layoutCreatedImplicitly = false;
    protected Charset charset = StandardCharsets.UTF_8;
    protected String endpointUrl;
    /**
     * Seconds between two batches; must stay above 0 for the scheduler.
     */
    protected int batchingInterval = 15;
    protected int maxBucketSizeInKilobytes = 1024;
    /**
     * At least 2, as DiscardingRollingOutputStream requires.
     */
    protected int maxNumberOfBuckets = 8;
    /**
     * In seconds; getHttpReadTimeoutInMillis turns the default of 30 into 30000 ms.
     */
    protected int connReadTimeoutSeconds = 30;
    private boolean debug = false;

    /**
     * Atomic because UnsynchronizedAppenderBase lets several threads append at once.
     */
    protected final AtomicLong sentBytes = new AtomicLong();
    protected final AtomicLong sendDurationInNanos = new AtomicLong();
    protected final AtomicInteger sendSuccessCount = new AtomicInteger();
    protected final AtomicInteger sendExceptionCount = new AtomicInteger();

    /**
     * Subclasses buffer or send the entry after calling this.
     */
    @Override
    protected void append(E eventObject) {
        // An append can still find a layout here even after stop has cleared the default one.
        ensureLayout();
    }

    @Override
    public void start() {
        // The layout must exist and be started before super.start marks the appender running.
        ensureLayout();
        if (!layout.isStarted()) {
            layout.start();
        }
        super.start();
    }

    @Override
    public void stop() {
        // The appender is stopped first, so it refuses events before its layout goes away.
        super.stop();
        if (layoutCreatedImplicitly && layout != null) {
            try {
                layout.stop();
            } finally {
                // Cleared even if stopping the layout throws, so the next start builds a fresh
                // default layout.
                layout = null;
                layoutCreatedImplicitly = false;
            }
        }
    }

    /**
     * Restarts sending, after the batching interval changed.
     */
    protected abstract void reset();

    protected final void ensureLayout() {
        if (layout == null) {
            LoggingLayout loggingLayout = new LoggingLayout();
            loggingLayout.setPattern(DEFAULT_LAYOUT_PATTERN);
            // LoggingLayout is not typed for E, so the cast goes through the raw Layout type
            // unchecked.
            layout = (Layout<E>) (Layout) loggingLayout;
            layoutCreatedImplicitly = true;
        }
        // A configured layout that has no context receives the appender's context.
        if (layout.getContext() == null) {
            layout.setContext(getContext());
        }
    }

    public void setEndpointUrl(String endpointUrl) {
        this.endpointUrl = endpointUrl;
    }

    public void setBatchingInterval(int batchingInterval) {
        this.batchingInterval = batchingInterval;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getHttpReadTimeoutInMillis() {
        return connReadTimeoutSeconds * 1000;
    }

    /**
     * Opens a POST connection to the endpoint for a batch of text.
     */
    protected HttpURLConnection getHttpConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        // With the default charset, the header value ends in "; charset=UTF-8".
        conn.setRequestProperty("Content-Type", layout.getContentType() + "; charset=" + charset.name());
        conn.setReadTimeout(getHttpReadTimeoutInMillis());
        return conn;
    }

    protected String readResponseBody(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Reads in 1024-byte chunks until the stream reports its end with -1.
            while ((length = input.read(buffer)) != -1) {
                body.write(buffer, 0, length);
            }
            // The reply is decoded with the same charset that the request was sent in.
            return body.toString(charset.name());
        } finally {
            // The stream is closed even when reading fails.
            input.close();
        }
    }
}
