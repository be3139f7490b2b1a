/*
 * Holds a string property value. The length given to the base is either passed in for reading, or
 * for a known value it is the null-terminated byte length from Encodings.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class ComplexStringProperty extends ComplexOfficeArtProperty
{
    ComplexStringProperty(int id, int length)
    {
        super(id, length);
    }

    ComplexStringProperty(int id, String value)
    {
        super(id, Encodings.getNullTerminatedByteLength(value));
        text = value;
    }

    @Override
    final void readData(BinaryReader reader) throws Exception
    {
        // getFlags supplies the length that is passed to NodeUtils.readString.
        text = NodeUtils.readString(reader, getFlags());
    }

    @Override
    final void writeData(LittleEndianWriter writer) throws Exception
    {
        NodeUtils.writeString(text, writer);
    }

    final String getValue()
    {
        return text;
    }

    private String text;
}
