/*
 * Holds a style id and two flag bytes that are read from and written to a stream in one layout: an
 * unsigned 16-bit id, two bytes, then a 32-bit field. The name is supplied by the caller and is
 * not part of that layout.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class StyleRecord2 {
    StyleRecord2() {
    }

    StyleRecord2(String styleName, StreamReader reader) throws Exception {
        this.styleName = styleName;
        this.styleId = reader.readUInt16();
        // Masking with 255 keeps each flag byte in 0–255 instead of sign-extending it.
        this.flagsA = reader.readByte() & 255;
        this.flagsB = reader.readByte() & 255;
        // The 32-bit field is read and discarded; writeTo emits 0 in its place, so the layout
        // matches on write but the value read here is not kept.
        reader.readInt32();
    }

    final void writeTo(StreamWriter writer) throws Exception {
        writer.writeInt16((short)this.styleId);
        writer.writeByte((byte)this.flagsA);
        writer.writeByte((byte)this.flagsB);
        writer.writeInt32(0);
    }

    String styleName;
    int styleId;
    int flagsA;
    private int flagsB;
}
