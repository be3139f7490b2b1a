/*
 * Describes one entry of a piece table: a character-position range, the file offset of its text, a
 * compressed flag and the modifier bytes. The stream constructor decodes an 8-byte entry.
 * writeContent writes an entry back in the same layout, but writes the modifier slot as zero.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.util.ArrayList;

final class Piece implements ListEntry
{
    Piece(BinaryReader stream, int cpStart, int cpEnd, ArrayList<ByteData> sprms, int nFib) throws Exception
    {
        this.cpRange = new IntRange(cpStart, cpEnd);
        // Leading descriptor flags are skipped.
        stream.readInt16();
        this.fileOffset = stream.readInt32();
        // Bit 30 clear means the text is stored as 16-bit characters, which this flag marks.
        this.compressed = (!DocumentModel.isWord6Or95(nFib)) && ((this.fileOffset & (1 << 30)) == 0);
        // Only entries with bit 30 set have the flag bits masked off and the offset halved: raw
        // 0x40000400 gives 0x200, while raw 0x400 stays 0x400. When isWord6Or95 holds, the offset
        // is kept as read.
        this.fileOffset = (!this.compressed && !DocumentModel.isWord6Or95(nFib)) ?
                ((this.fileOffset & 0x3fffffff) / 2) :
                this.fileOffset;
        short prm = stream.readInt16();
        boolean isInlineSprm = (prm & 1) == 0;
        if (isInlineSprm)
        {
            // Bits 1 to 7 index the 128-entry table, so every index is in range. The modifier is
            // the mapped value's two little-endian bytes followed by prm's high byte.
            int mappedSprm = Piece.charCodeTable[(prm & 0xfe) >> 1];
            this.modifier = new ByteData(new byte[] { (byte)mappedSprm, (byte)(mappedSprm >> 8), (byte)(prm >> 8) });
            return;
        }
        // The index must fall inside sprms, which PieceTable fills from the stream only for
        // fast-save input.
        this.modifier = sprms.get((prm & 0xfffe) >> 1);
    }

    Piece(int cpStart, int cpEnd, int fileOffset, boolean compressed)
    {
        this.cpRange = new IntRange(cpStart, cpEnd);
        this.fileOffset = fileOffset;
        this.compressed = compressed;
        this.modifier = new ByteData();
    }

    @Override
    public final void writeContent(LittleEndianWriter h) throws Exception
    {
        h.writeShort((short)0);
        // Mirrors the read: an uncompressed offset is doubled and gets bit 30, so 0x200 is written
        // as 0x40000400 and reads back as 0x200.
        if (this.compressed)
        {
            h.writeInt(this.fileOffset);
        }
        else
            h.writeInt(0x40000000 | (this.fileOffset << 1));
        h.writeShort((short)0);
    }

    final IntRange getCpRange() { return this.cpRange; }

    final ByteData getModifier() { return this.modifier; }

    int fileOffset;

    boolean compressed;

    static int pieceSize = 8;

    private static int[] charCodeTable = { 0, 0, 0, 0, 9730, 9219, 9220, 9221, 9222, 9223, 9224, 9225, 9738, 0, 9228, 0, 
            0, 0, 0, 0, 0, 0, 0, 0, 9238, 9239, 0, 0, 0, 9755, 0, 0, 
            0, 0, 0, 0, 0, 9251, 0, 0, 0, 0, 0, 0, 9258, 0, 0, 0, 
            0, 0, 9264, 9265, 0, 9267, 9268, 9269, 9270, 9271, 9272, 0, 0, 9275, 0, 0, 
            0, 2103, 2049, 2050, 0, 0, 0, 2054, 0, 0, 0, 2058, 0, 10764, 2136, 10329, 
            0, 0, 0, 10803, 0, 2101, 2102, 2103, 2104, 2105, 2106, 2107, 2108, 0, 10814, 0, 
            0, 0, 10818, 0, 10820, 0, 10822, 0, 10824, 0, 0, 0, 0, 0, 0, 
            0, 0, 0, 0, 10835, 2132, 2133, 2134, 11776, 9792, 0, 0, 0, 0, 
            0, 0, 0 };
        
    private IntRange cpRange;

    private ByteData modifier;
}
