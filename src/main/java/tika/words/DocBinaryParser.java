/*
 * Walks a binary header of fixed fields, an opaque block and a counted list of entries without
 * keeping their values, noting only where flagged bookmark entries hold a four-byte offset. It
 * then takes the walked bytes and rebases those offsets so they count from the start of the copy,
 * plus an adjustment. skipHeader drives the walk through skipEntry, which either reads bookmark
 * entries or skips one section of property records. Both public methods share the stream and
 * positions fields, so their calls must not overlap.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.IntList2;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.TextEncoding;

/**
 * skipHeader records the stream positions of mapped bookmark offsets, and shiftPositions rewrites
 * them. The positions list is renewed on each skipHeader call, so only the current call's entries remain.
 */
final class DocBinaryParser {
    private StreamReader stream;

    /**
     * The header is walked once to measure it, then the reader is rewound and the same bytes are
     * read into a new array. Recorded positions are absolute stream positions, so start is passed
     * to turn them into array indexes and to rebase each offset. For example, with start 100,
     * position 130 lands at index 30, and an offset of 250 becomes 150 when adjust is 0.
     */
    final byte[] readAdjusted(StreamReader stream) throws Exception {
        this.stream = stream;
        int start = (int) this.stream.getBaseStream().getPosition();
        skipHeader();
        int end = (int) this.stream.getBaseStream().getPosition();
        int adjust = 0;

        int length = end - start;
        this.stream.getBaseStream().setPosition(start);
        byte[] result = this.stream.readBytes(length);
        shiftPositions(result, start, adjust);
        return result;
    }

