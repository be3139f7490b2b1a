/*
 * Supplies body writers from a CompressionCache: each element created for an integer value is a
 * ByteValueWriter that writes that value as a single byte.
 */
package tika.words;

import tika.words.internal.StreamWriter;

final class ByteValueListFactory extends CompressionCache {
    ByteValueListFactory() {
        super(1);
    }

    @Override
    protected final Object newElement(int value) {
        return new ByteValueWriter(value);
    }

    static final class ByteValueWriter implements BodyWriter {

        @Override
        public final void writeTo(StreamWriter h)
                throws Exception {
            // The cast keeps only the low eight bits, so a value of 300 is written as 44.
            h.writeByte((byte) value);
        }

        ByteValueWriter(int value) {
            this.value = value;
        }

        private int value;
    }

}
