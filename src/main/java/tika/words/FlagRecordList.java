/*
 * A PLC list whose entries are FlagRecord items read from the stream; the base list is given 2.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class FlagRecordList extends PlcTypedList<FlagRecord> {
    FlagRecordList() {
        super(2);
    }

    @Override
    protected final BodyWriter readPlcEntries(StreamReader reader) throws Exception {
        return new FlagRecord(reader);
    }
}
