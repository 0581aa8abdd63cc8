package com.dorvarex.android.sdk.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An in-memory output stream made of fixed-size buckets. Writes go to the current bucket; a full
 * bucket is rolled into the queue of filled buckets, which a reader drains with getFilledBuckets
 * and hands back with recycleBucket. When the queue is full, the oldest filled bucket is
 * discarded, so memory stays bounded at about bucketBytes * maxBuckets.
 */
public class DiscardingRollingOutputStream extends OutputStream {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private final int maxBucketSizeInBytes;
    private final ReentrantLock currentBucketLock = new ReentrantLock();
    private final BlockingDeque<ByteArrayOutputStream> filledBuckets;
    private final ConcurrentLinkedQueue<ByteArrayOutputStream> recycledBucketPool = new ConcurrentLinkedQueue<>();
    private final AtomicInteger discardedBucketCount = new AtomicInteger();
    private ByteArrayOutputStream currentBucket;

    /**
     * @param maxBucketSizeInBytes size at which a bucket is rolled
     * @param maxBucketCount       buckets kept in all, the current one included; at least 2
     */
    public DiscardingRollingOutputStream(int maxBucketSizeInBytes, int maxBucketCount) {
        if (maxBucketCount < 2) {
            throw new IllegalArgumentException("'maxBucketCount' must be >1");
        }
        this.maxBucketSizeInBytes = maxBucketSizeInBytes;
        this.filledBuckets = new LinkedBlockingDeque<>(maxBucketCount - 1);
        this.currentBucket = newBucket();
    }

    @Override
    public void write(int b) {
        currentBucketLock.lock();
        try {
            currentBucket.write(b);
            rollCurrentBucketIfFull();
        } finally {
            currentBucketLock.unlock();
        }
    }

    @Override
    public void write(byte[] b, int off, int len) {
        currentBucketLock.lock();
        try {
            currentBucket.write(b, off, len);
            rollCurrentBucketIfFull();
        } finally {
            currentBucketLock.unlock();
        }
    }

    @Override
    public void flush() {
    }

    /**
     * Rolls what is left in the current bucket, so a last drain of the filled buckets gets it.
     */
    @Override
    public void close() {
        rollCurrentBucketIfNotEmpty();
    }

    public void rollCurrentBucketIfNotEmpty() {
        currentBucketLock.lock();
        try {
            if (currentBucket.size() > 0) {
                rollCurrentBucket();
            }
        } finally {
            currentBucketLock.unlock();
        }
    }

    private void rollCurrentBucketIfFull() {
        if (currentBucket.size() >= maxBucketSizeInBytes) {
            rollCurrentBucket();
        }
    }

    /**
     * Called with the lock held.
     */
    private void rollCurrentBucket() {
        ByteArrayOutputStream rolledBucket = currentBucket;
        ByteArrayOutputStream discardedBucket = null;
        if (!filledBuckets.offerLast(rolledBucket)) {
            discardedBucket = filledBuckets.pollFirst();
            filledBuckets.offerLast(rolledBucket);
            discardedBucketCount.incrementAndGet();
        }
        currentBucket = newBucket();
        onBucketRoll(rolledBucket);
        if (discardedBucket != null) {
            onBucketDiscard(discardedBucket);
            recycleBucket(discardedBucket);
        }
    }

    private ByteArrayOutputStream newBucket() {
        ByteArrayOutputStream bucket = recycledBucketPool.poll();
        return bucket != null ? bucket : new ByteArrayOutputStream(maxBucketSizeInBytes);
    }

    /**
     * Called after a bucket was moved to the filled buckets.
     */
    protected void onBucketRoll(ByteArrayOutputStream rolledBucket) {
    }

    /**
     * Called when the oldest filled bucket was dropped to make room; it is recycled afterwards.
     */
    protected void onBucketDiscard(ByteArrayOutputStream discardedBucket) {
    }

    /**
     * The filled buckets, oldest first. A reader polls them and gives each back with recycleBucket.
     */
    public BlockingDeque<ByteArrayOutputStream> getFilledBuckets() {
        return filledBuckets;
    }

    public void recycleBucket(ByteArrayOutputStream bucket) {
        bucket.reset();
        recycledBucketPool.offer(bucket);
    }

    public int getDiscardedBucketCount() {
        return discardedBucketCount.get();
    }

    /**
     * @return the bytes held in the filled buckets and the current bucket
     */
    public long getCurrentOutputStreamSize() {
        long size = 0;
        for (ByteArrayOutputStream bucket : filledBuckets) {
            size += bucket.size();
        }
        currentBucketLock.lock();
        try {
            size += currentBucket.size();
        } finally {
            currentBucketLock.unlock();
        }
        return size;
    }
}
