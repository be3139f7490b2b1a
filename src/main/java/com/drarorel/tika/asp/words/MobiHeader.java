/*
 * Parses the Palm database header at the start of a MOBI file from a big-endian reader. readHeader
 * skips a padded name, two shorts, three dates and three ints, then reads an 8-char identifier and
 * reports whether it is BOOKMOBI. readRecordOffsets must follow at the same stream position: it
 * rejects any other identifier, then reads the record count and one offset per entry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BigEndianReader;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class MobiHeader {



    private String formatId;


    int[] recordOffsets;

    /**
     * The code page of the book's text (1252 or 65001), from the MOBI header of record 0; MobiBook
     * sets it.
     */
    int textEncoding;


    final boolean readHeader(BigEndianReader data) throws Exception {
        // 68 is the sum of the fields read below, 32 + 2·2 + 3·4 + 3·4 + 8, when each char takes
        // one byte.
        if (data.getBaseStream().length() - data.getBaseStream().position() < 68L) {
            return false;
        }

        readPaddedName(data, 32);


        data.readShort();
        data.readShort();

        readDate(data);
        readDate(data);
        readDate(data);


        data.readInt();
        data.readInt();
        data.readInt();


        this.formatId = new String(data.readChars(8));


        return "BOOKMOBI".equals(this.formatId);
    }


    final void readRecordOffsets(BigEndianReader data) throws Exception {
        if (!"BOOKMOBI".equals(this.formatId)) {
            throw new IllegalStateException(


                    MessageFormatter.format("Unknown MOBI file format '{0}'.", this.formatId));
        }


        data.readInt();
        data.readInt();


        // The char cast reads the count as unsigned, so 0xFFFF gives 65535 entries rather than a
        // negative size.
        this.recordOffsets = new int[(char) data.readShort()];


        for (int recordIx = 0; recordIx < this.recordOffsets.length; recordIx++) {
            this.recordOffsets[recordIx] = data.readInt();


            // The second int of each 8-byte entry is skipped.
            data.readInt();
        }


        data.getBaseStream().setPosition(data.getBaseStream().position() + 2L);
    }

    // Reads a fixed 32-char name and trims trailing NUL characters.
    private static String readPaddedName(BigEndianReader data, int length) throws Exception {
        char[] chars = data.readChars(32);

        int i = chars.length - 1;

        // A name made only of NULs ends with i at -1 and yields an empty string.
        while (i >= 0 && chars[i] == '\000')
            i--;

        return new String(chars, 0, i + 1);
    }

    private static DateValue epoch = new DateValue(1970, 1, 1);


    private static DateValue readDate(BigEndianReader data) throws Exception {
        // The value is a signed int, so stored values above 0x7FFFFFFF become negative offsets
        // before 1970.
        return epoch.addSeconds(data.readInt());
    }
}
