/*
 * Holds two shorts and a flag, all filled by RecordReader from a big-endian reader, with the mode
 * byte passed through unchanged.
 */
package com.drarorel.tika.asp.words.internal;

final class FlaggedShortRecord {

    public short widthValue;

    public short heightValue;

    public boolean enabled;

    public static FlaggedShortRecord read(BigEndianReader reader, byte mode) throws Exception {
        FlaggedShortRecord record = new FlaggedShortRecord();
        RecordReader.read(reader, mode, record);
        return record;
    }

}
