/*
 * Run-length codes byte arrays, using the input's rarest byte value as an escape marker that is
 * written as the first output byte. Runs longer than 3 become marker, length, byte; other bytes
 * are copied, and a literal marker byte is followed by 0. decompress feeds each byte through a
 * small state machine on a fresh instance, which first reads the marker and then expands runs.
 */
package com.drarorel.tika.asp.words.internal;

final class RunLengthCodec
{
    static byte[] compress(final byte[] data) throws Exception
    {
        final int[] counters = new int[256];
        for (int i = 0; i < data.length; ++i)
        {
            final int ch = data[i] & 0xFF;
            ++counters[ch];
        }
        // the rarest byte value serves as the escape marker for runs
        final byte rareByte = (byte)findRarestByte(counters);
        final ByteBuffer2 bytes = new ByteBuffer2();
        try
        {
            bytes.writeByte(rareByte);
            byte length;
            // Example with marker M: input AAAAA encodes as M, 5, A, while AA encodes as A, A.
            for (int i = 0; i < data.length; i += length & 0xFF)
            {
                // A run stops at the end of input, at a different byte, or at 255, so its length
                // fits in one unsigned byte.
                for (length = 1; i + (length & 0xFF) < data.length && data[i + (length & 0xFF)] == data[i] && (length & 0xFF) < 255; ++length)
                {
                }
                if ((length & 0xFF) > 3)
                {
                    bytes.writeByte(rareByte);
                    bytes.writeByte(length);
                    bytes.writeByte(data[i]);
                }
                else
                {
                    // Runs of 2 or 3 are emitted one byte per pass, since resetting length to 1
                    // advances i by one.
                    length = 1;
                    bytes.writeByte(data[i]);
                    // A literal marker byte is written as marker, 0 so the decoder does not take
                    // it as the start of a run.
                    if (data[i] == rareByte)
                    {
                        bytes.writeByte((byte)0);
                    }
                }
            }
            return bytes.toByteArray();
        }
        finally
        {
            bytes.close();
        }
    }

    static byte[] decompress(final byte[] data) throws Exception
    {
        final ByteBuffer2 output = new ByteBuffer2();
        try
        {
            final RunLengthCodec decoder = new RunLengthCodec();
            for (int i = 0; i < data.length; ++i)
            {
                final byte b = data[i];
                final byte[] actual;
                if ((actual = decoder.decodeByte(b)).length > 0)
                {
                    output.write(actual, 0, actual.length);
                }
            }
            return output.toByteArray();
        }
        finally
        {
            output.close();
        }
    }

    private byte[] decodeByte(final byte currentByte)
    {
        // States: 0 awaits the marker, 1 copies bytes, 2 follows a marker and reads 0 as a literal
        // marker or anything else as a run count, and 3 emits the run byte that many times.
        switch (this.state)
        {
            case 0:
            {
                this.lastByte = currentByte;
                this.state = 1;
                return ArrayUtils.EMPTY_BYTE_ARRAY;
            }
            case 1:
            {
                if (currentByte == this.lastByte)
                {
                    this.state = 2;
                    return ArrayUtils.EMPTY_BYTE_ARRAY;
                }
                return repeatByte(currentByte, 1);
            }
            case 2:
            {
                if (currentByte == 0)
                {
                    this.state = 1;
                    return repeatByte(this.lastByte, 1);
                }
                this.runCount = (currentByte & 0xFF);
                this.state = 3;
                return ArrayUtils.EMPTY_BYTE_ARRAY;
            }
            case 3:
            {
                this.state = 1;
                return repeatByte(currentByte, this.runCount);
            }
            default:
            {
                return ArrayUtils.EMPTY_BYTE_ARRAY;
            }
        }
    }

    private static byte[] repeatByte(final byte code, final int runCount)
    {
        final byte[] array = new byte[runCount];
        for (int i = 0; i < runCount; ++i)
        {
            array[i] = code;
        }
        return array;
    }

    private static int findRarestByte(final int[] counters)
    {
        int index = 0;
        // Returns the first value whose count is 0 as soon as one is seen, and otherwise the
        // lowest-numbered value among those with the smallest count. Empty input yields 0, so the
        // compressed output is the single byte 0.
        int mincount = counters[0];
        for (int i = 1; i < 256; ++i)
        {
            if (mincount == 0)
            {
                return index;
            }
            if (counters[i] < mincount)
            {
                index = i;
                mincount = counters[i];
            }
        }
        return index;
    }

    private byte lastByte;

    private int state = 0;

    private int runCount;
}
