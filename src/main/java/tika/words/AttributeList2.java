/*
 * A PLC list whose entries are ColumnLayout2 records read from the stream; the base list is given
 * 12.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class AttributeList2 extends PlcTypedList<ColumnLayout2> {
    AttributeList2() {
        super(12);
    }

    @Override
    protected final BodyWriter readPlcEntries(StreamReader reader) throws Exception {
        return new ColumnLayout2(reader);
    }
}
