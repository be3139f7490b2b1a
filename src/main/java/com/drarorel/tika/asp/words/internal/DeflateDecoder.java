/*
 * Decodes one Deflate-compressed TIFF tile into the caller's buffer. It reads byteCount bytes at
 * dataOffset and inflates them, straight into buf when rows are exactly elementsPerPixel bytes
 * apart, or otherwise into a packed temporary. It then undoes horizontal prediction when predictor
 * is 2 and copies each packed row to its stride.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class DeflateDecoder extends TiffDecoder
{
    @Override
    public final void decode(byte[] buf, int arrayOffset,
	    int padding, int elementsPerPixel) throws Exception
    {
        // Only predictor values 1 and 2 are handled; any other value fails before data is read.
        if (predictor != 1 && predictor != 2)
        {
            throw new IOException("Illegal value for Predictor in "
        		    + "TIFF file");
        }
        stream.setPosition(dataOffset);
        byte[] bytes = new byte[byteCount];
        dataInput.readFully(bytes);
        byte[] result;
        int resultOffset = 0;
        // Are we using padding?
        final int padToBits = tileWidth * padding;
	final int padToBytes = (padToBits + 7) / 8;
        if (padToBytes == elementsPerPixel)
        {
            // The rows are contiguous so write them directly into the
            // result
            result = buf;
            resultOffset = arrayOffset;
        } else
        {
            // Inflate into a temporary buffer first
            checkRowLayout(buf.length, arrayOffset, padToBytes,
        	    elementsPerPixel, tileHeight);
            // The temporary holds rows packed with no gaps, padToBytes each, and is created only
            // after checkRowLayout has passed.
            result = new byte[padToBytes * tileHeight];
        }
    	inflater.setInput(bytes);
        try
        {
            inflater.inflate(result, resultOffset,
        	    padToBytes * tileHeight);
        } catch (DataFormatException e)
        {
            throw new IOException("Error inflating data.", e);
        }
        // Resetting lets the same Inflater serve the next decode call.
        inflater.reset();
        // horizontal predictor
        if (predictor == 2)
        {
            int columns = tileWidth;
            int rows = tileHeight;
            for (int j = 0; j < rows; ++j)
            {
                // elem starts at the second pixel of row j, and each sample adds the one a pixel
                // to its left, wrapping on byte overflow; with one sample per pixel, deltas 10, 5,
                // 250 become 10, 15, 9.
                int elem = resultOffset + (samplesPerPixel * (j * columns + 1));
                for (int i = samplesPerPixel; i < (columns * samplesPerPixel); ++i)
                {
                    result[elem] += result[elem - samplesPerPixel];
                    elem++;
                }
            }
        }
        // copy data, if we have used a temp buffer
        if (padToBytes != elementsPerPixel)
        {
            int dstIndex = arrayOffset;
            int srcIndex = 0;
            for (int i = 0; i < tileHeight; i++)
            {
                System.arraycopy(result, srcIndex, buf, dstIndex, padToBytes);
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
        // Long arithmetic keeps the end of the last row from overflowing int; offset 0, stride 10
        // and 3 rows of 8 bytes end at 28, which must not exceed bufLength.
        if (rowBytes < 0 || rows < 0 || arrayOffset < 0
        	|| (rows > 0 && (long) arrayOffset
        		+ (long) (rows - 1) * stride + rowBytes > bufLength))
        {
            throw new IOException("Invalid tile dimensions in TIFF file");
        }
    }

    private Inflater inflater = new Inflater();
}
