/*
 * Holds a property value that is either an int or a string, framed by an int size prefix. A
 * positive size means a string of that size follows, a negative size means an int follows, and
 * zero means neither. intValue defaults to 1, and write treats 1 as meaning no int is set.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;

final class PropertyValue2 {
    private int intValue = 1;
    private String stringValue;

    private PropertyValue2(int intValue) {
        this.intValue = intValue;
    }

    PropertyValue2(String stringValue) {
        this.stringValue = stringValue;
    }

    static PropertyValue2 read(StreamReader reader, boolean z) throws Exception {
        int size;
        PropertyValue2 value;
        if ((size = reader.readInt()) > 0) {
            // z picks the string reader: NodeUtils.readString when true,
            // OleEmbedder.readSizedString otherwise.
            value = new PropertyValue2(z ? NodeUtils.readString(reader, size) : OleEmbedder.readSizedString(reader, size));
        } else if (size < 0) {
            value = new PropertyValue2(reader.readInt());
        } else {
            value = new PropertyValue2(1);
        }
        return value;
    }

    final void write(StreamWriter writer, boolean z) throws Exception {
        if (intValue != 1) {
            // Any int other than 1 is written as -1 followed by the value, which matches the
            // negative-size branch of read.
            writer.writeInt(-1);
            writer.writeInt(intValue);
            return;
        }
        if (StringUtil.isNotEmpty(stringValue)) {
            OleEmbedder.writeOptionalString(writer, stringValue);
        } else {
            // A null or empty string is written as size 0, and read turns that back into the
            // default int 1. The flag z is not used when writing.
            writer.writeInt(0);
        }
    }
}
