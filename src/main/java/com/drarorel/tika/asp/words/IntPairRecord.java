/*
 * Holds an Office Art record of type 61460 whose body is two 32-bit ints, read and written in the
 * same order: value1, then value2.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class IntPairRecord extends OfficeArtRecord {
    IntPairRecord() {
        super(61460, 0);
    }

    @Override
    protected final void readBody(BinaryReader reader) throws Exception {
        this.value1 = reader.readInt32();
        this.value2 = reader.readInt32();
    }

    @Override
    protected final void writeBody(OfficeArtOutput output) throws Exception {
        output.write(this.value1);
        output.write(this.value2);
    }

    private int value1;
    private int value2;
}
