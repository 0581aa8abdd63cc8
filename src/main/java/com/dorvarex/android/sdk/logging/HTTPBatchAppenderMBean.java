/*
 * Exposes an HTTP batch appender's send counters and buffered size, plus a call that processes its
 * pending entries.
 */
package com.dorvarex.android.sdk.logging;

/**
 * Counters of an HTTP batch appender.
 */
public interface HTTPBatchAppenderMBean {
    void processLogEntries();

    long getSentBytes();

    long getSendDurationInNanos();

    int getSendSuccessCount();

    int getSendExceptionCount();

    int getDiscardedBucketsCount();

    long getCurrentLogEntriesBufferSizeInBytes();
}
