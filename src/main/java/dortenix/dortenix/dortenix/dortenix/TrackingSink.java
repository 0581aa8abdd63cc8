package dortenix.dortenix.dortenix.dortenix;

import dortenix.dortenix.dortenix.RangeSink;
import dortenix.dortenix.dortenix.RangeTracker;
import dortenix.dortenix.dortenix.Extent;

/**
 * TrackingSink tracks the bytes sent to it.
 */
public class TrackingSink implements RangeSink {
    private final RangeTracker tracker = new RangeTracker();

    /**
     * Only the offset and length are kept. The bytes themselves are dropped.
     */
    @Override
    public void write(long offset, byte[] data) {
        // Record this offset and length in the RangeTracker.
        this.tracker.record(offset, data.length);
    }

    public Extent getExtent() {
        return this.tracker.getExtent();
    }

    @Override
    public void flush() {
        // Flushing finishes the tracker instead of writing any data.
        this.tracker.finish();
    }
}
