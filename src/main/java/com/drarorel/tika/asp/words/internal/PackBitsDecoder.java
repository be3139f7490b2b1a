/*
 * Decodes one PackBits-compressed TIFF tile. decode reads byteCount bytes at dataOffset and
 * unpacks them straight into buf when rows are exactly elementsPerPixel bytes apart. Otherwise
 * checkRowLayout first confirms every row fits, and the data is unpacked into a packed temporary
 * whose rows are copied to their stride.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;

/**
 * PackBits decompression filter.
 */
public final class PackBitsDecoder extends TiffDecoder
{

    @Override
    public final void decode(byte[] buf, int arrayOffset,
	    int padding,
	    int elementsPerPixel) throws Exception
    {
        stream.setPosition(dataOffset);
        byte[] bytes = new byte[byteCount];
        dataInput.readFully(bytes);
        // Are we using padding?
        int padToBits = tileWidth * padding;
        int padToBytes = (padToBits + 7) / 8;
        if (padToBytes == elementsPerPixel)
        {
            // The rows are contiguous so write them directly into the result.
            unpackBits(bytes, 0, buf, arrayOffset);
        } else
        {
            // Unpack into a temporary buffer and copy each row to its place.
            checkRowLayout(buf.length, arrayOffset, padToBytes,
        	    elementsPerPixel, tileHeight);
            byte[] packed = new byte[padToBytes * tileHeight];
            unpackBits(bytes, 0, packed, 0);
            int dstIndex = arrayOffset;
            int srcIndex = 0;
            for (int i = 0; i < tileHeight; i++)
            {
                System.arraycopy(packed, srcIndex, buf, dstIndex, padToBytes);
                srcIndex += padToBytes;
                dstIndex += elementsPerPixel;
            }
        }
    }

    /**
     * Verifies that the given rows fit into the destination buffer.
     */
    private static void checkRowLayout(int bufLength, int arrayOffset,
	    int rowBytes, int stride, int rows) throws IOException
    {
        // Long arithmetic keeps the last row's end from overflowing int; offset 4, stride 12 and 2
        // rows of 10 bytes need a bufLength of at least 26.
        if (rowBytes < 0 || rows < 0 || arrayOffset < 0
        	|| (rows > 0 && (long) arrayOffset
        		+ (long) (rows - 1) * stride + rowBytes > bufLength))
        {
            throw new IOException("Invalid tile dimensions in TIFF file");
        }
    }

    /**
     * Unpacks PackBits-compressed data
     */
    private static int unpackBits(byte[] src, int srcOffset, byte[] dst,
	    int dstOffset) throws IOException
    {
        int dstEnd = dst.length;
        int srcEnd = src.length;
        int srcIndex = 0;
        int dstIndex = dstOffset;
	try
	{
            // Output is bounded by dst.length rather than the tile size, and input by its end.
            while (dstIndex < dstEnd && srcIndex < srcEnd)
            {
        	final byte b;
        	// Header 0 to 127 copies the next header + 1 bytes, so 2 followed by A B C copies
        	// three bytes.
        	if ((b = src[srcIndex++]) >= 0 && b <= 127) { // Literal run packet
                    for (int i = 0; i < b + 1; i++)
                    {
                        dst[dstIndex++] = src[srcIndex++];
                    }
                } else if (b < 0 && b >= -127)
                { // 2 byte encoded run packet
                    // Header -1 to -127 repeats the next byte 1 - header times, so -3 followed by
                    // X writes four X bytes.
                    byte replicatedByte = src[srcIndex++];
                    for (int i = 0; i < -b + 1; i++)
                    {
                        dst[dstIndex++] = replicatedByte;
                    }
                } else
                { // no-op packet
                    // Header -128 consumes only itself.
                    continue;
                }
            }
	} catch (ArrayIndexOutOfBoundsException e)
	{
	    // A packet that runs past either array ends decoding; the error is logged and the count
	    // written so far is returned.
	    Log.error(e);
	}
	return dstIndex - dstOffset;
    }
}
