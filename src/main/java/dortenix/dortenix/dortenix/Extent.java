package dortenix.dortenix.dortenix;

/**
 * Extent is a range of byte offsets. Both ends are inclusive.
 */
public class Extent {
    private final long start;
    private final long end;

    /**
     * Creates an Extent from start to end, both inclusive.
     * @param start The first byte offset
     * @param end The last byte offset
     */
    public Extent(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return this.start;
    }

    public long getEnd() {
        return this.end;
    }

    /**
     * The number of bytes in the Extent, counting both ends.
     */
    public long getLength() {
        return this.end - this.start + 1;
    }
}
