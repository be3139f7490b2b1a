/*
 * Serializes the document variables table. Reading seeks to the offset given in the document
 * header, checks the signature, adds each name and value to the destination's variables and
 * returns the raw "Sign" entry. Writing emits the same layout from the sorted names and returns
 * the number of bytes written. Instances also hold two page indices, and the constructor rejects
 * negative ones.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

import java.util.Arrays;
import java.util.Map;

/**
 * Reads and writes the document variables table; also holds a pair of page
 * indices.
 */
class DocumentVariables
{
    /**
     * Returns null when the table length is zero. Otherwise it returns the "Sign" data, or null if
     * there is no such entry. Layout: a 0xFFFF signature, a count, a skipped short, the names each
     * followed by 4 skipped bytes, then the values in name order.
     */
    static byte[] readVariables(DocumentModel dm, StreamReader reader, Document dest)
            throws Exception {

        if (dm.header.documentOptions.variableLength == 0)
        {
            return null;
        }

        reader.getBaseStream().seek(dm.header.documentOptions.variableOffset);

        // Masked to 16 bits, so the all-ones signature compares equal to 65535.
        int signature = reader.readUnsignedShort() & 0xffff;

        if (signature != 65535)
        {
            throw new IllegalStateException("Wrong signature of the document variables storage.");
        }

        int count = reader.readShort();

        // The writer stores 4 here; the reader discards the value without checking it.
        reader.readShort();

        String[] names = new String[count];

        for (int i = 0; i < count; i++) {
            names[i] = NodeUtils.readString(reader, true, false);
            // These two shorts consume the 4 zero bytes that the writer puts after each name.
            reader.skipShort();
            reader.skipShort();
        }

        byte[] signData = null;

        // Values follow in name order, so position i pairs each value with names[i]; a second
        // "Sign" entry would replace the first one's data.
        for (int i = 0; i < count; i++)
        {
            if (!"Sign".equals(names[i]))
            {
                String value = NodeUtils.readString(reader, true, false);
                dest.getVariables().add(names[i], value);
                continue;
            }

            // The stored length counts 2-byte units, so a stored 10 reads 20 bytes.
            int expectedLength = (reader.readUnsignedShort() & 0xffff) << 1;
            signData = reader.readBytes(expectedLength);
        }

        return signData;
    }

    static int writeVariables(Document source, StreamWriter writer)
            throws Exception
    {
        // Recording the start position lets the return value be the table's size in bytes.
        int startPosition = (int) writer.getBaseStream().getPosition();
        String[] sortedNames = sortedVariableNames(source);

        // With no variables and no signature, nothing is written and 0 is returned, which the
        // reader treats as an absent table.
        if (sortedNames.length == 0)
        {
            return 0;
        }

        // (short) -1 writes the 0xFFFF signature that readVariables requires.
        writer.writeUnsignedShort((short) -1);
        writer.writeShort((short) sortedNames.length);
        writer.writeShort((short) 4);

        for (String name : sortedNames)
        {
            NodeUtils.writeString(name, Integer.MAX_VALUE, writer, true, false);
            // Four zero bytes follow each name; the reader's two skipShort calls match them.
            writer.writeInt(0);
        }

        for (String name : sortedNames)
        {
            if (!"Sign".equals(name))
            {
                String value = source.getVariables().get(name);
                NodeUtils.writeString(value, Integer.MAX_VALUE, writer, true, false);
            }
            else
            {
                byte[] signData = null;

                if (source.getVbaProject() != null)
                {
                    signData = source.getVbaProject().getSignature();
                }
                // Without signature data, the "Sign" slot gets no bytes at all.
                if (signData != null)
                {
                    // The length is written in 2-byte units, so a 20-byte signature stores 10.
                    writer.writeUnsignedShort((short) (signData.length / 2));
                    writer.writeBytes(signData);
                }
            }
        }

        return ((int) writer.getBaseStream().getPosition() - startPosition);
    }

    /**
     * Collects the variable names, plus "Sign" when the VBA project is signed,
     * sorted.
     */
    private static String[] sortedVariableNames(Document source)
    {
        int count = source.getVariables().getCount();

        boolean hasSign = (source.getVbaProject() != null && source
                .getVbaProject().getSignature() != null);

        if (hasSign)
        {
            // One extra slot takes "Sign" after the named variables fill the others.
            count++;
        }

        String[] retval = new String[count];
        int index = 0;

        for (Map.Entry keyValuePair : source.getVariables())
        {
            retval[index++] = (String) keyValuePair.getKey();
        }

        if (hasSign)
        {
            retval[retval.length - 1] = "Sign";
        }

        // Sorting once here keeps the names and the values in the same order, which the reader
        // relies on.
        Arrays.sort(retval, SortKeyComparator.ORDER);
        return retval;
    }

    DocumentVariables(int x, int y)
    {
        // The exception message names the offending parameter: page0 for x, page1 for y.
        if (x < 0)
        {
            throwInvalidPage("page0");
        }

        if (y < 0)
        {
            throwInvalidPage("page1");
        }

        pageX = x;
        pageY = y;
    }

    private int pageX, pageY;

    int getPageX()
    {
        return pageX;
    }

    int getPageY()
    {
        return pageY;
    }

    private static void throwInvalidPage(String ParamName)
    {
        throw new IllegalArgumentException("Page index is out of range.\r\nParameter name: " + ParamName);
    }

}
