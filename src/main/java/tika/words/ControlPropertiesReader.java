/*
 * Reads a control's properties: the first constructor opens the contents stream and delegates, and
 * the second skips two 16-bit header fields, reads a 32-bit mask into a PropertyReader, then runs
 * a fixed sequence of property reads through it.
 */
package tika.words;

import tika.words.internal.ContentSource;
import tika.words.internal.StreamReader;

final class ControlPropertiesReader extends Forms2OleControl
{
    ControlPropertiesReader(ContentSource hp) throws Exception
    {
        this(new StreamReader(hp.openStream("contents")));
    }

    ControlPropertiesReader(StreamReader r) throws Exception
    {
        // skip the header fields before the property mask
        r.readUInt16();
        r.readInt16();
        long propFlag = r.readUInt32();

        PropertyReader reader = new PropertyReader(r, controlProperties);

        reader.flagBits = (int) propFlag;
        // These calls run in this order rather than by bit value, so the bit 8 blob is read after
        // the bit 16384 field.
        reader.readInt(1, 4, 31000);
        reader.readInt(2, 4, 31005);
        reader.readInt(4, 4, 31010);
        reader.readInt(32, 4, 31160);
        reader.readInt(64, 4, 31165);
        reader.readInt(128, 4, 31170);
        reader.readInt(256, 4, 31175);
        reader.readInt(512, 4, 31180);
        reader.readInt(1024, 4, 31185);
        reader.readInt(2048, 4, 31190);
        reader.readInt(4096, 4, 31195);
        reader.readInt(8192, 2, 31070);
        reader.readInt(16384, 1, 31045);
        reader.readBlob(8, 8, 31025);
    }

    @Override
    final int getTypeId()
    {
        return 5;
    }
}
