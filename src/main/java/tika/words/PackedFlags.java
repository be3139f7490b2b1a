/*
 * Holds a two-byte list entry, a header byte followed by a flags byte, which is read from and
 * written to a stream in that order. Setters and getters handle single bits of the flags byte, and
 * the entry's type is derived from the whole flags value.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class PackedFlags implements ListEntry {

    PackedFlags(int headerByte, int flags) {
        this.headerByte = headerByte;
        this.flags = flags;
    }

    PackedFlags(StreamReader r) throws Exception {
        // Masking with 255 stores each byte as an unsigned value from 0 to 255.
        headerByte = r.readByte() & 255;
        flags = r.readByte() & 255;
    }

    /**
     * Writes the header byte and the flags byte to the stream.
     */
    @Override
    public final void writeBody(StreamWriter w) throws Exception {
        // The header goes first, the same order the stream constructor reads.
        w.writeByte((byte) this.headerByte);
        w.writeByte((byte) this.flags);
    }

    final int getType() {
        // The whole flags value, bit flags included, goes to FieldTypes.fromCode.
        return FieldTypes.fromCode(this.flags);
    }

    final void setBit7(boolean value) {
        // The setFlag result is narrowed to a byte and then masked with 255, so flags stays within
        // 0..255.
        this.flags = (byte) CollectionUtil.setFlag(this.flags, 128, value) & 255;
    }

    final boolean isBit5Set() {
        if ((this.flags & 32) != 0) {
            return true;
        } else {
            return false;
        }
    }

    final boolean isLocked() {
        if ((this.flags & 16) != 0) {
            return true;
        } else {
            return false;
        }
    }

    final void isLocked(boolean value) {
        this.flags = (byte) CollectionUtil.setFlag(this.flags, 16, value) & 255;
    }

    /**
     * Works on mask 8 with the same narrowing and masking as the other setters.
     */
    final void setBit3(boolean value) {
        // The value argument decides whether bit 8 is set or cleared.
        this.flags = (byte) CollectionUtil.setFlag(this.flags, 8, value) & 255;
    }

    final boolean isDirty() {
        if ((this.flags & 4) != 0) {
            return true;
        } else {
            return false;
        }
    }

    final void isDirty(boolean value) {
        this.flags = (byte) CollectionUtil.setFlag(this.flags, 4, value) & 255;
    }

    private int headerByte;

    private int flags;
}
