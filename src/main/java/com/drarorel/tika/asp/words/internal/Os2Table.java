/*
 * Reads an OS/2 font table into a byte image and a set of fields, and can write it back. The
 * constructor reads the fixed 78-byte head and takes the version from its first two bytes to
 * decide how many more bytes follow. It then decodes the fields from the joined image. Only the
 * embedding value can change: clearFlags zeroes it, and toByteArray copies the image with that
 * value written back at offset 8, so every other byte comes out as read.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The 'OS/2' table of an sfnt font (OpenType versions 0 to 5): weights, embedding permissions,
 * sub- and superscript offsets, strikeout metrics, PANOSE, Unicode and code page ranges, typo and
 * Windows metrics. The table is kept as read, so it can be written back with only the embedding
 * permissions changed.
 */
final class Os2Table
{
    /** The size of a version 0 table; later versions add code pages (86), then x-height to max context (96), then optical sizes (100). */
    private static final int SIZE_V0 = 78;
    /** Offset of fsType in the table. */
    private static final int FS_TYPE_OFFSET = 8;

    /**
     * Reads the table from the reader's position.
     */
    Os2Table(BigEndianReader reader) throws Exception
    {
        byte[] head = reader.readBytes(SIZE_V0);
        // readBytes can return fewer bytes than asked for at the end of the data, so a short head
        // means the fixed part itself is missing and the offsets below 78 would fall outside it.
        if (head.length < SIZE_V0)
        {
            throw new IllegalStateException("The 'OS/2' table is truncated.");
        }
        int version = ImageUtils.readUInt16BE(head, 0);
        // Version 5 and later adds 22 bytes (100 in all), versions 2 to 4 add 18 (96), version 1
        // adds 8 (86) and version 0 adds none; e.g. version 3 gives extra 18 and a 96-byte image.
        int extra = version >= 5 ? 22 : version >= 2 ? 18 : version >= 1 ? 8 : 0;
        byte[] tail = extra > 0 ? reader.readBytes(extra) : new byte[0];
        // Head and tail are joined so that every later offset counts from the table's start,
        // whatever the version.
        data = new byte[head.length + tail.length];
        System.arraycopy(head, 0, data, 0, head.length);
        System.arraycopy(tail, 0, data, head.length, tail.length);

        // Each 16-bit value is read unsigned and cast to short, so values from 0x8000 up become
        // negative; e.g. 0xFFEC reads as -20.
        avgCharWidth = (short) ImageUtils.readUInt16BE(data, 2);
        weight = (short) ImageUtils.readUInt16BE(data, 4);
        // The value at offset 8 goes to selection, the one field that toByteArray writes back into
        // the image.
        selection = (short) ImageUtils.readUInt16BE(data, FS_TYPE_OFFSET);
        subscriptYOffset = (short) ImageUtils.readUInt16BE(data, 16);
        superscriptYOffset = (short) ImageUtils.readUInt16BE(data, 24);
        // The OS/2 table has no underline metrics of its own; its strikeout line is the font's line.
        underlineThickness = (short) ImageUtils.readUInt16BE(data, 26);
        underlinePosition = (short) ImageUtils.readUInt16BE(data, 28);
        embeddingFlags = (short) ImageUtils.readUInt16BE(data, 30);
        byte[] panoseValues = new byte[10];
        System.arraycopy(data, 32, panoseValues, 0, 10);
        panose = new Panose(panoseValues);
        // The four 32-bit values at offsets 42, 46, 50 and 54 are passed in table order.
        metrics = new FontCategory(ImageUtils.readInt32BE(data, 42), ImageUtils.readInt32BE(data, 46),
                ImageUtils.readInt32BE(data, 50), ImageUtils.readInt32BE(data, 54));
        weightClass = (short) ImageUtils.readUInt16BE(data, 62);
        typoAscender = (short) ImageUtils.readUInt16BE(data, 68);
        typoDescender = (short) ImageUtils.readUInt16BE(data, 70);
        typoLineGap = (short) ImageUtils.readUInt16BE(data, 72);
        // The two Windows metrics are kept as int without a cast, so they stay unsigned, 0 to
        // 65535.
        winAscent = ImageUtils.readUInt16BE(data, 74);
        winDescent = ImageUtils.readUInt16BE(data, 76);
        // Only a table of at least 86 bytes (version 1 and later) holds the two code page words at
        // 78 and 82; a version 0 table gets FlagSet.ZERO.
        codePages = data.length >= 86
                ? new FlagSet(ImageUtils.readInt32BE(data, 78), ImageUtils.readInt32BE(data, 82))
                : FlagSet.ZERO;
        // Offset 90 lies inside the 96- and 100-byte images of version 2 and later; for version 0
        // or 1 the value is 0.
        defaultChar = data.length >= 92 ? (short) ImageUtils.readUInt16BE(data, 90) : 0;
    }

