/*
 * A PLC list whose entries are DataRecord items read from the stream; the base list is given 22.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class ShapeList extends PlcTypedList<DataRecord> {
    ShapeList() {
        super(22);
    }

    @Override
    protected final BodyWriter readPlcEntries(StreamReader reader) throws Exception {
        return new DataRecord(reader);
    }
}
