/*
 * Holds one string operand and writes it as an int length, then the text in the default
 * TextEncoding, then two zero bytes; null text is written as empty.
 */
package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.StreamWriter;
import tika.words.internal.TextEncoding;

final class StringOperand extends NamedBase
{
    private String text;

    StringOperand()
    {
    }

    StringOperand(String value)
    {
        text = value;
    }

    @Override
    final void writeProperties(StreamWriter writer) throws Exception
    {
        byte[] data = TextEncoding.getDefault().encode(text != null ? text : "");

        int dataLength = data.length;

        // The length includes the two trailing zero bytes, so 3 encoded bytes are stored as 5.
        dataLength += 2; // Add null delimiter.

        writer.writeInt(dataLength);
        writer.writeBytes(data);
        writer.writeByte((byte) 0);
        writer.writeByte((byte) 0);
    }

    @Override
    final BinaryAttrValue getClassId()
    {
        return secondClassId;
    }

}
