/*
 * Reads a section header from a byte buffer and builds a table of absolute offsets, with one entry
 * per segment plus a closing entry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;

final class SectionOffsets {
    private long size;

    private long[] offsets;

    private SectionOffsets(long size, long[] offsets) {
        this.size = size;
        this.offsets = offsets;
    }

    static SectionOffsets parse(byte[] sectionPiece, long fileFraction, long headerFraction) throws Exception {
        ChmSectionHeader chmHeader;
        BinaryReader reader = new BinaryReader(new ByteBuffer2(sectionPiece));
        chmHeader = ChmSectionHeader.readSegmentHeader(reader);
        // The stored 64-bit offsets begin segmentSize bytes from the start of the buffer.
        reader.getBaseStream().seek(chmHeader.getSegmentSize());
        long[] offsetArray = new long[chmHeader.getSegmentCount() + 1];
        for (int i = 0; i < chmHeader.getSegmentCount(); i++)
            offsetArray[i] = fileFraction + headerFraction + reader.readInt64();
        // The extra final slot holds the header's content offset, shifted by the same base.
        offsetArray[chmHeader.getSegmentCount()] = fileFraction + headerFraction + chmHeader.getContentOffset();
        // size is the header's content length, not the number of offsets.
        return new SectionOffsets(chmHeader.getContentLength(), offsetArray);
    }

    final long getSize() {
        return size;
    }

    final long[] getOffsets() {
        return offsets;
    }
}
