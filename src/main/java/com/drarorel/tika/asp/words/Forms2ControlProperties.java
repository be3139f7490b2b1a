/*
 * Decodes a control's property record into the inherited data store. A 32-bit mask read after the
 * header decides which optional fields follow. Each present field is read in a fixed sequence and
 * stored under its property key, and a few mask bits are stored directly as boolean properties.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.ClassId;

final class Forms2ControlProperties extends Forms2OleControl {
    /// 从复合文件的 "contents" 流初始化新实例。
    Forms2ControlProperties(CompoundFile compoundFile) throws Exception {
        this(new BinaryReader(compoundFile.getStream("contents")));
    }

    /// 使用给定的读取器初始化新实例。
    Forms2ControlProperties(BinaryReader reader) throws Exception {
        int mask;
        RecordReader recordReader;

        // The two 16-bit header values are read only to move past them; neither is kept.
        reader.readInt16();
        reader.readInt16();
        mask = reader.readInt32();

        // flags is assigned before the first read. The calls below share one BinaryReader, so
        // their order is the order in which bytes are consumed.
        recordReader = new RecordReader(reader, data);
        recordReader.flags = mask;

        // Each call passes a mask bit, a field width in bytes and the key to store under. For
        // example, the bit-8 field is four bytes wide and goes to 31050.
        recordReader.readInt(8, 4, 31050);
        recordReader.readInt(16, 4, 31005);
        recordReader.readInt(32, 1, 31020);
        recordReader.readInt(64, 1, 31045);
        recordReader.readInt(128, 1, 31235);
        recordReader.readInt(256, 1, 31055);
        recordReader.readInt(1024, 2, 31060);
        recordReader.readInt(2048, 1, 31230);
        recordReader.readInt(8192, 4, 31010);
        recordReader.readInt(16384, 2, 31070);

        // Bits 2 and 12 carry no payload and only become booleans, so a mask of 0x1004 stores true
        // for both.
        data.setLocal(31400, (mask & (1 << 2)) != 0);
        data.setLocal(31405, (mask & (1 << 12)) != 0);
        recordReader.readBlob((mask & (1 << 9)), 8, 31025);

        // With bit 10 set, a 16-byte class id and a 32-bit value are consumed and dropped. A
        // 32-bit length then gives how many bytes are kept under 31505; a length of 5 keeps the
        // next five bytes.
        if ((mask & (1 << 10)) != 0) {
            new ClassId(reader.readBytes(16));
            reader.readUInt32();

            final int value = reader.readInt32();
            data.setLocal(31505, reader.readBytes(value));
        }
    }

    /// 返回对应的控件的类型。
    @Override
    final int readType() {
        return 11;
    }
}
