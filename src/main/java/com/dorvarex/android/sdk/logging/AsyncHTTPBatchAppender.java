/*
 * Buffers formatted log events in memory and sends them in batches. append writes each laid-out
 * event into a DiscardingRollingOutputStream of fixed-size buckets, whose roll and discard hooks
 * log debug details and a warning. A single daemon scheduled thread runs LogExporter every
 * batchingInterval seconds; it closes the current bucket and drains the queue of filled buckets,
 * sending each one through CloudAPI.streamToLog when the endpoint equals its base URL and as an
 * HTTP POST otherwise. The sentBytes, duration, success and exception counters feed the MBean
 * getters and debug messages. stop drains the remaining entries once more before closing the
 * buffer.
 */
package com.dorvarex.android.sdk.logging;

import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class AsyncHTTPBatchAppender<E> extends AbstractHTTPAppender<E> implements HTTPBatchAppenderMBean
{
    /**
     * Passed to CloudAPI.streamToLog with each batch on the CloudAPI path; the POST path does not
     * read it.
     */
    private boolean realtimeEnabled = false;

    private ScheduledExecutorService scheduledExecutor;

    private DiscardingRollingOutputStream outputStream;

    /**
     * Events are dropped silently until start has run; a write failure in the buffer reaches the
     * logging caller as a RuntimeException.
     */
    @Override
    protected void append(E eventObject)
    {
        if (!isStarted()) {
            return;
        }

        super.append(eventObject);

        String message = layout.doLayout(eventObject);

        try
        {
            outputStream.write(message.toString().getBytes(charset));
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void start()
    {
        // Bucket size is given in kilobytes, so a setting of 64 yields 65536-byte buckets.
        this.outputStream = new DiscardingRollingOutputStream(maxBucketSizeInKilobytes*1024, maxNumberOfBuckets) {
            @Override
            protected void onBucketRoll(ByteArrayOutputStream bucket) {
                if (isDebug()) {
                    addInfo("Roll bucket - " +getDebugInfo());
                }
            }

            @Override
            protected void onBucketDiscard(ByteArrayOutputStream bucket) {
                if (isDebug()) {
                    addInfo("Discard bucket - " +getDebugInfo());
                }

                String warningMessage = new Timestamp(System.currentTimeMillis()) + " - OutputStream is full, discard previous logs"+LINE_SEPARATOR;
                try {
                    ByteArrayOutputStream os = getFilledBuckets().peekLast();
                    os.write(warningMessage.getBytes(charset));
                    addWarn(warningMessage);
                } catch (IOException e) {
                    addWarn("Exception appending warning message '"+warningMessage+"'", e);
                }
            }
        };

        // A daemon thread does not keep the JVM alive on exit, and one thread means only one
        // scheduled export runs at a time.
        this.scheduledExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = Executors.defaultThreadFactory().newThread(r);
                thread.setName("http-appender");
                thread.setDaemon(true);
                return thread;
            }
        });
        // The first export runs after one interval, and each later one an interval after the
        // previous one ends; with 10 this is about every 10 s plus send time.
        scheduledExecutor.scheduleWithFixedDelay(new LogExporter(), batchingInterval, batchingInterval, TimeUnit.SECONDS);

        super.start();
    }

    @Override
    public void stop() {
        // shutdown stops further scheduled runs, then the remaining buckets are sent on the
        // caller's thread.
        scheduledExecutor.shutdown();
        processLogEntries();

        try {
            // Waits up to twice the interval for an export already running, for example 20 s when
            // the interval is 10.
            scheduledExecutor.awaitTermination(batchingInterval*2, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            addWarn("Exception waiting for termination of HTTPAppender scheduler", e);
        }

        outputStream.close();

        super.stop();
    }

    @Override
    public void reset() {
        // Rebuilds the buffer and executor; stop sends the pending entries before the old buffer
        // is closed.
        stop();
        start();
    }

    @Override
    public void processLogEntries() {
        if (isDebug()) {
            addInfo("Process log entries - " +getDebugInfo());
        }
        // Rolling the partial bucket makes entries written since the last roll part of this
        // export.
        outputStream.rollCurrentBucketIfNotEmpty();

        BlockingDeque<ByteArrayOutputStream> filledBuckets = outputStream.getFilledBuckets();

        while (true) {
            ByteArrayOutputStream bucket = filledBuckets.poll();
            if (bucket == null) {
                break;
            }
            try {
                processLogEntries(new ByteArrayInputStream(
                        bucket.toByteArray()));
            } catch (Exception e) {
                // A failure on one bucket is logged and the loop goes on with the next bucket.
                addWarn("Internal error", e);
            }
            // Each bucket is recycled whether or not its send succeeded, so a failed batch is not
            // retried.
            outputStream.recycleBucket(bucket);
        }
    }

    /**
     * Reads the whole batch into one string, then sends it; the finally block adds the elapsed
     * time on every path, including early returns and failures.
     */
    protected void processLogEntries(InputStream is) {
        long start = System.nanoTime();
        try {
            HttpURLConnection connection = null;

            try {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                for (int length; (length = is.read(buffer)) != -1; )
                {
                    result.write(buffer, 0, length);
                }

                String payload = result.toString(charset.name());

                // The match ignores case; this branch adds no bytes or success count, but its
                // duration is still recorded.
                if (this.endpointUrl.equalsIgnoreCase(CloudAPI.API_BASE_URL)){
                    CloudAPI.streamToLog(payload,this.realtimeEnabled);
                    return;
                }

                connection = getHttpConnection(new URL(this.endpointUrl));
                // Replaces the timeout set in getHttpConnection, so a value of 30 gives a 30000 ms
                // read timeout.
                connection.setReadTimeout(this.connReadTimeoutSeconds * 1000);
                BufferedOutputStream output = new BufferedOutputStream(connection.getOutputStream());

                output.write(payload.getBytes(charset));
                // Counts encoded body bytes, not characters.
                sentBytes.addAndGet(payload.getBytes(charset).length);

                output.flush();
                output.close();

                int responseCode = connection.getResponseCode();

                // Codes of 400 and up are read from the error stream, which may be null; an empty
                // body is used then.
                InputStream responseStream = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                        ? connection.getErrorStream() : connection.getInputStream();
                String responseString = responseStream == null ? "" : super.readResponseBody(responseStream);

                // Only 200 and 202 count as success; a 204, for example, is counted as an
                // exception.
                if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_ACCEPTED) {
                    sendExceptionCount.incrementAndGet();
                    addError("Server-side exception: " + responseCode + ": " + responseString);
                } else
                {
                    sendSuccessCount.incrementAndGet();
                }
            } catch (Exception e) {
                // Connection, write or CloudAPI failures count as exceptions and return early
                // after disconnecting.
                sendExceptionCount.incrementAndGet();
                addError("HTTPAppender client-side exception", e);
                if (connection != null) {
                    connection.disconnect();
                }
                return;
            }

            try {
                // Closes the response stream before disconnecting; errors from closing are
                // ignored.
                connection.getInputStream().close();
            } catch (Exception e) {
                //ignore
            }
            connection.disconnect();
        } finally {
            long end = System.nanoTime();
            sendDurationInNanos.addAndGet(end - start);
        }
    }

    @Override
    protected HttpURLConnection getHttpConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        // The content type comes from the layout plus the charset name, for example
        // "application/json; charset=UTF-8".
        conn.setRequestProperty("Content-Type", layout.getContentType() + "; charset=" + charset.name());
        conn.setRequestMethod("POST");
        conn.setReadTimeout(getHttpReadTimeoutInMillis());

        return conn;
    }

    @Override
    public long getSentBytes() {
        return sentBytes.get();
    }

    @Override
    public long getSendDurationInNanos() {
        return sendDurationInNanos.get();
    }

    @Override
    public int getSendSuccessCount() {
        return sendSuccessCount.get();
    }

    @Override
    public int getSendExceptionCount() {
        return sendExceptionCount.get();
    }

    @Override
    public int getDiscardedBucketsCount() {
        // Reads the buffer's counters, which start again when start builds a new buffer.
        return outputStream.getDiscardedBucketCount();
    }

    @Override
    public long getCurrentLogEntriesBufferSizeInBytes() {
        return outputStream.getCurrentOutputStreamSize();
    }

    /**
     * Catching every exception keeps one failed run from suppressing later runs, which a scheduled
     * executor does when a task throws.
     */
    public class LogExporter implements Runnable {

        @Override
        public void run() {
            try {
                processLogEntries();
            } catch (Exception e) {
                addWarn("Exception processing log entries", e);
            }
        }
    }

    public boolean isRealtimeEnabled() {
        return realtimeEnabled;
    }

    public void setRealtimeEnabled(boolean realtimeEnabled) {
        this.realtimeEnabled = realtimeEnabled;
    }

    private String getDebugInfo() {
        StringBuilder info = new StringBuilder();
        // Converts nanoseconds to milliseconds, truncating, so 2500000 ns shows as 2.
        info.append("{sendDurationInMillis=").append(TimeUnit.MILLISECONDS.convert(sendDurationInNanos.get(), TimeUnit.NANOSECONDS));
        info.append(", sendSuccessCount=").append(sendSuccessCount);
        info.append(", sendExceptionCount=").append(sendExceptionCount);
        info.append(", sentBytes=").append(sentBytes);
        info.append(", discardedBucketsCount=").append(getDiscardedBucketsCount());
        info.append(", currentLogEntriesBufferSizeInBytes=").append(getCurrentLogEntriesBufferSizeInBytes());
        info.append("}");
        return info.toString();
    }
}
