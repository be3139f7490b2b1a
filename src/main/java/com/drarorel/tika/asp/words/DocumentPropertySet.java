/*
 * Parses a binary property set into a property map and exposes some of its values through getters
 * that look them up by the same numeric keys used when reading. The constructor skips two 16-bit
 * values and passes a 32-bit value to a record reader as its flags. It then reads integers,
 * strings and a blob in a fixed order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * Document property set from the OLE stream.
 */
final class DocumentPropertySet {
    DocumentPropertySet(BinaryReader reader) throws Exception {
        reader.readUInt16();
        reader.readUInt16();

        int psStart = reader.readUInt32();

        RecordReader rr = new RecordReader(reader, propertyReader);
        // Each later read passes a power-of-two first argument next to these flags.
        rr.flags = psStart;

        int cch1 = rr.readInt(1, 4, 31999);
        int cch2 = rr.readInt(2, 4, 31999);
        rr.readInt(4, 4, 31265);
        rr.readInt(8, 4, 31270);
        rr.readInt(16, 4, 31275);
        rr.readInt(32, 4, 31280);
        rr.readInt(64, 2, 31285);
        rr.readInt(128, 2, 31290);
        rr.readInt(512, 2, 31295);

        // lengths of the strings read below
        int cch2048 = rr.readInt(2048, 4, 31999);
        int cch4096 = rr.readInt(4096, 4, 31999);
        int cch8192 = rr.readInt(8192, 4, 31999);
        int cch16384 = rr.readInt(16384, 4, 31999);

        // Each string uses the length read earlier with the same first argument, so the length
        // reads must come first.
        rr.readString(1, cch1, 31300);
        rr.readString(2, cch2, 31305);

        rr.readBlob(256, 8, 31026);

        rr.readString(2048, cch2048, 31310);
        rr.readString(4096, cch4096, 31315);
        rr.readString(8192, cch8192, 31320);
        rr.readString(16384, cch16384, 31325);
    }

    final int getFormatFlags() {
        return (Integer) propertyReader.getValueOrDefault(31290);
    }

    final int getPageCount() {
        return ((Integer) propertyReader.getValueOrDefault(31280)).intValue();
    }

    private int readVersion() {
        return ((Integer) propertyReader.getValueOrDefault(31265)).intValue();
    }

    /**
     * Returns the version as a two-digit string prefixed with "i".
     */
    final String getVersionString() {
        // For a version of 7, this gives "i07".
        return MessageFormatter.format("i{0:d2}", Integer.valueOf(readVersion()));
    }

    private DefaultPropertyMap propertyReader = new DefaultPropertyMap();
}
