/*
 * Parses the LZXC control data bytes once into a reset interval counted in 0x8000-byte frames and
 * a window size in bytes. It rejects a wrong signature, an unknown version and values out of
 * range.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;

/**
 * The ControlData file of the LZX compressed section of a CHM file: the count of the DWORDs that
 * follow, the signature "LZXC", the version, the reset interval, the window size and the cache
 * size. Version 2 gives the reset interval and window size in units of 0x8000 bytes, version 1 in
 * bytes.
 */
final class ChmLzxcControlData
{
    private ChmLzxcControlData(int resetInterval, int windowSize)
    {
        this.resetInterval = resetInterval;
        this.windowSize = windowSize;
    }

    static ChmLzxcControlData parse(byte[] data) throws Exception
    {
        BinaryReader reader = new BinaryReader(new ByteBuffer2(data));
        reader.readInt32(); // count of the DWORDs that follow
        byte[] signature = reader.readBytes(4);
        if (signature.length != 4 || signature[0] != 'L' || signature[1] != 'Z' || signature[2] != 'X' || signature[3] != 'C')
            throw new IllegalStateException("Invalid LZXC control data.");

        int version = reader.readInt32();
        // The mask reads both fields as unsigned 32-bit values; kept as long, a version 2 value
        // times 0x8000 stays below 2^47 and cannot overflow.
        long resetInterval = reader.readInt32() & 0xFFFFFFFFL;
        long windowSize = reader.readInt32() & 0xFFFFFFFFL;
        if (version == 2)
        {
            // Example: version 2 with reset interval 2 and window size 32 gives 0x10000 and
            // 0x100000 bytes, so the result is 2 frames and a 1048576-byte window.
            resetInterval *= FRAME_SIZE;
            windowSize *= FRAME_SIZE;
        }
        else if (version != 1)
        {
            throw new IllegalStateException("Unknown LZXC control data version.");
        }

        // Measured in bytes, the interval must be a whole number of frames and at least one frame:
        // version 1 with 0x18000 passes as 3 frames, while 0x4000 fails. The window must be
        // positive and fit in an int for the cast below.
        if (resetInterval < FRAME_SIZE || resetInterval % FRAME_SIZE != 0 || windowSize <= 0 || windowSize > Integer.MAX_VALUE)
            throw new IllegalStateException("Invalid LZXC control data.");

        return new ChmLzxcControlData((int) (resetInterval / FRAME_SIZE), (int) windowSize);
    }

    /**
     * How often the decoder is reset, in blocks of 0x8000 bytes (the LZX frames the reset table
     * lists).
     */
    final int getResetInterval()
    {
        return resetInterval;
    }

    /** The size of the LZX window in bytes (a power of two from 2^15 to 2^21). */
    final int getWindowSize()
    {
        return windowSize;
    }

    private static final long FRAME_SIZE = 0x8000;

    private final int resetInterval;
    private final int windowSize;
}
