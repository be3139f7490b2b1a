/*
 * A PLC list whose entries are ShortTripleRecord items read from the stream; the base list is
 * given 6.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class GlyphList extends PlcTypedList<ShortTripleRecord> {
    GlyphList() {
        super(6);
    }

    @Override
    protected final BodyWriter readPlcEntries(StreamReader reader) throws Exception {
        return new ShortTripleRecord(reader);
    }
}
