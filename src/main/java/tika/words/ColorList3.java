/*
 * A PLC list whose entries are ShapeWrapInfo records read from the stream; the base list is given
 * 26.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class ColorList3 extends PlcTypedList<ShapeWrapInfo> {
    ColorList3() {
        super(26);
    }

    @Override
    protected final BodyWriter readPlcEntries(StreamReader reader) throws Exception {
        return new ShapeWrapInfo(reader);
    }
}
