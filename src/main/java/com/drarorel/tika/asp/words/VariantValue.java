/*
 * Holds either an int or a string. Both are read and written after a leading 32-bit count: a
 * positive count is a string length, a negative count means an int follows, and zero means
 * neither.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class VariantValue {
    private VariantValue(int intValue) {
        this.intValue = intValue;
    }

    VariantValue(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * The value 1 stands for "no int". An int of 1 read after a negative count is therefore stored
     * the same as none.
     */
    private int intValue = 1;
    private String stringValue;

    static VariantValue read(BinaryReader reader, boolean isStringUnicode) throws Exception {
        VariantValue result;
        int stringLength;
        if ((stringLength = reader.readInt32()) > 0) {
            // For Unicode the count is in characters, so twice as many bytes are read.
            String string = (isStringUnicode) ? NodeUtils.readString(reader, stringLength * 2) : OleEmbedding.readStringOfLength(reader, stringLength);
            result = new VariantValue(string);
        } else if (stringLength < 0) {
            result = new VariantValue(reader.readInt32());
        } else {
            result = new VariantValue(1);
        }
        return result;
    }

    final void write(LittleEndianWriter writer, boolean isStringUnicode) throws Exception {
        // Any negative count read earlier is written back as -1. A string is written only when no
        // int other than 1 is held.
        if (intValue != 1) {
            writer.writeInt(-1);
            writer.writeInt(intValue);
        } else if (StringUtil2.isNotEmpty(stringValue)) {
            OleEmbedding.writeNullableString(writer, stringValue);
        } else {
            // With neither an int nor a non-empty string, only a zero count is written.
            writer.writeInt(0);
        }
    }
}
