/*
 * Compresses bytes into the PDF LZW code stream. wrap returns a CompressionSink whose encode
 * passes each block it gets to lzwEncode, and the two getters give the filter name and its
 * parameters. lzwEncode builds a table of byte strings keyed by prefix code and next byte, and
 * hands each code with its width to BitWriter, which packs the codes into bytes. Each lzwEncode
 * call starts with a fresh table and a clear code, so every block stands alone.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * The PDF /LZWDecode filter (text compression 2), with the default early change: codes of 9 to
 * 12 bits, most significant bit first, 256 clears the table and 257 ends the data; the code width
 * grows one code before the table needs it, and a full table is cleared.
 */
final class LzwFilter extends StreamFilter
{
    @Override
    InputSource wrap(InputSource output)
    {
        return new CompressionSink(output)
        {
            @Override
            protected byte[] encode(byte[] b, int off, int len)
            {
                return lzwEncode(b, off, len);
            }
        };
    }

    @Override
    String getDecodeParms()
    {
        // No decode parameters: the encoder keeps the default early change, so there is nothing to
        // state.
        return null;
    }

    @Override
    String getFilterName()
    {
        return "/LZWDecode";
    }

    private static final int CLEAR = 256;
    private static final int END_OF_DATA = 257;

    static byte[] lzwEncode(byte[] b, int off, int len)
    {
        BitWriter out = new BitWriter();
        HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
        // Codes 0 to 255 stand for single bytes, and 256 and 257 are reserved, so new strings
        // start at 258.
        int next = 258;
        out.write(CLEAR, widthFor(next));

        int prefix = -1;
        for (int i = off; i < off + len; i++)
        {
            int c = b[i] & 0xFF;
            if (prefix < 0)
            {
                prefix = c;
                continue;
            }
            // A prefix code is always below 4096, so (prefix << 8) | c gives a distinct key for
            // each pair.
            int key = (prefix << 8) | c;
            Integer code = table.get(key);
            if (code != null)
            {
                prefix = code;
                continue;
            }
            // The pair is new, so the longest known string ends here. Its code is written and the
            // pair becomes the next code. For the input ABAB the codes are CLEAR, 65, 66, 258 (for
            // AB) and 257, all 9 bits wide: 45 bits, which fill 6 bytes.
            out.write(prefix, widthFor(next));
            table.put(key, next++);
            if (next == 4096)
            {
                // The table is full: it starts again after a clear code.
                out.write(CLEAR, widthFor(next));
                table.clear();
                next = 258;
            }
            prefix = c;
        }
        // Empty input writes only CLEAR and END_OF_DATA, 18 bits in 3 bytes.
        if (prefix >= 0)
        {
            out.write(prefix, widthFor(next));
            // The decoder adds an entry for that last code before it reads the end code.
            out.write(END_OF_DATA, widthFor(next + 1));
        }
        else
        {
            out.write(END_OF_DATA, widthFor(next));
        }
        return out.toByteArray();
    }

    /**
     * The width of the next code while the encoder's table ends at next: the decoder, one entry
     * behind, widens one code early.
     */
    private static int widthFor(int next)
    {
        if (next < 512)
            return 9;
        if (next < 1024)
            return 10;
        if (next < 2048)
            return 11;
        return 12;
    }

    /** Writes codes most significant bit first; the last byte is padded with zero bits. */
    private static final class BitWriter
    {
        void write(int code, int width)
        {
            buffer = (buffer << width) | code;
            bits += width;
            while (bits >= 8)
            {
                out.write((int) (buffer >>> (bits - 8)) & 0xFF);
                bits -= 8;
            }
            // Keeps only the bits not yet written, at most 7, so the long holds at most 19 bits at
            // a time.
            buffer &= (1L << bits) - 1;
        }

        byte[] toByteArray()
        {
            if (bits > 0)
                out.write((int) (buffer << (8 - bits)) & 0xFF);
            bits = 0;
            return out.toByteArray();
        }

        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private long buffer;
        private int bits;
    }
}
