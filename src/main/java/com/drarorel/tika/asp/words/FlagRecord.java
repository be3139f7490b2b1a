/*
 * Stores one boolean read from a 16-bit unsigned value, where any nonzero value counts as true,
 * and writes it back as a short of 1 or 0.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class FlagRecord implements ListEntry {

FlagRecord(BinaryReader reader) throws Exception {
    enabled = (reader.readUInt16() != 0);
}

@Override
public final void writeContent(LittleEndianWriter writer) throws Exception {
    writer.writeShort(enabled ? (short) 1: 0);
}

FlagRecord(){
}

boolean enabled;

}
