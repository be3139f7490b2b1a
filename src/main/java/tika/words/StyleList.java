/*
 * A PLC list whose entries are RecordTriple items read from the stream; the base list is given 6.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class StyleList extends PlcTypedList<RecordTriple> {
    StyleList() {
        super(6);
    }

    @Override
    protected final BodyWriter readPlcEntries(StreamReader reader) throws Exception {
        return new RecordTriple(reader);
    }
}
