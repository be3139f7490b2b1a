package com.drarorel.tika.asp.words.internal;

/**
 * Specifies information about a JPEG segment.
 * Typically, a segment starts with a marker code and carries additional data.
 */
public final class JpegSegment
{
    /**
     * A marker code corresponding to a JPEG segment type.
     */
    public final int marker;
    /**
     * The offset of the segment relative to the beginning of the stream.
     */
    public final long offset;
    /**
     * The decoded length of the segment data.
     */
    public final int length;

    /**
     * Initializes an uninitialized JpegSegment.
     */
    public JpegSegment()
    {
        // Marker 0, offset 0 and length -1, i.e. an unknown-length segment.
        this(0, 0, -1);
    }

    /**
     * Initializes a JpegSegment with the given marker information.
     *
     * @param marker The marker code corresponding to the JPEG segment type.
     * @param offset The offset of the segment relative to the beginning of the stream.
     * @param length The decoded length of the segment data.
     */
    public JpegSegment(int marker, long offset, int length)
    {
        this.marker = marker;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Returns true if this instance of JpegSegment represents a segment
     * for which the length is not known in advance, such as the stream of compressed
     * data that typically succeeds the first SOS segment.
     *
     * @return true if the segment has unknown size.
     */
    public boolean hasUnknownLength()
    {
        // -1 marks an unknown length; 0 is a valid segment with no data.
        return length == -1;
    }

    /**
     * Returns true if this segment describes a frame.
     * Frame segments correspond to 0xffc0, 0xffc1, 0xffc2, 0xffc3,
     * 0xffc5, 0xffc6, 0xffc7, 0xffc9, 0xffca, 0xffcb, 0xffcd, 0xffce, 0xffcf markers.
     *
     * @return true if the segment describes a frame.
     */
    public boolean isStartOfFrame()
    {
        // The gaps at 0xffc4, 0xffc8 and 0xffcc are excluded.
        return
            0xffc0 <= marker && marker <= 0xffc3
            || 0xffc5 <= marker && marker <= 0xffc7
            || 0xffc9 <= marker && marker <= 0xffcb
            || 0xffcd <= marker && marker <= 0xffcf;
    }

    /**
     * Returns true if this segment can contain an embedded ICC profile.
     * Such segments have the 0xffe2 marker.
     *
     * @return true if this segment can contain an embedded ICC profile.
     */
    public boolean isIccProfileMarker()
    {
        return marker == 0xffe2;
    }

    /**
     * Returns true if this segment can contain Adobe metadata.
     * Such segments have the 0xffee marker.
     *
     * @return true if this segment can contain Adobe metadata.
     */
    public boolean isAdobeMarker()
    {
        return marker == 0xffee;
    }
}
