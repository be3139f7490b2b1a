/*
 * Checks a stream for a four-component JPEG. isCmyk wraps the source in a JpegSegmentInputStream
 * and delegates to readComponentCount, which returns 0 for every case that is not a readable
 * frame. Only a first frame with exactly 4 components gives true.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Looks into an image stream for what a decoder must know before it decodes. The stream position
 * is moved; callers put it back.
 */
public final class StreamSniffer
{
    private StreamSniffer()
    {
    }

    /**
     * True when the stream is a JPEG image whose frame has four colour components, i.e. CMYK (or
     * YCCK) data. The segments are walked from the start-of-image marker to the first frame header;
     * anything that is not a JPEG, a scan met before any frame, or a broken segment gives false.
     */
    public static boolean isCmyk(InputSource source) throws Exception
    {
        try
        {
            return readComponentCount(new JpegSegmentInputStream(new SourceInputStream(source))) == 4;
        }
        catch (java.io.IOException e)
        {
            return false;
        }
    }

    /** The number of components of the first frame, or 0 when none is found. */
    private static int readComponentCount(JpegSegmentInputStream stream) throws java.io.IOException
    {
        JpegSegment segment = stream.nextSegment();
        // A JPEG starts with the start-of-image marker.
        if (segment == null || segment.marker != 0xffd8)
            return 0;

        while ((segment = stream.nextSegment()) != null)
        {
            if (segment.isStartOfFrame())
            {
                // Frame header: sample precision (1 byte), lines (2), samples per line (2), then
                // the number of components.
                for (int i = 0; i < 5; i++)
                {
                    if (stream.read() == -1)
                        return 0;
                }
                // read returns -1 at end of stream, which max turns into 0. A count of 3, as in
                // YCbCr, gives false.
                return Math.max(0, stream.read());
            }

            // Start of scan or end of image before any frame.
            if (segment.marker == 0xffda || segment.marker == 0xffd9)
                return 0;
        }

        // The segments ran out before any frame, scan or end marker was met.
        return 0;
    }
}
