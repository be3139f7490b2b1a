package tika.words.internal;

final class CidSetStream extends PdfStream {
    private CharMap2 font;

    public CidSetStream(WriterContext context, CharMap2 font) throws Exception {
        super(context);
        this.font = font;
    }

    /**
     * Expects codes in the map sorted ascending and the map non-empty, because the last key is
     * read as the highest CID.
     */
    public final void writeCidSet() throws Exception {
        SparseArray map = font.getCodeToGlyphMap();

        // One bit per CID up to the highest used one, set for each CID present in the map.
        int totalBitCount = map.keyAt(map.getCount() - 1) + 1;
        // For example, a highest CID of 9 gives 10 bits, rounded up to 2 bytes.
        byte[] compressedData = new byte[MathUtil.divideRoundUp(totalBitCount, 8)];
        BitWriter writer = new BitWriter(compressedData);
        for (int i = 0; i <= totalBitCount - 1; i++) {
            if (map.isSet(i)) {
                writer.setBit();
            }

            writer.nextBit();
        }

        // Writes out the final partly filled byte before the buffer is handed to the stream.
        writer.flush();
        super.write(compressedData);
    }
}
