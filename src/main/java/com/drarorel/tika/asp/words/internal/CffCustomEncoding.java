/*
 * Reads a custom CFF encoding by walking its header to find its byte length, then rewinding and
 * copying that many raw bytes, which writeTo emits unchanged and getSize reports. The input must
 * sit on the encoding's first byte when parse is called, and mapGlyph returns each glyph number
 * unchanged.
 */
package com.drarorel.tika.asp.words.internal;

final class CffCustomEncoding extends CffEncoding
{
    private CffCustomEncoding()
        {
        }

    public final int getSize()
        {
        return data.length;
        }

    public final int mapGlyph(int glyph)
        {
        return glyph;
        }

    public final void writeTo(CffOutput output) throws Exception
        {
        output.writeBytes(data);
        }

    public static CffCustomEncoding parse(CffInput input) throws Exception
        {
        CffCustomEncoding encoding = new CffCustomEncoding();

        // Working out the length consumes bytes, so the start is saved and restored; readBytes
        // then copies the whole structure, format byte included.
        long startPosition = input.getStream().position();
        int length = computeEncodingLength(input);
        input.getStream().seek(startPosition);
        encoding.data = input.readBytes(length);

        return encoding;
        }

    private static int computeEncodingLength(CffInput input) throws Exception
        {
        long startPosition = input.getStream().position();

        short format = input.readUInt8();
        int pureFormat = format & 0x7F;
        // Bit 0x80 flags a supplement table after the main one; e.g. format byte 0x81 with 3
        // ranges gives 2 + 2*3 = 8 bytes, then a supplement count of 2 adds 1 + 3*2 = 7, so 15 in
        // all.
        boolean supplements = (format & 0x80) != 0;
        int length = computeFormatLength(input, pureFormat);

        if (supplements)
            {
            // The format helpers read only the count byte, so this jumps past the main table to
            // reach the supplement count.
            input.getStream().seek(startPosition + length);
            length += computeSupplementLength(input);
            }

        return length;
        }

    private static int computeFormatLength(CffInput input, int format) throws Exception
        {
        switch (format)
            {
            case 0:
                return computeFormat0Length(input);
            case 1:
                return computeFormat1Length(input);
            default:
                throw new IllegalStateException("Unknown CFF encoding format.");
            }
        }

    private static int computeFormat0Length(CffInput input) throws Exception
        {
        return 1 + input.readUInt8() + 1;
        }

    private static int computeFormat1Length(CffInput input) throws Exception
        {
        return 2 + 2 * input.readUInt8();
        }

    private static int computeSupplementLength(CffInput input) throws Exception
        {
        return 1 + 3 * input.readUInt8();
        }


    private byte[] data;
    }
