/*
 * Tests RangeWriter and TrackingSink. RangeWriter takes chunks at absolute offsets in any order
 * and writes the extent's bytes to a stream on flush, starting at the extent's start. Unwritten
 * bytes become 0xFF. A full flush covers the whole extent. A partial flush stops at the highest
 * byte received. Bytes outside the extent are dropped. TrackingSink takes the same write and flush
 * calls and reports the smallest extent covering every byte written. Extent ends are inclusive, so
 * Extent(100, 107) is 8 bytes.
 */
package dortenix.dortenix.dortenix.dortenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import dortenix.dortenix.dortenix.Extent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.junit.Test;

/** RangeWriter builds the byte image of an extent; TrackingSink finds the extent. */
public class RangeWriterTest {
    /**
     * The fill value for extent bytes no chunk wrote.
     */
    private static final byte F = (byte) 0xFF;

    /**
     * Writes the chunks in the given order, which need not be ascending, flushes once and returns
     * what reached the stream.
     */
    private static byte[] image(Extent extent, boolean partial, long[] offsets, byte[][] chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RangeWriter writer = new RangeWriter(extent, out, partial);
        for (int i = 0; i < offsets.length; i++) {
            writer.write(offsets[i], chunks[i]);
        }
        writer.flush();
        return out.toByteArray();
    }

    @Test
    public void fullFlushWritesWholeExtentWithGapsFilled() {
        // Trace: 100 gets 1, 101 is a gap, 102 and 103 get 3 and 4, and 104 through 107 are
        // filled. That gives 8 bytes.
        byte[] out = image(new Extent(100, 107), false,
                new long[]{102, 100}, new byte[][]{{3, 4}, {1}});
        assertArrayEquals(new byte[]{1, F, 3, 4, F, F, F, F}, out);
    }

    @Test
    public void partialFlushStopsAtLastByteReceived() {
        // The last byte received is at 104, so the output covers 100 through 104: five bytes, with
        // the gap 101 and 102 filled.
        byte[] out = image(new Extent(100, 107), true,
                new long[]{100, 103}, new byte[][]{{1}, {4, 5}});
        assertArrayEquals(new byte[]{1, F, F, 4, 5}, out);
    }

    @Test
    public void chunksPastTheExtentAreClippedOrDropped() {
        // The chunk at 98 covers 98 and 99, all before the start, so it is dropped. The chunk at
        // 120 lies past the end. Since the last landed byte is 107, the partial flush also reaches
        // the extent's end.
        long[] offsets = {98, 106, 120};
        byte[][] chunks = {{9, 9}, {7, 8, 9, 10}, {1}};
        // The chunk at 106 runs 2 bytes past the end: only 7 and 8 land, also on a partial flush.
        byte[] expected = {F, F, F, F, F, F, 7, 8};
        assertArrayEquals(expected, image(new Extent(100, 107), true, offsets, chunks));
        assertArrayEquals(expected, image(new Extent(100, 107), false, offsets, chunks));
    }

    @Test
    public void aFlushTheStreamRefusesIsReported() {
        OutputStream refusing = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        };
        RangeWriter writer = new RangeWriter(new Extent(100, 107), refusing, false);
        writer.write(100, new byte[]{1});
        // The write above returns normally with this stream, so the stream is first touched at
        // flush. The IOException comes out wrapped as UncheckedIOException.
        assertThrows(UncheckedIOException.class, writer::flush);
    }

    @Test
    public void trackingSinkReportsCoveredExtent() {
        TrackingSink sink = new TrackingSink();
        // This chunk covers 0x210 through 0x21F. The next covers 0x200 through 0x203. The empty
        // chunk at 0x300 adds nothing. The extent spans 0x200 through 0x21F, 32 bytes including
        // the unwritten 0x204 through 0x20F.
        sink.write(0x210, new byte[16]);
        sink.write(0x200, new byte[4]);
        sink.write(0x300, new byte[0]);
        sink.flush();
        Extent extent = sink.getExtent();
        assertEquals(0x200, extent.getStart());
        assertEquals(0x21F, extent.getEnd());
        assertEquals(32, extent.getLength());

        // With no bytes written there is no extent, and getExtent returns null.
        TrackingSink empty = new TrackingSink();
        empty.flush();
        assertNull(empty.getExtent());
    }
}
