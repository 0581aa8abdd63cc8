package dortenix.dortenix.dortenix.dortenix;

import dortenix.dortenix.dortenix.RangeSink;
import dortenix.dortenix.dortenix.RangeTracker;
import dortenix.dortenix.dortenix.Extent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * RangeWriter writes the bytes it receives into a
 * byte array. Any gaps in the received data are filled
 * with 0xFF.
 * Once all packets have been received, the flush
 * method will empty the buffer to the provided OutputStream.
 * @see RangeTracker
 */
public class RangeWriter implements RangeSink {
    /**
     * Ranges are inclusive at both ends. The clip and flush arithmetic below both add 1 to an end
     * minus a start.
     */
    private final Extent extent;
    private final RangeTracker tracker;
    private final OutputStream out;
    private final boolean partial;
    private final byte buffer[];
    private long writtenEnd;

    /**
     * Creates a RangeWriter for an Extent and sends its data to OutputStream out.
     * @param extent The range of bytes to receive
     * @param out An OutputStream that the received data will be written to
     * @param partial Whether to write only up to the last received byte instead of the whole extent
     */
    public RangeWriter(Extent extent, OutputStream out, boolean partial) {
        this.extent = extent;
        this.out = out;
        this.partial = partial;
        // One buffer slot per extent byte, so the extent length must fit in an int.
        buffer = new byte[(int) extent.getLength()];

        // Fill byte array with 0xFF.
        Arrays.fill(buffer, (byte) 0xFF);

        // Prepare RangeTracker for Extent that is being
        // tracked.
        tracker = new RangeTracker();
        // Because this starts just before the extent start, a partial flush with nothing received
        // writes no bytes.
        writtenEnd = extent.getStart() - 1;
    }

    /**
     * Write the provided bytes to the buffer. If the packet
     * extends beyond the byte extent, the extra bytes are dropped.
     * @param offset Byte offset of the data
     * @param data One chunk of bytes (not necessarily a complete extent)
     */
    @Override
    public void write(long offset, byte[] data) {
        // Record this offset and length in the RangeTracker.
        this.tracker.record(offset, data.length);

        // We can only handle data if the provided offset
        // is within the range of our extent.
        if (offset >= this.extent.getStart()
                && offset <= this.extent.getEnd()) {
            // Handle case where data extends past
            // the end of of our containing extent.
            // Just ignore any overflow.
            int length = data.length;
            // Clip to the inclusive extent end. Example: with extent 100..199, offset 190 and 20
            // bytes, length becomes 10 and the bytes land at buffer index 90.
            if (length + offset > this.extent.getEnd()) {
                length = (int) (this.extent.getEnd() - offset + 1);
            }
            // Transfer the received bytes
            // into our local buffer.
            System.arraycopy(data, 0, buffer,
                    (int) (offset - this.extent.getStart()),
                    length);
            // Update how much we have received.
            if (writtenEnd < offset + length - 1) {
                writtenEnd = offset + length - 1;
            }
        }
    }

    @Override
    public void flush() {
        try {
            // Unless partial, write out all the bytes
            // indicated by the Extent.
            if (!partial) {
                // Unreceived gaps go out as the 0xFF fill.
                writtenEnd = extent.getEnd();
            }
            // Inclusive count. Example: start 100 and writtenEnd 149 write 50 bytes.
            out.write(buffer, 0, (int) (writtenEnd - extent.getStart() + 1));
        } catch (IOException ex) {
            // Write failures are logged and rethrown unchecked, as RangeSink.flush declares none.
            Logger.getLogger(RangeWriter.class.getName()).log(Level.SEVERE, null, ex);
            throw new UncheckedIOException(ex);
        }
    }
}
