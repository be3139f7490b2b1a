/*
 * Reads a form control's property block from its "contents" stream. After skipping two words, a
 * long read from the stream becomes the flag bits. Each property read names a mask bit, a byte
 * size and a property id. The value read under mask 0x8 is then passed as the length of the string
 * read under the same mask. Bit 0x200 is not read from the stream; it only sets the flag
 * registered for id 31500. The control reports format version 10.
 */
package tika.words;

import tika.words.internal.ContentSource;
import tika.words.internal.StreamReader;

final class ContentsControl
    extends Forms2OleControl
{
    ContentsControl(ContentSource source)
        throws Exception
    {
        this(new StreamReader(source.openStream("contents")));
    }

    ContentsControl(StreamReader reader)
        throws Exception
    {
        reader.skipWord();
        reader.skipWord();

        // The flag bits are truncated to int before being handed to the property reader.
        int fields = (int)reader.readLong();

        PropertyReader propertyReader = new PropertyReader(reader, fontNameCollector);
        propertyReader.flagBits = fields;
        propertyReader.readInt(0x00000001, 4, 31000);
        propertyReader.readInt(0x00000002, 4, 31005);
        propertyReader.readInt(0x00000004, 4, 31010);
        int height = propertyReader.readInt(0x00000008, 4, 31999);
        propertyReader.readInt(0x00000010, 4, 31040);
        propertyReader.readInt(0x00000040, 1, 31045);
        propertyReader.readInt(0x00000080, 2, 31060);
        propertyReader.readInt(0x00000100, 2, 31065);
        propertyReader.readInt(0x00000400, 2, 31070);
        propertyReader.readString(0x00000008, height, 31015);
        propertyReader.readBlob(0x00000020, 8, 31025);
        fontNameCollector.register(31500, (fields & 512) != 0);
    }

    @Override
    final int getFormatVersion()
    {
        return 10;
    }
}
