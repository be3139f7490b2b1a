/*
 * Reads and writes a font's vertical header table: a 32-bit version followed by sixteen 16-bit
 * fields, 36 bytes in all. The constructor rejects other versions before it reads further. write
 * emits the same fields in the same order, so a table written after it is read keeps the same
 * layout. numberOfVMetrics is the only field visible outside the class.
 */
package com.drarorel.tika.asp.words.internal;

final class VerticalHeaderTable extends TableBase {
	
    private int version;
    private short ascender;
    private short descender;
    private short lineGap;
    private short advanceHeightMax;
    private short minTopSideBearing;
    private short minBottomSideBearing;
    private short yMaxExtent;
    private short caretSlopeRise;
    private short caretSlopeRun;
    private short caretOffset;
    private short reserved1;
    private short reserved2;
    private short reserved3;
    private short reserved4;
    private short reserved5;
    short numberOfVMetrics;		
    
    VerticalHeaderTable(BigEndianReader reader) throws Exception {
        this.version = reader.readInt();
        // 65536 is 0x00010000 and 69632 is 0x00011000. Any other value throws before the remaining
        // fields are read, leaving the reader just past the version.
        if (this.version != 65536 && this.version != 69632) //version 1.1
            throw new UnsupportedOperationException("Unsupported font vertical header version.");
        this.ascender = reader.readShort();
        this.descender = reader.readShort();
        this.lineGap = reader.readShort();
        this.advanceHeightMax = reader.readShort();
        this.minTopSideBearing = reader.readShort();
        this.minBottomSideBearing = reader.readShort();
        this.yMaxExtent = reader.readShort();
        this.caretSlopeRise = reader.readShort();
        this.caretSlopeRun = reader.readShort();
        this.caretOffset = reader.readShort();
        this.reserved1 = reader.readShort();
        this.reserved2 = reader.readShort();
        this.reserved3 = reader.readShort();
        this.reserved4 = reader.readShort();
        this.reserved5 = reader.readShort();
        // This is read as a signed short, so counts above 32767 are held as negative values. write
        // masks this field and advanceHeightMax back to their unsigned 16-bit values.
        this.numberOfVMetrics = reader.readShort();
    }
    
    @Override
    final void write(BigEndianWriter writer) throws Exception {
        writer.writeInt(this.version);
        writer.writeShort(this.ascender);
        writer.writeShort(this.descender);
        writer.writeShort(this.lineGap);
        writer.writeShort(this.advanceHeightMax & 0xFFFF);
        writer.writeShort(this.minTopSideBearing);
        writer.writeShort(this.minBottomSideBearing);
        writer.writeShort(this.yMaxExtent);
        writer.writeShort(this.caretSlopeRise);
        writer.writeShort(this.caretSlopeRun);
        writer.writeShort(this.caretOffset);
        writer.writeShort(this.reserved1);
        writer.writeShort(this.reserved2);
        writer.writeShort(this.reserved3);
        writer.writeShort(this.reserved4);
        writer.writeShort(this.reserved5);
        writer.writeShort(this.numberOfVMetrics & 0xFFFF);
    }


}
