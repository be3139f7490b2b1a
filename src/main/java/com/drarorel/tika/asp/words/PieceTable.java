/*
 * Holds a document's ordered pieces and the modifier blocks they may point to. The reading
 * constructor walks the entries at the offset the model gives, keeping or skipping each modifier
 * block and loading piece entries through load. Without such data it builds one or two pieces from
 * the model's counts. write emits only the piece entries, never the modifier blocks.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.util.ArrayList;

final class PieceTable implements CellWriter
{
    PieceTable()
    {

    }

    /**
     * pieceFlags keeps nFib for every Piece built in load. stream is set only on the reading
     * branch, and readPieceTable depends on it.
     */
    PieceTable(DocumentModel fib, BinaryReader stream, boolean isFastSave) throws Exception
    {
        this.pieceFlags = fib.nFib;
        if (fib.docInfo.slot1o.second > 0)
        {
            this.stream = stream;
            stream.getBaseStream().seek(fib.docInfo.slot1o.first, 0);
            label:
            while (true)
            {
                // Type 1 entries must come before the type 2 entry; their order in sprms is the
                // index that non-inline pieces refer to.
                int clxtType = stream.readByte() & 0xff;
                switch (clxtType)
                {
                    case 1:
                        {
                            short cb = stream.readInt16();
                            if (isFastSave)
                                NodeUtils.addItem(sprms, new ByteData(stream, cb));
                            else
                                stream.getBaseStream().setPosition(stream.getBaseStream().position() + cb);
                            break;
                        }
                    case 2:
                        readPieceTable();
                        break label;
                    default:
                        throw new IllegalStateException("Unknown format of the piece table.");
                }
            }
        }
        else
        {
            // The built pieces are uncompressed and start at file offset cbMac. The optional
            // second piece continues right after the first, both in position and in offset.
            NodeUtils.addItem(pieces, new Piece(0, fib.ccpFtn, fib.cbMac, false));
            if (!fib.fComplex && fib.ccpMcr > 0)
                NodeUtils.addItem(pieces, new Piece(fib.ccpFtn, fib.ccpFtn + fib.ccpMcr, fib.cbMac + fib.ccpFtn, false));
        }
    }

    final void write(LittleEndianWriter h) throws Exception
    {
        sprms.size();
        RangeList plc = new RangeList(Piece.pieceSize);
        for (Piece piece : pieces)
        {
            plc.add(piece.getCpRange().getStart(), piece.getCpRange().getEnd(), piece);
        }

        h.writeByte((byte)2);
        // The size follows the type byte, matching the 32-bit length that readPieceTable reads
        // first.
        h.writeInt(plc.getSize());
        plc.writeItems(h);
    }

    /**
     * Linear scan comparing the argument with each piece's character-position range. The first
     * containing piece wins, and -1 means none does.
     */
    final int findPieceIndex(int filePos)
    {
        for (int i = 0; i < pieces.size(); i += 1)
        {
            Piece currPiece = getPiece(i);
            if (currPiece.getCpRange().contains(filePos))
                return i;
        }

        return -1;
    }

    private void readPieceTable() throws Exception
    {
        int pcdtLength = stream.readInt32();
        // Entries are Piece.pieceSize bytes each, and this object is passed as the CellWriter
        // whose load builds each Piece.
        ArrayStreamUtil.readEntries(stream, pcdtLength, Piece.pieceSize, this, "PlcfPcd");
    }

    @Override
    public final void load(BinaryReader stream, int itemStart, int itemEnd) throws Exception
    {
        Piece piece = new Piece(stream, itemStart, itemEnd, sprms, pieceFlags);
        NodeUtils.addItem(pieces, piece);
    }

    /**
     * Returns the last index of the list after the piece is added.
     */
    final int addPiece(Piece piece)
    {
        NodeUtils.addItem(pieces, piece);
        return pieces.size() - 1;
    }

    final Piece getPiece(int index)
    {
        return this.pieces.get(index);
    }

    final int getCount() { return pieces.size(); }

    private int pieceFlags;

    private ArrayList<Piece> pieces = new ArrayList<Piece>();

    private ArrayList<ByteData> sprms = new ArrayList<ByteData>();

    private BinaryReader stream;

    private static boolean verbose = false;
}
