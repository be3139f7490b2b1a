/*
 * Holds one width value that is read from and written to a fixed 12-byte record of four 16-bit
 * fields and one 32-bit field. Only the fourth field is kept; the others are consumed on read and
 * written as constants.
 */
package com.drarorel.tika.asp.words;

final class TableWidthInfo implements ListEntry
{
    private int width;
    
    TableWidthInfo() {
        this(0);
    }
    
    private TableWidthInfo(int i) {
        this.width = 0;
    }
    
    TableWidthInfo(com.drarorel.tika.asp.words.internal.BinaryReader binaryreader) throws Exception {
        binaryreader.readInt16();
        binaryreader.readInt16();
        binaryreader.readInt16();
        this.width = binaryreader.readInt16();
        binaryreader.readInt32();
    }

    @Override
    public final void writeContent(com.drarorel.tika.asp.words.internal.LittleEndianWriter littleendianwriter) throws Exception
    {
        littleendianwriter.writeShort((short)0);
        littleendianwriter.writeShort((short)36);
        littleendianwriter.writeShort((short)2);
        // The cast keeps the low 16 bits, so a width of 40000 is written as -25536.
        littleendianwriter.writeShort((short)this.width);
        littleendianwriter.writeInt(0);
    }

    final int getWidth() { return this.width; }

    final void setWidth(int i){
        this.width=i;
    }
}
