/*
 * Reads a block of optional, flag-gated fields from a BinaryReader and stores each one in a
 * DefaultPropertyMap under a property id. The caller sets flags first, then calls readInt,
 * readString, readBlob or readStrings in the block's field order. Each read tests its mask against
 * flags, aligns relative to the position captured at construction, reads the bytes and dispatches
 * the value by id. Blobs with certain ids are parsed into header objects before they are stored,
 * and id 31999 reads a value without storing it.
 */
package com.drarorel.tika.asp.words;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.Encodings;

/**
 * Reads optional fields from a property block. A field is present only when its mask bit is set in
 * flags, and fields are aligned relative to the block start.
 */
final class RecordReader {
    /**
     * The reader must be built while the stream sits at the block start, because that position
     * becomes the fixed origin for every later alignment.
     */
    RecordReader(BinaryReader reader, DefaultPropertyMap target) throws java.lang.Exception {
        long position = reader.getBaseStream().position();
        int startPosition = (int) position;
        // Alignment is measured from this position, not from the start of the stream.
        this.basePosition = startPosition;
        this.stream = reader;
        this.sink = target;
    }

    final int readInt(int flagMask, int byteCount, int propertyId) throws java.lang.Exception {
        // Widening both values to unsigned longs keeps bit 31 usable as a mask bit.
        long mask = ((long) flagMask) & 0xFFFFFFFFL;
        long flags = ((long) this.flags) & 0xFFFFFFFFL;
        // An absent field consumes no bytes and returns 0, so the return value alone cannot tell
        // an absent field from a stored zero.
        if ((flags & mask) == 0L) {
            return 0;
        }

        // byteCount must be 1 to 4. The bytes land in a zeroed 4-byte buffer, so shorter values
        // keep zero upper bytes, and more than 4 makes arraycopy throw.
        this.align(byteCount);
        byte[] buffer = new byte[4];
        byte[] data = this.stream.readBytes(byteCount);
        System.arraycopy(data, 0, buffer, 0, byteCount);
        int value = NodeUtils.toInt32(buffer, 0);
        // 31999 marks a value read only for internal use, such as a string length, and never sent
        // to the sink.
        if (propertyId != 31999) {
            this.dispatchInt(propertyId, value);
        }

        // The value is returned whether or not it was stored, which is how readStrings gets a
        // length it does not keep.
        return value;
    }

    final String readString(int mask, int packedLength, int propertyId) throws java.lang.Exception {
        long maskBits = ((long) mask) & 0xFFFFFFFFL;
        long flags = ((long) this.flags) & 0xFFFFFFFFL;
        String value = null;
        // An absent field reads nothing and yields null.
        if ((maskBits & flags) != 0L) {
            // Strings are always aligned to 4, whatever their length.
            this.align(4);
            value = decodeString(this.stream, packedLength);
            if (propertyId != 31999) {
                this.dispatchString(propertyId, value);
            }

            return value;
        }

        return value;
    }

    final void readBlob(int flagMask, int byteCount, int propertyId) throws java.lang.Exception {
        long mask = ((long) flagMask) & 0xFFFFFFFFL;
        long flags = ((long) this.flags) & 0xFFFFFFFFL;
        if ((mask & flags) == 0L) {
            return;
        }

        // Data is aligned to 4 and exactly byteCount bytes are read. With id 31999 the bytes are
        // consumed and then dropped.
        this.align(4);
        byte[] data = this.stream.readBytes(byteCount);
        if (propertyId != 31999) {
            this.dispatchBytes(propertyId, data);
            return;
        }
    }

    /**
     * byteCount must be positive, because 0 makes the modulo throw ArithmeticException. An offset
     * that is already a multiple reads nothing.
     */
    final void align(int byteCount) throws java.lang.Exception {
        long position = this.stream.getBaseStream().position();
        long base = (long) this.basePosition;
        // The offset is taken from basePosition, so a block starting at stream position 1000
        // aligns 4-byte fields at 1000, 1004 and so on.
        int offset = (int) (position - base);
        // Padding is the distance to the next multiple: offset 6 with byteCount 4 skips 2 bytes.
        // byteCount 1 never skips.
        int remainder = offset % byteCount;
        if (remainder != 0 && byteCount != 1) {
            this.stream.readBytes(byteCount - remainder);
            return;
        }
    }

