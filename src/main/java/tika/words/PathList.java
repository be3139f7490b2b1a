/*
 * A PLC list whose entries are ShortPairRecord items read from the stream; the base list is given
 * 4.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class PathList extends PlcTypedList<ShortPairRecord> {
    PathList() {
        super(4);
    }

    @Override
    protected final BodyWriter readPlcEntries(StreamReader reader) throws Exception {
        return new ShortPairRecord(reader);
    }
}
