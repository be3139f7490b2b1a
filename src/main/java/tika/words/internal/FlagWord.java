package tika.words.internal;

final class FlagWord {
    public final void read(BitReader reader)
            throws Exception {
        bits = reader.readShort();
    }

    public final int readLowByte() {
        // Read low byte (bits 8-15)
        return bitRange(8, 15);
    }

    public final boolean isBitSet(int bit) {
        // Bits are counted from the end (MSB), so reverse order
        short mask = (short) (1 << (15 - bit));
        return CollectionUtil.hasBits(bits, mask);
    }

    public final int bitRange(int start, int end) {
        // Bit numbering counted from the end (MSB) - reverse order
        // Example: bit 0 = 0x8000 (MSB), bit 15 = 0x0001 (LSB)
        int value = bits & 0xFFFF;

        // Move bits to make start position at the left edge
        int shifted = (value << start) & 0xFFFF;

        // Calculate how many bits to take
        int length = end - start;

        // Right shift at the end to normalize the result
        // Since bit numbering counted from end (reversed), shift by (15 - length)
        int result = shifted >> (15 - length);

        // Both ends are inclusive: for 0x1234, bitRange(8, 15) shifts to 0x3400, then right by 8,
        // giving 0x34.
        return result;
    }

    public final boolean isBit3Set() {
        return isBitSet(3);
    }

    public final boolean isBit4Set() {
        return isBitSet(4);
    }

    public final boolean isBit1Set() {
        return isBitSet(1);
    }

    /**
     * readShort gives a signed short; masking keeps the result in 0..65535.
     */
    public final int toInt() {
        return bits & 0xFFFF;
    }

    private short bits;
}
