package dortenix.dortenix.dortenix;

/**
 * RangeSink receives chunks of bytes, each at its own byte offset.
 * @see dortenix.dortenix.dortenix.dortenix.RangeWriter
 * @see dortenix.dortenix.dortenix.dortenix.TrackingSink
 */
public interface RangeSink {
    /**
     * Receive one chunk of bytes.
     * @param offset Byte offset of the data
     * @param data One chunk of bytes
     */
    void write(long offset, byte[] data);

    /**
     * Called once all chunks have been received.
     */
    void flush();
}
