/*
 * Copies a CFF FDSelect structure as raw bytes: parse reads its format byte to compute its length,
 * rewinds, and takes that many bytes for writeTo to emit and getSize to report.
 */
package com.drarorel.tika.asp.words.internal;

final class CffFdSelect
{
    private CffFdSelect()
        {
        }

    ///<summary>
    /// Parses CFF FDSelect data structure.
    ///</summary>
    public static CffFdSelect parse(CffInput input, int glyphCount) throws Exception
        {
        CffFdSelect fds = new CffFdSelect();
        long startPosition = input.getStream().position();

        int size;
        int format;

        switch (format = input.readUInt8())
            {
            case 0:
                // The format byte plus one byte per glyph, so glyphCount must match the font.
                size = glyphCount + 1;
                break;
            case 3:
                size = computeFormat3Length(input);
                break;
            default:
                throw new IllegalStateException("Unknown CFF FDSelect format.");
            }

        input.getStream().seek(startPosition);
        fds.data = input.readBytes(size);

        return fds;
        }

    private static int computeFormat3Length(CffInput input) throws Exception
        {
        int rangeCount = input.readUInt16() & 0xFFFF;
        // Format byte, 2-byte range count, 3 bytes per range and a 2-byte sentinel: 4 ranges give
        // 17 bytes.
        return 1 + 2 + 3 * rangeCount + 2;
        }

    public final void writeTo(CffOutput output) throws Exception
        {
        output.writeBytes(data);
        }

    public final int getSize()
        {
        return data.length;
        }

    private byte[] data;
    }
