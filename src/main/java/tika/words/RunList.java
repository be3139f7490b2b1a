/*
 * A PLC list whose entries are ShortPairRecordB items read from the stream; the base list is given
 * 4.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class RunList extends PlcTypedList<ShortPairRecordB> {
    RunList() {
        super(4);
    }

    @Override
    protected final BodyWriter readPlcEntries(StreamReader reader) throws Exception {
        return new ShortPairRecordB(reader);
    }
}
