package tika.words.internal;

/** Represents a Jpeg segment. */
public final class JpegSegment
{
    /**
     * The default is an unbounded segment with marker 0, so a new JpegSegmentInputStream starts by
     * scanning for a marker.
     */
    public JpegSegment() { this(0, 0L, -1); }

    /**
     * Initializes a JPEG segment.
     *
     * @param marker Segment marker.
     * @param offset Position of the segment.
     * @param length Length of the segment. (Use -1 for a rest of the stream.)
     */
    public JpegSegment(int marker, long offset, int length) { this.marker = marker; this.offset = offset; this.length = length; }

    /**
     * Segment marker.
     *
     * Use 0xff00 as a prefix of a marker.
     * Use 0 for a segment that has no header. */
    public final int marker;
    /** Position of the segment. */
    public final long offset;
    /** Length of the segment. (-1: a rest of the stream) */
    public final int length;
        
    /** Gets a value indicating whether a segment data is an 'tail segment'. A segment at the end that contains unknown length. */
    public final boolean isUnboundedSegment() { return this.length == -1; }
    /** Gets a value indicating whether a segment is a SOF(Start of frame) segment. */
    public final boolean isSofMarker() { return 0xFFC0 <= marker && marker <= 0xFFC3 || 0xFFC5 <= marker && marker <= 0xFFC7 || 0xFFC9 <= marker && marker <= 0xFFCB || 0xFFCD <= marker && marker <= 0xFFCF; }

    /** Gets a value indicating this segment is APP2 segment. */
    public final boolean isApp2() { return marker == 0xFFE2; }
    /** Gets a value indicating this segment is APP14 segment. */
    public final boolean isApp14() { return marker == 0xFFEE; } 
}
