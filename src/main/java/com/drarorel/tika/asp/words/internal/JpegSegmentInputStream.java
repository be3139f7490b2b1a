package com.drarorel.tika.asp.words.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

/**
 * Decodes segments of compressed data in a JPEG image.
 */
public final class JpegSegmentInputStream extends FilterInputStream {
    /**
     * Initializes a new instance of JpegSegmentInputStream.
     *
     * @param stream The JPEG stream to decode.
     */
    public JpegSegmentInputStream(InputStream stream) {
        super(stream);

        // Starts as an unknown-length segment at offset 0, so the first nextSegment call scans for
        // a marker instead of skipping.
        currentSegment = new JpegSegment();
        offset = 0;

        initStandaloneMarkers();
    }

    /**
     * Advances to the next segment in the JPEG stream.
     * Skips any unread and unprocessed data in the current segment.
     * This method must be called before reading the data for the first segment.
     *
     *
     * @return An object containing information of the JPEG segment on the new stream position.
     * Note that this method can return null when the end of the stream is reached.
     */
    public JpegSegment nextSegment() throws IOException {
        if (!currentSegment.hasUnknownLength())
        {
            endOfImage = false;

            long skipped;
            do
            {
                // Skips what is left of a known-length segment. Example: data starting at offset
                // 100 with length 14, with 4 bytes already read (offset 104), skips 10 bytes to
                // reach 114.
                skipped = in.skip(currentSegment.length - offset + currentSegment.offset);
                // A skip of -1, or of 0 before the segment end, is treated as end of stream.
                // Further reads then scan as for unknown-length data.
                if (skipped == -1 ||
                        skipped == 0 && offset < currentSegment.length + currentSegment.offset)
                {
                    currentSegment = new JpegSegment(0, offset, -1);
                    return null;
                }

                offset += skipped;
            }
            while (offset < currentSegment.length + currentSegment.offset);

            // After the 0xffda header, compressed data follows with no length field. It is
            // returned as an unknown-length segment with marker 0.
            if (currentSegment.marker == 0xffda)
            {
                currentSegment = new JpegSegment(0, offset, -1);
                return currentSegment;
            }
        }

        // Scans for 0xff followed by a byte that is neither 0x00 nor 0xff. The pair 0xff 0x00 is a
        // stuffed data byte, and 0xff 0xff keeps the second 0xff as a possible marker prefix. When
        // read() has already stopped at a marker, endOfImage is set and this scan is skipped in
        // favour of the stored marker.
        while (!endOfImage)
        {
            int data;
            do
            {
                if (pendingFF)
                {
                    data = 0xff;
                    pendingFF = false;
                }
                else
                {
                    data = readInt();
                }

                if (data == -1) return null;
            }
            while (data != 0xff);

            // Reset on every path that keeps scanning. It stays set when the stream ends right
            // after 0xff, so read() then returns -1.
            endOfImage = true;

            data = readInt();
            if (data == -1) return null;

            if (data == 0x00)
            {
                endOfImage = false;
                continue;
            }
            else if (data == 0xff)
            {
                pendingFF = true;
                endOfImage = false;
                continue;
            }
            else
            {
                marker = 0xff00 | data;
                break;
            }
        }

        endOfImage = false;
        // Standalone markers have no length field, so they are returned with unknown length.
        if (standaloneMarkers.contains(marker))
        {
            currentSegment = new JpegSegment(0xff00 | marker, offset, -1);
        }
        else
        {
            // A big-endian length that counts its own two bytes. Example: 00 10 is 16, giving 14
            // data bytes. End of stream here yields -1 and is reported as an illegal length.
            int length = (readInt() << 8) | readInt();
            if (length < 2)
            {
                throw new IOException(
                    new StringBuilder("JpegSegmentInputStream found illegal segment length ").append(length)
                        .append(" after marker ").append(Integer.toHexString(marker))
                        .append(" at offset ").append(offset).append(".").toString());
            }

            // The recorded offset is taken after the length bytes, so it marks the start of the
            // segment data.
            currentSegment = new JpegSegment(0xff00 | marker, offset, length - 2);
        }

        return currentSegment;
    }
    private JpegSegment currentSegment;
    private int offset;

