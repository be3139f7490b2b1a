/*
 * Holds an opaque byte payload as a complex OfficeArt property. The body is a 16-byte signature, a
 * 32-bit length and then that many bytes, and it is read and written in the same layout.
 */
package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class BlobProperty extends EscherAtomBase {
    BlobProperty(int type, int instance) {
        super(type, instance);
    }

    BlobProperty(int instance, byte[] data) {
        // The size passed on is the body length that writeBody produces: 16 signature bytes, plus
        // 4 length bytes, plus the data. So 100 bytes of data give 120.
        super(1792, data.length + 20);
        this.data = data;
    }

    @Override
    final void readBody(StreamReader reader) throws Exception {
        BinaryAttrValue.areEqual(new BinaryAttrValue(reader.readBytes(16)), signatureGuid);
        int length = reader.readInt();
        if (length < 0 || length > reader.getStream().getLength() - reader.getStream().getPosition()) {
            throw new IllegalStateException("Invalid blob property data length.");
        }
        this.data = reader.readBytes(length);
    }

    @Override
    final void writeBody(StreamWriter writer) throws Exception {
        writer.writeBytes(signatureGuid.toByteArray());
        writer.writeInt(this.data.length);
        writer.writeBytes(this.data);
    }

    final byte[] getData() {
        return this.data;
    }

    private byte[] data;
    private static BinaryAttrValue signatureGuid = new BinaryAttrValue("{937c1a34-151d-4610-9ca6-a8cc9bdb5d83}");
}
