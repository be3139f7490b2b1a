/*
 * Builds a table of absolute offsets. It reads a ChmSectionHeader, skips the header's chunk size,
 * then reads as many offsets as the header's version field gives, adding base plus sectionOffset
 * to each. One extra final entry holds the shifted data offset, and total keeps the header's data
 * length.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.StreamReader;

final class OffsetTable {
    private long total;
    private long[] offsets;

    private OffsetTable(long total, long[] offsets) {
        this.total = total;
        this.offsets = offsets;
    }

    static OffsetTable parse(byte[] stream, long base, long sectionOffset) throws Exception {
        StreamReader reader = new StreamReader(new ByteBuffer2(stream));
        ChmSectionHeader dataHeader = ChmSectionHeader.read(reader);
        // The stream skips getChunkSize() bytes after the header before the offsets are read.
        reader.getStream().skip(dataHeader.getChunkSize());
        int count = dataHeader.getVersion();
        // Every stored offset takes up at least one byte of the stream.
        if (count < 0 || count > stream.length) {
            throw new Exception("OffsetTable, invalid offset count");
        }
        // For example, count 3 with base 100 and sectionOffset 20 gives four entries, and the last
        // is 120 plus the data offset.
        long[] result = new long[(count + 1)];
        for (int i = 0; i < count; i++) {
            result[i] = base + sectionOffset + reader.readOffset();
        }
        result[count] = base + sectionOffset + dataHeader.getDataOffset();
        return new OffsetTable(dataHeader.getDataLength(), result);
    }

    final long getTotal() {
        return total;
    }

    final long[] getOffsets() {
        return offsets;
    }
}
