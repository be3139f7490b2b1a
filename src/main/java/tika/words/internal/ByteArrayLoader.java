package tika.words.internal;

final class ByteArrayLoader extends ByteSource2 {
    public ByteArrayLoader(byte[] data) {
        super(data);
    }

    @Override
    protected final Glyph2 createLoader() throws Exception {
        // The image starts at offset 0 and spans the whole byte array.
        return new ImageSource(0L, readLength(), getData());
    }

    /**
     * The bitmap is opened only to read its size and is disposed even when reading fails.
     */
    private long readLength()
            throws Exception {
        Bitmap bitmap = new Bitmap(getData());
        try {
            // Return packed float pair: (x in low 32 bits, y in high 32 bits)
            return PackedFloatPair.packFloats(bitmap.getFloatX(), bitmap.getFloatY());
        } finally {
            bitmap.dispose();
        }
    }
}