    private void initStandaloneMarkers()
    {
        //standalone markers
        for (int i = 0xffd0; i <= 0xffd9; i++)
        {
            standaloneMarkers.add(i);
        }

        standaloneMarkers.add(0xff01);

        for (int i = 0xfff0; i <= 0xfffd; i++)
        {
            standaloneMarkers.add(i);
        }

        standaloneMarkers.add(0xffff);
    }

    private int readInt() throws IOException
    {
        int res = in.read();
        // Counts only bytes actually read, keeping offset equal to the underlying stream position.
        if (res != -1) offset ++;

        return res;
    }

    private final HashSet<Integer> standaloneMarkers = new HashSet<Integer>();
    private boolean endOfImage;
    private boolean pendingFF;
    private int marker;

    /**
     * Returns an integer representing the next byte of data available in the current segment.
     * or -1 for the end of the stream.
     * 
     * Note that this will return -1 without advancing to the next segment.
     *
     * @return An integer representing the next byte of data read.
     */
    @Override
    public int read() throws IOException
    {
        if (endOfImage)
        {
            return -1;
        }

        if (!currentSegment.hasUnknownLength()
                && offset >= currentSegment.length + currentSegment.offset)
        {
            return -1;
        }

        int value;
        if (pendingFF)
        {
            pendingFF = false;
            value = 0xff;
        }
        else
        {
            value = readInt();
        }

        // In known-length segments, bytes are returned raw. Unstuffing applies only to
        // unknown-length data.
        if (!currentSegment.hasUnknownLength() || value != 0xff) return value;
        else
        {
            value = readInt();
            if (value == 0x00)
            {
                return 0xff;
            }
            else if (value == 0xff)
            {
                pendingFF = true;
                return 0xff;
            }
            else
            {
                // Stops before the marker and records it, so the next nextSegment call starts from
                // that marker.
                endOfImage = true;
                marker = 0xff00 | value;
                return -1;
            }
        }
    }

    /**
     * Reads data from the stream.
     * 
     * Note that this will only read data from the current segment without advancing to the next segment.
     *
     * @param buffer The buffer that will hold the data read from the stream.
     * @param offset A 0-based byte offset in the buffer at which to begin storing the data read from the stream.
     * @param length The number of bytes to be read.
     * @return The total number of bytes read into the buffer. This can be less than
     * the number of bytes requested if that many bytes are not currently available,
     * or -1 if the end of the segment has been reached.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        if (endOfImage) return -1;

        int bytesRead = 0;
        if (currentSegment.hasUnknownLength())
        {
            // Goes through read() byte by byte so that stuffing and marker detection apply.
            for (; bytesRead < length; bytesRead++)
            {
                int value = read();
                if (value == -1)
                {
                    if (bytesRead == 0) return -1;
                    else break;
                }
                buffer[offset + bytesRead] = (byte)value;
            }
        }
        else
        {
            // Bytes left in the segment: its data start plus its length, minus the current
            // position.
            long available = currentSegment.length - this.offset + currentSegment.offset;

            if (available > 0)
            {
                if (available < length)
                {
                    length = (int)available;
                }

                bytesRead = in.read(buffer, offset, length);
                if (bytesRead != -1)
                {
                    this.offset += bytesRead;
                }
            }
            else
            {
                return -1;
            }
        }

        return bytesRead;
    }

    /**
     * Moves over the JPEG segment by the specified number of bytes.
     *
     * The number of bytes which this stream can be advanced depends on the current
     * JPEG segment. For segments with a specified length, this is limited to
     * the length of the segment and subsequent reading at the end of the segment
     * will return -1
     * Segments with an unknown length are limited by the still image data.
     *
     * @param count The number of bytes by which to advance over the stream.
     * @return Number of actually skipped bytes, or -1 if the end of the segment has been reached.
     */
    @Override
    public long skip(long count) throws IOException
    {
        if (endOfImage) return -1;
        long res = 0;

        if (currentSegment.hasUnknownLength())
        {
            for (; res < count; res++)
            {
                int r = read();
                if (r == -1) break;
            }
        }
        else
        {
            long available = currentSegment.length - offset + currentSegment.offset; 
            if (available < count) count = (int)available;

            res = in.skip(count);
            if (res != -1)
            {
                offset += res;
            }
        }

        return res;
    }

    /**
     * Frees all resources used by this JpegSegmentInputStream.
     */
    @Override
    public void close() throws IOException {
        // FilterInputStream closes the wrapped stream as well.
        super.close();
    }
}
