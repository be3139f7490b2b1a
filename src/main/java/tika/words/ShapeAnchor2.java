/*
 * Reads and writes a record of four ints (left, top, right, bottom) and keeps them as two packed
 * longs: offsetX holds the origin and offsetY the size.
 */
package tika.words;

import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.StreamReader;

/**
 * Represents the coordinates and size of the group shape.
 * Valid in the context of group shape.
 */
final class ShapeAnchor2 extends OfficeArtRecord {
    ShapeAnchor2() {
        super (61449, 1);
    }

    @Override
    protected final void readBody(StreamReader reader) throws Exception {
        int left = reader.readInt(),
            top  = reader.readInt(),
            right  = reader.readInt(),
            bottom = reader.readInt();
        this.offsetX = CollectionUtil.pack(left, top);
        this.offsetY = CharUtils.pack(right - left, bottom - top);
    }

    /**
     * Writes the low and high 32 bits of offsetX, then each half of offsetY added to the matching
     * half. With origin halves 100 and 50 and size halves 200 and 200, it writes 100, 50, 300,
     * 250.
     */
    @Override
    protected final void writeBody(RecordWriter2 writer) throws Exception {
        writer.write((int)offsetX);
        writer.write((int)(offsetX >> 32));
        writer.write((int)offsetX + (int)offsetY);
        writer.write((int)(offsetX >> 32) + (int)(offsetY >>> 32));
    }

    final long getOffsetX() {
        return this.offsetX;
    }

    final void setOffsetX(long value) {
        this.offsetX = value;
    }

    final long getOffsetY() {
        return this.offsetY;
    }

    final void setOffsetY(long value) {
        this.offsetY = value;
    }

    private long offsetX = 0, offsetY = 0;
}
