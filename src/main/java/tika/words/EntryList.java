/*
 * A PLC list of RecordEntry items that can also refill existing items from, and write them to, a
 * separate stream region.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class EntryList extends PlcTypedList<RecordEntry> {
    EntryList() {
        super(30);
    }

    @Override
    protected final BodyWriter readPlcEntries(StreamReader reader) throws Exception {
        return new RecordEntry(reader);
    }

    final void readItems(StreamReader reader, int offset, int length) throws Exception {
        reader.getBaseStream().setPosition(offset);
        // Converts the byte length to an item count at 18 bytes each, so 54 bytes refill items 0
        // to 2; the list must already hold that many items.
        length /= 18;
        for (int i = 0; i < length; ) {
            (get(i)).readFrom(reader);
            i++;
        }
    }

    final int writeItems(StreamWriter writer) throws Exception {
        int startPosition = (int) writer.getBaseStream().getPosition();
        for (int i = 0; i < getCount(); i++)
            get(i).writeBody2(writer);
        // Returns the number of bytes written, measured from the stream position before the loop.
        return (int) writer.getBaseStream().getPosition() - startPosition;
    }
}
