package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

class ByteArrayValue extends ByteArrayKey implements Writable {
    ByteArrayValue() {
        super();
    }

    // The length prefix is a single byte or a short, depending on the flag
    static ByteArrayValue read(StreamReader scanner, boolean byteValueLength) throws Exception {
        // The & 255 reads the one-byte prefix as unsigned, so 0xC8 gives a length of 200 rather
        // than -56.
        byte[] data = scanner.readBytes(byteValueLength ? (scanner.readByte() & 255) : (int) scanner.readShort());
        return new ByteArrayValue(data);
    }

    ByteArrayValue(byte[] data) {
        super(data);
    }

    @Override
    public final void writeTo(StreamWriter writer, boolean useByteLength) throws Exception {
        // The flag sets the width of the length prefix. It must match the flag used when this data
        // is read back.
        if(useByteLength)
            writer.writeByte((byte) getData().length);
        else
            writer.writeShort((short) getData().length);
        writer.writeBytes(getData());
    }

    @Override
    public final int computeSize(boolean useByteLength) {
        if(getData().length == 0)
            return 0;
        return 1 + getData().length;
    }
}
