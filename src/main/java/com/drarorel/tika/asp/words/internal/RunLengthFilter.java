/*
 * Compresses stream data with run-length encoding. wrap places a sink in front of the output, and
 * that sink's encode step calls runLengthEncode; the filter name tells a reader how to undo the
 * encoding, and no decode parameters are written.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.ByteArrayOutputStream;

/**
 * The PDF /RunLengthDecode filter (text compression 1): runs of up to 128 equal bytes become a
 * count byte (257 - length) and the byte; other bytes go in literal groups of up to 128 after a
 * count byte (length - 1); 128 ends the data.
 */
final class RunLengthFilter extends StreamFilter
{
    @Override
    InputSource wrap(InputSource output)
    {
        return new CompressionSink(output)
        {
            @Override
            protected byte[] encode(byte[] b, int off, int len)
            {
                return runLengthEncode(b, off, len);
            }
        };
    }

    @Override
    String getDecodeParms()
    {
        return null;
    }

    @Override
    String getFilterName()
    {
        return "/RunLengthDecode";
    }

    static byte[] runLengthEncode(byte[] b, int off, int len)
    {
        // The initial size covers the worst case of all literals: one count byte per 128 data
        // bytes, plus the end byte.
        ByteArrayOutputStream out = new ByteArrayOutputStream(len + len / 128 + 2);
        int end = off + len;
        int i = off;
        while (i < end)
        {
            int run = 1;
            // Worked example: the bytes A A A B give a run of 3, written as 254 then A. B then
            // forms a literal group of one, written as 0 then B, and 128 ends the data.
            while (i + run < end && run < 128 && b[i + run] == b[i])
                run++;
            if (run > 1)
            {
                out.write(257 - run);
                out.write(b[i]);
                i += run;
                continue;
            }
            // A literal group runs until two equal bytes start a run, or 128 bytes.
            int start = i;
            int count = 0;
            while (i < end && count < 128 && !(i + 1 < end && b[i] == b[i + 1]))
            {
                i++;
                count++;
            }
            if (count == 0)
                continue;
            out.write(count - 1);
            out.write(b, start, count);
        }
        // The end marker is written even for empty input, which therefore encodes to the single
        // byte 128.
        out.write(128);
        return out.toByteArray();
    }
}
