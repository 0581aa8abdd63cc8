package dortenix.dortenix.dortenix;

/**
 * RangeTracker follows the offsets and lengths of the chunks
 * it is told about and works out the Extent they cover,
 * from the lowest offset to the last byte of the highest chunk.
 */
public class RangeTracker {
    private long lowest = Long.MAX_VALUE;
    private long highest = Long.MIN_VALUE;
    private Extent extent;

    /**
     * Record one chunk. Chunks without bytes cover nothing and are skipped.
     * @param offset Byte offset of the chunk
     * @param length Number of bytes in the chunk
     */
    public void record(long offset, int length) {
        if (length <= 0) {
            return;
        }
        if (offset < this.lowest) {
            this.lowest = offset;
        }
        if (offset + length - 1 > this.highest) {
            this.highest = offset + length - 1;
        }
    }

    /**
     * Called once all chunks have been recorded: fixes the Extent.
     */
    public void finish() {
        this.extent = this.lowest <= this.highest ? new Extent(this.lowest, this.highest) : null;
    }

    /**
     * @return The Extent covered by the recorded chunks, or null before finish
     * or when nothing was recorded
     */
    public Extent getExtent() {
        return this.extent;
    }
}
