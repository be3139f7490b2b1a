/*
 * Reads one typed record from a binary stream and, for record types 1 through 101, walks its
 * indexed entries. For each entry, load is called back and passes a length-prefixed byte block to
 * the ElementList supplied to readShapeData.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class ShapeRecordReader extends TypedRecord implements CellWriter {

    ShapeRecordReader(BinaryReader reader) throws Exception {
        super(reader);
    }

    private ElementList recordHandler; 

    final void readShapeData(ElementList recordHandler) throws Exception {
        // The handler must be stored before readIndexed runs, because load uses it for every
        // entry; other record types read nothing.
        if (getRecordType() > 0 && getRecordType() <= 101) {
            this.recordHandler = recordHandler;
            ArrayStreamUtil.readIndexed(getStream(), getRecordType(), this);
            return;
        }
    }

    @Override
    public final void load(BinaryReader reader, int id, int offset)
            throws Exception {
        // A zero flag byte adds an empty block. Any other value is an offset in two-byte units
        // from the record start; for example, 5 reads the block 10 bytes after getStartPosition().
        int typeAndFlag = reader.readByte() & 0xFF;
        long startPosition = reader.getBaseStream().position();

        try {
            LengthPrefixedBytes prefixedBytes = null;
            if (typeAndFlag != 0) {
                long position = getStartPosition() + (typeAndFlag << 1);
                reader.getBaseStream().seek(position, 0);
                prefixedBytes = LengthPrefixedBytes.read(reader, true);
            } else {
                prefixedBytes = new LengthPrefixedBytes();
            }

            recordHandler.addRecord(id, offset, prefixedBytes);
        } finally {
            // The stream is put back just past the flag byte even when reading fails, so the next
            // indexed entry starts at the right place.
            reader.getBaseStream().seek(startPosition, 0);
        }
    }
}
