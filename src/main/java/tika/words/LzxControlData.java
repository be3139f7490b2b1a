package tika.words;

/**
 * Represents the LZX control data section in the CHM document.
 */
final class LzxControlData
{
    private LzxControlData(int resetInterval, int windowSize)
    {
        this.resetInterval = resetInterval;
        this.windowSize = windowSize;
    }

    /**
     * Parses the control data.
     */
    static LzxControlData parse(byte[] data) throws Exception
    {
        tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(new tika.words.internal.ByteBuffer2(data));
        // The first 4 bytes come before the signature and are skipped.
        reader.getPosition().seek(reader.getPosition().tell() + 4);

        String controlTag = new String(reader.readBytes(4));
        if (!"LZXC".equals(controlTag))
            throw new IllegalStateException("Expected section compressed data start signature 'LZXC' here but got something else.");

        int version = reader.readInt32();
        int resetInterval = reader.readInt32();
        int windowSize = reader.readInt32();

        // Version 2 stores the window size in units of 0x8000 bytes.
        if (version == 2)
            windowSize <<= 15;

        // LZX windows are powers of two from 2^15 to 2^21 bytes.
        if (windowSize < 0x8000 || windowSize > 0x200000 || (windowSize & (windowSize - 1)) != 0)
            throw new IllegalStateException("LZX control data has invalid window size.");

        // The reset interval is passed on without a range check.
        return new LzxControlData(resetInterval, windowSize);
    }

    /**
     * Gets the number of compressed chunks between resets.
     */
    final int getResetInterval()
    {
        return resetInterval;
    }

    /**
     * Gets the dictionary window size in number of bytes.
     */
    final int getWindowSize()
    {
        return windowSize;
    }

    private int resetInterval;
    private int windowSize;
}