    /**
     * Returns null for null or empty input; otherwise the bytes are copied and offsets are rebased
     * with start 0, so each becomes offset plus adjust.
     */
    final byte[] adjustBytes(byte[] value, int adjust) throws Exception {
        if (value == null || value.length == 0)
            return null;

        stream = new StreamReader(new ByteBuffer2(value));
        skipHeader();

        byte[] result = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            result[i] = value[i];
        }
        shiftPositions(result, 0, adjust);
        return result;
    }

    // Rewrites each recorded offset in place as (offset - start + adjust).
    private void shiftPositions(byte[] result, int start, int adjust) throws Exception {
        if (positions.getCount() == 0)
            return;

        ByteBuffer2 buffer = new ByteBuffer2(result);
        StreamReader r1 = new StreamReader(buffer);
        StreamWriter w = new StreamWriter(buffer);

        for (int i = 0; i < positions.getCount(); i++) {
            int position = positions.get(i) - start;
            r1.getBaseStream().setPosition(position);

            int offset = r1.readInt32();
            int value = offset - start + adjust;

            r1.getBaseStream().setPosition(position);
            w.writeInt32(value);
        }
    }

    private void skipHeader() throws Exception {
        // The first six reads pass over ten bytes of fixed fields, and then come an entry count
        // and a length-prefixed block that is skipped whole. A negative length throws from
        // skipBytes, and a count of zero or less reads no entries.
        positions = new IntList2();
        stream.readByte();
        stream.readInt16();
        stream.readByte();
        stream.readInt16();
        stream.readInt16();
        stream.readInt16();

        short count = stream.readInt16();
        int length = stream.readInt32();
        skipBytes(length);

        for (int i = 0; i < count; i++) {
            skipEntry();
        }
    }

    private void skipEntry() throws Exception {
        // A kind of 0 means one section of property records follows, and the count is ignored; any
        // other kind means count bookmark entries follow.
        int kind = stream.readInt32();
        stream.readInt16();

        short count = stream.readInt16();
        if (kind == 0) {
            skipSection();
            return;
        }

        for (int i = 0; i < count; i++) {
            readBookmarkEntry();
        }
    }

    private void readBookmarkEntry() throws Exception {
        byte prefix = stream.readByte();
        byte length = stream.readByte();
        int flags = stream.readInt32();
        int style = stream.readInt32();
        // The position is taken just before the size field, so the recorded spot is that four-byte
        // field, which shiftPositions rebases. Each entry spans 18 bytes, and bit 0 of the flag
        // word decides whether it is recorded.
        int start = (int) stream.getBaseStream().getPosition();

        int size = stream.readInt32();
        int bits = stream.readUInt16() & 0xFFFF;
        int content = stream.readUInt16();

        boolean mapped = (bits & 1) != 0;
        if (mapped)
            positions.add(start);
    }

    private void skipSection() throws Exception {
        NodeUtils.readRecordHeader(stream, true, false);

        int size = stream.readInt32();
        // The size counts its own four bytes, so a size of 12 skips 8 more; a size below 4 throws.
        int tail = size - 4;
        skipBytes(tail);

        int count = stream.readInt32();
        for (int i = 0; i < count; i++) {
            skipRecord();
        }
    }

    private void skipRecord() throws Exception {
        PropertyHeader header = new PropertyHeader(stream);
        // An extra four-byte field follows the header unless its count is 1 or 4177; kind 22 ends
        // there, and other kinds carry optional fields and then a tail chosen by kind.
        if (header.count != 1 && header.count != 4177)
            stream.readInt32();

        final int KIND_LIST_FORMAT_OVERRIDE = 22;
        if (header.kind == KIND_LIST_FORMAT_OVERRIDE)
            return;
        skipOptionalFields();

        switch (header.kind) {
            case 1:
            case 16:
                skipStyleFields();
                break;

            case 2:
            case 3:
            case 4:
            case 6:
            case 9:
            case 20:
                if (header.count == 1)
                    skipFontInfo();
                break;

            case 10:
            case 12:
            case 13:
            case 14:
                skipOptionalString();
                break;

            default:
                break;
        }
    }

    private void skipOptionalFields() throws Exception {
        int flags = stream.readByte() & 0xFF;
        if ((flags & 1) != 0)
            readString();
        if ((flags & 2) != 0) {
            readString();
            readString();
        }
        if ((flags & 4) != 0)
            skipFixedBlock();
    }

    private void skipFixedBlock() throws Exception {
        String name = readString();
        stream.readInt32();
        String altName = readString();
        String comment = readString();
        String data = readString();
        stream.readByte();
        stream.readByte();
    }

    private void skipStyleFields() throws Exception {
        int flags = stream.readByte() & 0xFF;
        if ((flags & 8) != 0) {
            skipSubrecord();
            skipSubrecord();
        }
        if ((flags & 0x10) != 0)
            stream.readUInt16();
        if ((flags & 4) != 0)
            readString();
    }

    private void skipSubrecord() throws Exception {
        int size = stream.readInt32();
        // Size minus 10 bytes follow the size field, so a size below 10 throws.
        skipBytes(size - 10);
    }

    // Advances past the given number of bytes, reading them in bounded chunks.
    private void skipBytes(int count) throws Exception {
        if (count < 0)
            throw new IllegalStateException("Invalid record length: " + count);
        final int CHUNK = 4096;
        while (count > 0) {
            int part = Math.min(count, CHUNK);
            byte[] chunk = stream.readBytes(part);
            // A short or null read means the data ran out, so the skip ends without throwing.
            if (chunk == null || chunk.length < part)
                return;
            count -= part;
        }
    }

    private void skipOptionalString() throws Exception {
        int value = stream.readInt32();
        if (value == 1)
            readString();
    }

    private void skipFontInfo() throws Exception {
        short count = stream.readInt16();
        for (int i = 0; i < count; i++) {
            readString();
        }
        int charRange = stream.readInt16();
        stream.readInt16();
        stream.readInt16();
        stream.readInt16();
        String extra = readString();
    }

    // Length-prefixed string of two-byte characters.
    private String readString() throws Exception {
        int length = stream.readByte() & 0xFF;
        // The length byte counts characters from 0 to 255, so a length of 5 reads 10 bytes.
        byte[] bytes = stream.readBytes(length << 1);
        return TextEncoding.getUnicode().getString(bytes);
    }

    private IntList2 positions = new IntList2();
}
