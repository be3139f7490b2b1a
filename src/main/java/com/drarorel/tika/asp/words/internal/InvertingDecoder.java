/*
 * Reads an uncompressed tile and replaces every byte with its entry in invertTable. It does this
 * over all rows at once when they are contiguous in buf, otherwise row by row at the
 * elementsPerPixel stride.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A monochrome inverter.
 */
public final class InvertingDecoder extends TiffDecoder
{
    private static byte[] invertTable = BitTables.invertTable;

    @Override
    public final void decode(byte[] buf, int arrayOffset, int padding, int elementsPerPixel)
	    throws Exception
    {
	stream.setPosition(dataOffset);
        // bytes per row
        int pad = (tileWidth * padding + 7) / 8;
        int end;
        // the rows are contiguous, so read all data at once
        if (pad == elementsPerPixel)
        {
            // pad is the bytes in one tile row, rounded up (10 one-bit pixels give 2), so the
            // whole tile is pad * tileHeight bytes.
            end = arrayOffset + pad * tileHeight;
            dataInput.readFully(buf, arrayOffset, end - arrayOffset);

            // direct modifying the bytes
            for (int i = arrayOffset; i < end; i++)
            {
                // & 0xFF turns the signed byte into a table index from 0 to 255.
                buf[i] = invertTable[buf[i] & 0xFF];
            }
        } else
        {
            for (int i = 0; i < tileHeight; i++)
            {
                // get the bytes per line
                dataInput.readFully(buf, arrayOffset, pad);
                end = arrayOffset + pad;
                for (int l = arrayOffset; l < end; l++)
                {
                    buf[l] = invertTable[buf[l] & 0xFF];
                }
                arrayOffset += elementsPerPixel;
            }
        }
    }

}