    private static String decodeString(BinaryReader stream, int packedLength) throws java.lang.Exception {
        // The high bit selects the encoding, the low 28 bits hold the byte count. A set bit marks
        // compressed text, one byte per character (Latin-1); a clear bit marks UTF-16LE.
        long value = (long) packedLength;
        long unsignedValue = 0xFFFFFFFFL & value;
        long flagBit = 0x80000000L & unsignedValue;

        boolean isFlagged = false;
        if (flagBit != 0L) {
            isFlagged = true;
        }

        // For example, 0x80000010 selects the flagged encoding and 16 bytes; bits 28 to 30 are
        // ignored.
        long byteCount = 0xFFFFFFFL & unsignedValue;
        // The count is in bytes, not characters. A clear flag with 16 bytes decodes as UTF-16LE
        // into 8 characters, while a set flag with 16 bytes gives 16 characters.
        byte[] data = readAvailableBytes(stream, (int) byteCount);
        Encodings encoding;

        if (isFlagged) {
            encoding = Encodings.fromCharset(java.nio.charset.StandardCharsets.ISO_8859_1);
        } else {
            encoding = Encodings.getUnicode();
        }

        return encoding.getString(data);
    }

    private static byte[] readAvailableBytes(BinaryReader stream, int byteCount) throws java.lang.Exception {
        // Lengths above 64 KiB are read in chunks, so memory grows with the bytes actually
        // returned. A short read ends the loop with a shorter result.
        final int chunkSize = 65536;
        if (byteCount <= chunkSize) {
            return stream.readBytes(byteCount);
        }

        // Example: a byteCount of 150000 is read as chunks of 65536, 65536 and 18928.
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        int remaining = byteCount;
        while (remaining > 0) {
            int count = Math.min(remaining, chunkSize);
            byte[] part = stream.readBytes(count);
            out.write(part, 0, part.length);
            // A chunk shorter than requested ends the loop, and the result keeps only the bytes
            // actually read.
            if (part.length < count) {
                break;
            }
            remaining -= count;
        }

        return out.toByteArray();
    }

    /**
     * The flags parameter is a mask tested against this.flags for both the length and the text of
     * each entry; it does not replace this.flags.
     */
    final void readStrings(
            int flags, ArrayList<String> vs, int declaredSize) throws java.lang.Exception {
        long startPosition = this.stream.getBaseStream().position();
        // declaredSize is treated as unsigned and bounds the bytes consumed from the start
        // position. Each entry is a 1-byte length, its string, then padding to 4.
        while (startPosition + (((long) declaredSize) & 0xFFFFFFFFL) >
                this.stream.getBaseStream().position()) {
            // Read with id 31999, so the length is not stored; it is passed to readString as the
            // packed length.
            int packedLength = this.readInt(flags, 1, 31999);
            String value = this.readString(flags, packedLength, 31999);
            // Pads each entry so that it ends on a multiple of 4 bytes from the block start.
            this.align(4);
            vs.add(value);
        }
    }

    /**
     * Every id except 31999 is stored; 31000, 31005 and 31050 are colors, kept as their raw
     * OLE_COLOR value.
     */
    private void dispatchInt(int propertyId, int value) {
        switch (propertyId) {
            case 31000:
            case 31005:
            case 31050: {
                this.sink.setLocal(propertyId, value);
                return;
            }
            case 31010: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31020: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31040: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31045: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31055: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31080: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31085: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31125: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31135: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31160:
            case 31165:
            case 31170:
            case 31175:
            case 31180:
            case 31185:
            case 31195: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31190: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31205: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31290: {
                this.sink.setLocal(propertyId, (int) ((long) value));
                return;
            }
            case 31999: {
                return;
            }
            default: {
                this.sink.setLocal(propertyId, value);
                return;
            }
        }
    }

    private void dispatchString(int propertyId, String value) {
        switch (propertyId) {
            case 31015:
            case 31030:
            case 31155: {
                this.sink.setLocal(propertyId, value);
                return;
            }
            default: {
                this.sink.setLocal(propertyId, value);
                return;
            }
        }
    }

    private void dispatchBytes(int propertyId, byte[] value) {
        switch (propertyId) {
            case 31025:
            case 31250:
            case 31255: {
                // These ids are parsed into OleHeader and 31026 into OleHeader2; other ids keep
                // the raw bytes.
                OleHeader header = OleHeader.parseHeader(value);
                this.sink.setLocal(propertyId, header);
                return;
            }
            case 31026: {
                OleHeader2 header = OleHeader2.parse(value);
                this.sink.setLocal(propertyId, header);
                return;
            }
            default: {
                this.sink.setLocal(propertyId, value);
                return;
            }
        }
    }

    /**
     * Must be set before any read; a cleared bit makes the matching read consume nothing.
     */
    int flags;
    /**
     * The block start, fixed at construction; every alignment is measured from it.
     */
    private int basePosition;
    private BinaryReader stream;
    /**
     * Every value read under an id other than 31999 is stored here through setLocal.
     */
    private DefaultPropertyMap sink;
}
