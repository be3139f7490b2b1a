/*
 * Reads a record's size and type from a RecordStream and keeps the record's end position, so
 * callers can measure what is left and skip the rest. readHeader must run before the other
 * methods.
 */
package tika.words.internal;

final class RecordHeader {
    public RecordHeader(RecordStream stream) {
        this.stream = stream;
    }

    public final void readHeader() throws Exception {
        long position = stream.getStream().getPosition();
        // The record size is stored in 16-bit words.
        length = stream.readShort() << 1;
        type = stream.readUnsignedShort() & 0xFFFF;
        // endPosition counts from before the header. For example, a stored size of 10 gives a
        // length of 20, an end 20 bytes on, and a data length of 14.
        endPosition = position + length;
    }

    public final void seekToEnd() throws Exception {
        stream.getStream().setPosition(endPosition);
    }

    public final int getType() {
        return type;
    }

    public final int getDataLength() {
        return length - 6;
    }

    public final int remaining() throws Exception {
        return (int)(endPosition - stream.getStream().getPosition());
    }

    private int type;
    private int length;
    private long endPosition;
    private RecordStream stream;
}
