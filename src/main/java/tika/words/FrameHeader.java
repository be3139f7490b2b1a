/*
 * Reads and writes a fixed record: a type byte, a flags byte carrying four booleans, and three
 * shorts, in the same order both ways.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class FrameHeader {
    int type;

    boolean flag1;

    private boolean flag2;

    private boolean flag3;

    private boolean flag4;

    int valueA;

    int valueB;

    int valueC;

    FrameHeader(StreamReader reader) throws Exception {
        this.type = reader.readByte() & 0xFF;
        // Only bits 0x1 to 0x8 are kept, so a flags byte of 0x05 sets flag1 and flag3; higher bits
        // are dropped and written back as zero.
        int flags = reader.readByte() & 0xFF;
        this.flag1 = ((flags & 0x1) != 0);
        this.flag2 = ((flags & 0x2) != 0);
        this.flag3 = ((flags & 0x4) != 0);
        this.flag4 = ((flags & 0x8) != 0);
        // Each of the three values is read as a signed short and widened to int.
        this.valueA = reader.readShort();
        this.valueB = reader.readShort();
        this.valueC = reader.readShort();
    }

    FrameHeader() {
    }

    final void write(StreamWriter writer) throws Exception {
        // Field order must match the reading constructor: 1 + 1 + 2 + 2 + 2 = 8 bytes.
        writer.writeByte((byte) this.type);
        int flags = 0;
        flags |= (this.flag1 ? 1 : 0);
        flags |= (this.flag2 ? 2 : 0);
        flags |= (this.flag3 ? 4 : 0);
        flags |= (this.flag4 ? 8 : 0);
        writer.writeByte((byte) flags);
        // The casts drop bits above 16, so values outside the short range do not survive a round
        // trip.
        writer.writeShort((short) this.valueA);
        writer.writeShort((short) this.valueB);
        writer.writeShort((short) this.valueC);
    }
}
