/*
 * Holds a list of byte arrays that are read from and written to one binary table, and turns
 * entries into text and back with Encodings.getUnicode(). readFrom and writeTo use the same
 * layout: a 6-byte header of three 16-bit words, with the entry count in the middle word. After
 * the header, each entry is a 16-bit length in 2-byte units, then the bytes, then one trailing
 * 16-bit word.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.util.ArrayList;

final class ByteArrayList {
    final int getCount() { return items.size(); }
    final byte[] getBytes(int index) { return items.get(index); }
    final String getString(int index) {
        return Encodings.getUnicode().getString(getBytes(index));
    }

    final void addString(String s) {
        addBytes(Encodings.getUnicode().getBytes(s));
    }

    final void addBytes(byte[] data) {
        NodeUtils.addItem(items, data);
    }

    final void readFrom(BinaryReader reader, int offset, int size)
            throws Exception {
        reader.getBaseStream().setPosition(offset);
        reader.readUInt16(); // skip word
        int count = reader.readInt16();
        reader.readUInt16(); // skip word

        for (int i = 0; i < count; i++) {
            // The stored length counts 2-byte units, so it is doubled: a stored length of 5 reads
            // 10 bytes.
            int len = reader.readInt16() << 1;
            byte[] data = reader.readBytes(len);
            reader.readUInt16(); // skip word
            NodeUtils.addItem(items, data);
        }
    }

    /**
     * Returns the number of bytes written, and writes nothing for an empty list. Example: one
     * 4-byte entry gives 6 header bytes plus 2 + 4 + 2, so 14.
     */
    final int writeTo(LittleEndianWriter writer) throws Exception {
        int count = items.size();
        if (count == 0)
            return 0;
        long filePos = writer.getBaseStream().position();
        writer.writeShort((short)0xffff);
        writer.writeShort((short)count);
        writer.writeShort((short)2);

        for (int i = 0; i < count; i++) {
            byte[] data = items.get(i);
            // Halving the byte length reverses the doubling done in readFrom.
            writer.writeShort((short)(data.length / 2));
            writer.writeBytes(data);
            writer.writeShort((short)1);
        }
        return (int)(writer.getBaseStream().position() - filePos);
    }

    private ArrayList<byte[]> items = new ArrayList<byte[]>();
}
