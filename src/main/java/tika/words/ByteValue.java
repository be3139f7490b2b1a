/*
 * Holds one unsigned byte read from or written to a stream, with a seek past trailing bytes after
 * it.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class ByteValue implements BodyWriter {
    int value;

    ByteValue(StreamReader reader, int fibVersion) throws Exception {
        // The seek after the byte is 6 for Word 6/95 files and 12 for other versions.
        int sizeOfByte = FileInformationBlock.isWord6Or95(fibVersion) ? 6 : 12;
        // Masking with 0xFF keeps the byte unsigned, so stored values range 0 to 255.
        this.value = reader.readByte() & 0xFF;
        reader.getBaseStream().seek(sizeOfByte, 1);
    }

    ByteValue(int value) {
        this.value = value;
    }

    @Override
    public final void writeBody(StreamWriter writer) throws Exception {
        writer.writeByte((byte) this.value);
        // Writing always seeks 12, whatever version the value was read with.
        writer.getBaseStream().seek(12L, 1);
    }
}
