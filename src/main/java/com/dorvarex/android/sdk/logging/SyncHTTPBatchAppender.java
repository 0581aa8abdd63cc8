/*
 * Buffers formatted log events in one byte stream shared by every instance and ships them in
 * batches. The first start builds that stream, writes an origin header into it and schedules a
 * LogExporter on one daemon thread. Each run rolls the current bucket and drains every filled
 * bucket through processLogEntries(InputStream), which passes the text to CloudAPI.streamToLog
 * when the endpoint is a gateway URL and otherwise writes it to an HTTP connection. All shared
 * state is static and reference-counted, so start and stop calls must pair up, and only the last
 * stop flushes and closes. The getters read the counters that the send path updates.
 */
package com.dorvarex.android.sdk.logging;

import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;
import com.bbpos.bbdevice.BBDeviceController;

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
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of logging appender that
 *
 *     1) buffers log entries in an internal byte stream
 *     2) periodically sends log entries (as string chunks of data) to an HTTP endpoint
 *
 * The buffer holds at most:
 * <pre>
 *     maxNumberOfBuckets * (maxBucketSizeInKilobytes * 1024) bytes
 * </pre>
 *
 * @param <E> event
 */
public class SyncHTTPBatchAppender<E> extends AbstractHTTPAppender<E> implements HTTPBatchAppenderMBean {

    /**
     * Net count of start calls minus stop calls across all instances. Only the start that finds
     * isStarted false builds the shared state, and only the stop that sees 1 tears it down.
     */
    private static int refCount = 0;
    private static ScheduledExecutorService scheduledExecutor;
    private static ScheduledFuture<?> futureTask;
    private static DiscardingRollingOutputStream outputStream;
    /**
     * Passed to CloudAPI.streamToLog on the gateway path; being static, the setter changes it for
     * every instance.
     */
    private static boolean realtimeEnabled = false;
    /**
     * Guards the one-time setup in start; it is separate from the inherited isStarted() method
     * used in append.
     */
    private static boolean isStarted = false;

    @Override
    protected void append(E event) {
        // This is the inherited per-instance started check, so events reaching an instance that is
        // not started are dropped before layout.
        if (!isStarted()) {
            return;
        }
        super.append(event);

        String log = layout.doLayout(event);
        try {
            // Every instance writes into the one shared stream, encoded with the configured
            // charset, while the export path decodes batches as UTF-8.
            outputStream.write(log.toString().getBytes(charset));
        } catch (IOException e) {
            // OutputStream is writing to heap which is unlikely to throw IOException, so this is a defensive catch
            throw new RuntimeException(e);
        }
    }

