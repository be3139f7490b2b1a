/*
 * Holds a 24-byte bitmap and sets one code-page bit per call. A code page number is mapped to a
 * bit index through a lookup table, and the bit is written into the bytes from offset 16 on. A
 * null bitmap is replaced by a zeroed one of 24 bytes.
 */
package tika.words;

final class FontSignatureBits {
    FontSignatureBits(byte[] bitmap) {
        this.bitmap = (bitmap != null) ? bitmap : new byte[24];
    }

    final void setCodePage(int cp) {
        // The values -1 and 1 are ignored. A code page with no table entry gives a negative index
        // and sets nothing.
        if (cp == -1 || cp == 1)
            return;
        int bit;
        if ((bit = codePageToBit(cp)) >= 0)
            setBit(16, bit);
    }

    private void setBit(int i, int bit) {
        // Bits are counted from byte 16; for example, bit 17 goes to byte 18 with mask 0x02.
        int j = bit / 8 + 16;
        int bit1 = bit % 8;
        int value = this.bitmap[j] & 0xFF;
        this.bitmap[j] = (byte) tika.words.internal.CollectionUtil.setFlag(value, (byte) (1 << bit1) & 0xFF, true);
    }

    final byte[] getData() {
        return this.bitmap;
    }

    private static int codePageToBit(int codePage) {
        // Code page 2 maps directly to bit 31. Other values are first passed through
        // CharsetMapper.toCodePage with 1252, and the position of the result in codePageBits is
        // the bit.
        if (codePage == 2)
            return 31;
        int trans;
        trans = tika.words.internal.CharsetMapper.toCodePage(codePage, 1252);
        return tika.words.internal.ArrayUtil2.indexOf(codePageBits, trans, 0, codePageBits.length);
    }

    // index in this table is the bit number in the code page range fields
    private static int[] codePageBits = new int[]{
            1252, 1250, 1251, 1253, 1254, 1255, 1256, 1257,
            1258, 0, 0, 0, 0, 0, 0, 0,
            874, 932, 936, 949, 950, 1361, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 2,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            869, 866, 865, 864, 863, 862, 861, 860,
            857, 855, 852, 775, 737, 708, 850, 437};

    private byte[] bitmap;
}
