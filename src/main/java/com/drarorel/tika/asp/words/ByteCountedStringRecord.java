/*
 * Reads string entries whose one trailing byte says how many times the string is added, so a byte
 * of 3 stores it three times and 0 stores nothing. Writing is unsupported because getEntryCount
 * and writeItems throw.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.util.ArrayList;

final class ByteCountedStringRecord extends StringRecordBase {
     @Override
     protected final void readItem(String s, BinaryReader reader) throws Exception {
        int count = reader.readByte() & 0xff;
        for (int i = 0; i < count; i++)
            NodeUtils.addItem(values, s);
     }

     @Override
     protected final int getEntryCount() { throw new UnsupportedOperationException(); }
     @Override
     protected final int getEntrySize() { return 1; }
     @Override
     protected final void writeItems(LittleEndianWriter writer) { throw new UnsupportedOperationException(); }

     /**
      * An index past the end gives an empty string instead of an exception.
      */
     final String getString(int index) {
         return (index < values.size()) ? values.get(index) : "";
     }

     private ArrayList<String> values = new ArrayList<String>();
}
