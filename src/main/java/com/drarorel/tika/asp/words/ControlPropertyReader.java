/*
 * Parses a control's properties from a BinaryReader, or from a compound file's contents stream. A
 * 32-bit flag mask comes after a short header. Each RecordReader call then gets a flag bit, a size
 * in bytes and a property id, and stores its result in the inherited data. The header is read only
 * to move the reader forward.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFile;

/**
 Reads the properties of a Forms 2.0 OLE control from its "contents" stream.
 */
final class ControlPropertyReader extends Forms2OleControl 
{
    ControlPropertyReader(CompoundFile compoundFile) throws java.lang.Exception
    {
        this(new BinaryReader(compoundFile.getStream("contents")));
    }

    ControlPropertyReader(BinaryReader reader) throws java.lang.Exception
    {
        // Both 16-bit header values are discarded; they are read only to reach the flag mask.
        reader.readUInt16();
        reader.readUInt16();

        long flagsLong = reader.readUInt32();
        // The cast keeps the low 32 bits, so a mask with its top bit set becomes negative, which
        // does not change single-bit tests.
        int flags = (int)flagsLong;

        RecordReader rdr = new RecordReader(reader, data);
        rdr.flags = flags;

        rdr.readInt(1, 4, 31000);
        rdr.readInt(2, 4, 31005);
        rdr.readInt(4, 4, 31010);
        rdr.readInt(16, 1, 31045);
        rdr.readInt(32, 4, 31160);
        rdr.readInt(64, 4, 31165);
        rdr.readInt(128, 4, 31170);
        rdr.readInt(512, 4, 31175);
        rdr.readInt(1024, 4, 31180);
        rdr.readInt(2048, 4, 31185);
        rdr.readInt(4096, 4, 31186);
        rdr.readInt(8192, 4, 31190);
        rdr.readInt(16384, 2, 31490);
        rdr.readInt(32768, 2, 31195);
        rdr.readInt(65536, 2, 31070);
        // Unlike the readInt calls, readBlob receives the already masked value flags & 8 rather
        // than the bit itself, so it gets 0 when the bit is clear.
        rdr.readBlob(flags & 8, 8, 31025);
    }

    @Override
    final int readType()
    {
        return 12;
    }
}