    @Override
    public void start() {
        refCount++;
        if (!isStarted) {
            // The bucket size is given in bytes, so a maxBucketSizeInKilobytes of 8 gives
            // 8192-byte buckets.
            outputStream = new DiscardingRollingOutputStream(maxBucketSizeInKilobytes * 1024, maxNumberOfBuckets) {
                @Override
                protected void onBucketDiscard(ByteArrayOutputStream discardedBucket) {
                    if (isDebug()) {
                        addInfo("Discard bucket - " + getDebugInfo());
                    }
                    String warning = new Timestamp(System.currentTimeMillis()) +
                            " - OutputStream is full, discard previous logs" + LINE_SEPARATOR;
                    try {
                        // The warning goes into the newest filled bucket, so it leaves with the
                        // next batch rather than waiting in the current bucket.
                        getFilledBuckets().peekLast().write(warning.getBytes(charset));
                        addWarn(warning);
                    } catch (IOException e) {
                        // OutputStream is writing to heap which is unlikely to throw IOException, so this is a defensive catch
                        addWarn("Exception appending warning message '" + warning + "'", e);
                    }
                }

                protected void onBucketRoll(ByteArrayOutputStream rolledBucket) {
                    if (isDebug()) {
                        addInfo("Roll bucket - " + getDebugInfo());
                    }
                }
            };

            // If any SDKManager or BBDeviceController call throws, the exception is swallowed and
            // logging starts without the header line.
            try {
                String startLog = "----- Origin: " + SDKManager.getHostInfo() +
                        " " +SDKManager.getAppName() +
                        " v" + SDKManager.getAppVersion() +
                        ", AnyPay v" + SDKManager.getSdkVersion() +
                        ", BBPoS v" + BBDeviceController.getApiVersion() +
                        " -----\n";
                outputStream.write(startLog.getBytes(charset));
            } catch (Exception e) {
                // ignore
            }

            scheduledExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread thread = Executors.defaultThreadFactory().newThread(r);
                    thread.setName("http-appender");
                    // As a daemon thread it does not keep the JVM alive at exit.
                    thread.setDaemon(true);
                    return thread;
                }
            });
            // The first run and each later gap are batchingInterval seconds. Fixed delay measures
            // from the end of the previous run, so slow sends never overlap.
            futureTask = scheduledExecutor.scheduleWithFixedDelay(new LogExporter(),
                    batchingInterval, batchingInterval, TimeUnit.SECONDS);
            isStarted = true;
        }

        // Runs on every start, so each instance is marked started even when the shared state
        // already exists.
        super.start();
    }

    @Override
    public void stop() {
        synchronized (this) {
            // With two starts the first stop sees 2 and only decrements, and the second sees 1 and
            // tears down.
            if (refCount == 1) {
                // Shutting down first stops further periodic runs. The flush below then sends what
                // is left on the caller's thread, and it polls the same deque as any run still in
                // progress, so no bucket is taken twice.
                scheduledExecutor.shutdown();
                processLogEntries();
                try {
                    // With a batchingInterval of 30 this waits up to 60 seconds for a running
                    // export before the stream is closed.
                    scheduledExecutor.awaitTermination(batchingInterval * 2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    addWarn("Exception waiting for termination of HTTPAppender scheduler", e);
                }
                outputStream.close();
                isStarted = false;
            }
            refCount--;
            super.stop();
        }
    }

    /**
     * restart the scheduler
     */
    public void reset() {
        synchronized (this) {
            // Cancelling with interruption drops the current schedule before a new one starts.
            // This relies on start having created the executor and on the last stop not having
            // shut it down yet.
            if (futureTask != null) {
                futureTask.cancel(true);
            }
            futureTask = scheduledExecutor.scheduleWithFixedDelay(new LogExporter(),
                    batchingInterval, batchingInterval, TimeUnit.SECONDS);
        }
    }

    /**
     * Processes current set of log entries and sends them to the destination
     * This is done in a schedule-with-fixed-delay scheduler
     * This method is public for implementing the {@link HTTPBatchAppenderMBean} interface, it should not be invoked explicitly.
     */
    public void processLogEntries() {
        if (isDebug()) {
            addInfo("Process log entries - " + getDebugInfo());
        }
        // Rolling first means a partly filled bucket is sent now instead of waiting until it
        // fills.
        outputStream.rollCurrentBucketIfNotEmpty();
        BlockingDeque<ByteArrayOutputStream> filledBuckets = outputStream.getFilledBuckets();
        ByteArrayOutputStream reusedBucket;
        while ((reusedBucket = filledBuckets.poll()) != null) {
            try {
                processLogEntries(new ByteArrayInputStream(reusedBucket.toByteArray()));
            } catch (Exception e) {
                addWarn("Internal error", e);
            }
            // The bucket is recycled even when sending failed, so a failed batch is dropped, not
            // retried.
            outputStream.recycleBucket(reusedBucket);
        }
    }

    /**
     * Stream the log file to the configured logging endpoint
     */
    protected void processLogEntries(InputStream inputStream) {
        long start = System.nanoTime(); // use nanoTime since currentTimeMillis may decrement
        try {
            HttpURLConnection httpConnection = null;
            try {
                ByteArrayOutputStream bucket = new ByteArrayOutputStream();
                int length;
                byte[] byteBuffer = new byte[1024];
                while ((length = inputStream.read(byteBuffer)) != -1) {
                    bucket.write(byteBuffer, 0, length);
                }
                // Reads the whole batch into memory before deciding where it goes.
                String logData = bucket.toString(StandardCharsets.UTF_8.name());

                // When the endpoint is one of the gateway URLs, no HTTP connection is opened here;
                // the early return still passes through the finally that adds the elapsed time.
                if (endpointUrl != null && CloudAPI.gatewayFlavors.containsValue(endpointUrl)) {
                    CloudAPI.streamToLog(logData, realtimeEnabled);
                    return;
                }

                httpConnection = getHttpConnection(new URL(endpointUrl));
                // The setting is in seconds and the API takes milliseconds, so 10 becomes 10000.
                httpConnection.setReadTimeout(connReadTimeoutSeconds * 1000);

                BufferedOutputStream os = new BufferedOutputStream(httpConnection.getOutputStream());
                os.write(logData.getBytes(StandardCharsets.UTF_8));

                // Counted from the same UTF-8 bytes that were written, before the response is
                // known, so it includes batches the server later rejects.
                long sentBytesLength = logData.getBytes(StandardCharsets.UTF_8).length;
                sentBytes.addAndGet(sentBytesLength);

                os.flush();
                os.close();

                int response = httpConnection.getResponseCode();
                // For codes of 400 and up getInputStream throws, so the error stream is read
                // instead. That stream can be null, which the next line turns into an empty body.
                InputStream responseStream = response >= HttpURLConnection.HTTP_BAD_REQUEST
                        ? httpConnection.getErrorStream() : httpConnection.getInputStream();
                String responseBody = responseStream == null ? "" : super.readResponseBody(responseStream);

                // Only 200 and 202 count as success, so a 204 is counted as an exception.
                if (response == HttpURLConnection.HTTP_OK || response == HttpURLConnection.HTTP_ACCEPTED) {
                    sendSuccessCount.incrementAndGet();
                } else {
                    sendExceptionCount.incrementAndGet();
                    addError("Server-side exception: " + response + ": " + responseBody);
                }
            } catch (Exception e) {
                sendExceptionCount.incrementAndGet();
                addError("HTTPAppender client-side exception", e);
                // The connection is released before returning. The finally block still adds
                // the elapsed time.
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                return;
            }
            try {
                // Closing the response stream before disconnecting; any failure here is ignored
                // since the send has already been counted.
                httpConnection.getInputStream().close();
            } catch (Exception e) {
                // ignore
            }
            httpConnection.disconnect();
        } finally {
            // Runs on every exit, including the gateway return and the exception return, so the
            // total covers all attempts.
            sendDurationInNanos.addAndGet(System.nanoTime() - start);
        }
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
        // This getter and the next delegate to the shared stream, so they need start to have run
        // first.
        return outputStream.getDiscardedBucketCount();
    }

    @Override
    public long getCurrentLogEntriesBufferSizeInBytes() {
        return outputStream.getCurrentOutputStreamSize();
    }

    public boolean isRealtimeEnabled() {
        return realtimeEnabled;
    }

    public void setRealtimeEnabled(boolean realtimeEnabled) {
        SyncHTTPBatchAppender.realtimeEnabled = realtimeEnabled;
    }

    private String getDebugInfo() {
        // The millisecond value is truncated, so 1,500,000 ns shows as 1.
        return "{" +
                "sendDurationInMillis=" + TimeUnit.MILLISECONDS.convert(sendDurationInNanos.get(), TimeUnit.NANOSECONDS) +
                ", sendSuccessCount=" + sendSuccessCount +
                ", sendExceptionCount=" + sendExceptionCount +
                ", sentBytes=" + sentBytes +
                ", discardedBucketsCount=" + getDiscardedBucketsCount() +
                ", currentLogEntriesBufferSizeInBytes=" + getCurrentLogEntriesBufferSizeInBytes() +
                '}';
    }

    /**
     * Runs on the scheduler thread and calls the outer instance's processLogEntries.
     */
    public class LogExporter implements Runnable {

        @Override
        public void run() {
            // Catching here matters because an exception escaping a fixed-delay task stops all its
            // later runs.
            try {
                processLogEntries();
            } catch(Exception e) {
                addWarn("Exception processing log entries", e);
            }
        }
    }
}