    /** Monospaced: the PANOSE proportion (its fourth digit) is 9. */
    final boolean isFixedPitch()
    {
        // Index 3 of the ten PANOSE bytes copied from offset 32.
        return panose.getValues()[3] == 9;
    }

    /** fsType 0: installable embedding, no restriction. */
    final boolean isUnrestricted()
    {
        // Only bits 1 to 3 (mask 0x000E) decide; e.g. selection 0x0008 leaves 0x0008, so it is not
        // unrestricted, while 0x0001 or 0x0100 still count as unrestricted.
        return (selection & 0xFFFF & 0x000E) == 0;
    }

    /** fsType bit 2: preview and print embedding. */
    final boolean isPreviewPrint()
    {
        return (selection & 0x0004) != 0;
    }

    /** fsType bit 3: editable embedding. */
    final boolean isEditable()
    {
        return (selection & 0x0008) != 0;
    }

    /** The style bits of fsSelection as macStyle bits: 1 bold (fsSelection bit 5), 2 italic (bit 0). */
    final int getMacStyle()
    {
        // The style bits come from weightClass, the value read at offset 62; e.g. 0x0021 sets both
        // bits and gives 3.
        int style = 0;
        if ((weightClass & 0x0020) != 0)
            style |= 1;
        if ((weightClass & 0x0001) != 0)
            style |= 2;
        return style;
    }

    /** Lifts the embedding restrictions: fsType becomes 0 (installable). */
    final void clearFlags()
    {
        // Only this field changes; the byte image keeps the read value until toByteArray
        // overwrites it in its copy.
        selection = 0;
    }

    /**
     * The table as read, with the current embedding permissions.
     */
    final byte[] toByteArray()
    {
        // Cloned so the kept image never changes and each call starts from the bytes as read; e.g.
        // selection 0x0004 writes 0x00 at offset 8 and 0x04 at offset 9.
        byte[] result = data.clone();
        result[FS_TYPE_OFFSET] = (byte) (selection >> 8);
        result[FS_TYPE_OFFSET + 1] = (byte) selection;
        return result;
    }

    /** xAvgCharWidth. */
    short avgCharWidth;
    /** usWeightClass. */
    short weight;
    /** fsType: the embedding permissions. */
    short selection;
    /** fsSelection: the style bits (italic, bold, regular...). */
    short weightClass;
    /** sFamilyClass. */
    short embeddingFlags;
    short subscriptYOffset;
    short superscriptYOffset;
    /** yStrikeoutPosition. */
    short underlinePosition;
    /** yStrikeoutSize. */
    short underlineThickness;
    Panose panose;
    /** ulUnicodeRange1 to 4. */
    FontCategory metrics;
    /** ulCodePageRange1 and 2 (version 1 and later). */
    FlagSet codePages;
    short typoAscender;
    short typoDescender;
    short typoLineGap;
    int winAscent;
    int winDescent;
    /** usDefaultChar (version 2 and later). */
    short defaultChar;
    /**
     * The whole table as read, 78, 86, 96 or 100 bytes long depending on the version.
     */
    private final byte[] data;
}
