package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * Represents the header of a segment table in a CHM document: the number of segments, where the
 * table of segment offsets starts, and the offset and length of the content.
 */
final class ChmSectionHeader
{
    private ChmSectionHeader(int segmentCount, int segmentSize, long contentOffset, long contentLength)
    {
        this.segmentCount = segmentCount;
        this.segmentSize = segmentSize;
        this.contentOffset = contentOffset;
        this.contentLength = contentLength;
    }

    /**
     * Reads the header from a given stream.
     */
    static ChmSectionHeader readSegmentHeader(BinaryReader reader) throws Exception
    {
        // Layout: 4 skipped bytes, segment count, 4 skipped bytes, segment table position, 8
        // skipped bytes, then a 64-bit offset and a 64-bit length, 40 bytes in all.
        reader.readBytes(4);
        int segmentCount = reader.readInt32();
        reader.readBytes(4);
        int segmentSize = reader.readInt32();
        reader.readBytes(8);
        long contentOffset = reader.readInt64();
        long contentLength = reader.readInt64();

        return new ChmSectionHeader(segmentCount, segmentSize, contentOffset, contentLength);
    }

    /**
     * Returns the number of segments in this section.
     */
    final int getSegmentCount()
    {
        return segmentCount;
    }

    /**
     * Returns the position of the segment offset table, counted from the start of the header.
     */
    final int getSegmentSize()
    {
        return segmentSize;
    }

    /**
     * Returns the offset of the content in this section.
     */
    final long getContentOffset()
    {
        return contentOffset;
    }

    /**
     * Returns the length of the content in this section.
     */
    final long getContentLength()
    {
        return contentLength;
    }

    private int segmentCount;
    private int segmentSize;
    private long contentOffset;
    private long contentLength;
}
