/*
 * Parses an sfnt 'name' table into decoded records and answers name queries from them. parse reads
 * every record header first, then seeks to each string, decodes it by platform and encoding, and
 * keeps only the records it could decode. findName picks one record per name id, an English one if
 * there is one and otherwise the first non-empty one. collectNames gathers every distinct text of
 * a pair of name ids. The record list is filled only during parse, and the queries only read it.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The 'name' table of an sfnt font: the family, style, full and PostScript names of the face.
 * Name records of the Unicode (0) and Windows (3) platforms are UTF-16BE; Macintosh (1) records
 * and the Windows PRC encoding are decoded through {@link TextDecoder}. Where one name exists in
 * several languages, the English record wins (Windows language 0x409, Macintosh language 0), then
 * the first record read.
 */
final class NameTable
{
    private static final int FAMILY = 1;
    private static final int SUBFAMILY = 2;
    private static final int FULL_NAME = 4;
    private static final int POSTSCRIPT_NAME = 6;
    private static final int TYPOGRAPHIC_FAMILY = 16;
    private static final int TYPOGRAPHIC_SUBFAMILY = 17;

    private final ArrayList<NameRecord> records = new ArrayList<NameRecord>();

    private NameTable()
    {
    }

    /**
     * Reads the table from the reader's position, which must be the start of the 'name' table.
     * Records whose encoding cannot be decoded are skipped.
     */
    static NameTable parse(BigEndianReader reader) throws Exception
    {
        NameTable table = new NameTable();
        InputSource stream = reader.getBaseStream();
        // String offsets are relative to this point: stringOffset counts from the table start, and
        // each record's offset counts from there.
        long tableStart = stream.position();

        reader.readShort(); // format
        // Masking with 0xFFFF reads the count as unsigned, so 0..65535 and never negative.
        int count = reader.readShort() & 0xFFFF;
        int stringOffset = reader.readShort() & 0xFFFF;

        // All headers are read before any string because the string reads below move the stream.
        // Each entry holds platform, encoding, language, name id, length and offset, in that
        // order, as e[0] to e[5].
        int[][] entries = new int[count][];
        for (int i = 0; i < count; i++)
        {
            int platformId = reader.readShort() & 0xFFFF;
            int encodingId = reader.readShort() & 0xFFFF;
            int languageId = reader.readShort() & 0xFFFF;
            int nameId = reader.readShort() & 0xFFFF;
            int length = reader.readShort() & 0xFFFF;
            int offset = reader.readShort() & 0xFFFF;
            entries[i] = new int[] { platformId, encodingId, languageId, nameId, length, offset };
        }

        for (int[] e : entries)
        {
            // For example, a table at 1000 with stringOffset 78 and a record offset of 12 seeks to
            // 1090. After parse the stream is left at the end of the last string read.
            stream.setPosition(tableStart + stringOffset + e[5]);
            byte[] data = reader.readBytes(e[4]);
            // A null result drops the record. The encoding id is not stored, because it only
            // matters for decoding.
            String text = decode(e[0], e[1], data);
            if (text != null)
                table.records.add(new NameRecord(e[0], e[2], e[3], text));
        }
        return table;
    }

    private static String decode(int platformId, int encodingId, byte[] data)
    {
        // Unicode and Windows Unicode (BMP, full repertoire, symbol) strings are stored high byte
        // first.
        if (platformId == 0 || (platformId == 3 && (encodingId == 0 || encodingId == 1 || encodingId == 10)))
            return new String(data, StandardCharsets.UTF_16BE);
        // Any other platform and encoding pair goes to TextDecoder. When it has no decoder, the
        // result is null and the record is skipped.
        TextDecoder decoder = TextDecoder.forEncoding(platformId, encodingId);
        return decoder == null ? null : decoder.decode(data);
    }

    /** The family name (name 1), English preferred; null when the font has none. */
    final String getFamilyName()
    {
        return findName(FAMILY, false);
    }

    /** The full name of the face (name 4), English preferred; null when the font has none. */
    final String getFullFontName()
    {
        return findName(FULL_NAME, false);
    }

    /**
     * The full name (name 4) as the Windows platform records give it, English preferred; null
     * when only other platforms name the face.
     */
    final String getDisplayName()
    {
        // windowsOnly limits the search to platform 3, so a name found only in Macintosh or
        // Unicode records gives null here.
        return findName(FULL_NAME, true);
    }

    /** The style (subfamily) name of the face (name 2), such as "Bold Italic"; null when none. */
    final String getStyle()
    {
        return findName(SUBFAMILY, false);
    }

    /** The PostScript name (name 6); null when the font has none. */
    final String getPostScriptName()
    {
        return findName(POSTSCRIPT_NAME, false);
    }

    /** Every distinct family name (names 1 and 16) in every language, in record order. */
    final ArrayList<String> getFamilyNames()
    {
        return collectNames(FAMILY, TYPOGRAPHIC_FAMILY);
    }

    /** Every distinct style name (names 2 and 17) in every language, in record order. */
    final ArrayList<String> getStyleNames()
    {
        return collectNames(SUBFAMILY, TYPOGRAPHIC_SUBFAMILY);
    }

    private String findName(int nameId, boolean windowsOnly)
    {
        // Records with empty text are ignored. For example, if name 4 exists as Windows language
        // 0x407 "B" and then Macintosh language 0 "A", the answer is "A" because it is English.
        // Without an English record, the answer would be "B", the first one read.
        NameRecord first = null;
        for (NameRecord r : records)
        {
            if (r.nameId != nameId || r.text.length() == 0)
                continue;
            if (windowsOnly && r.platformId != 3)
                continue;
            if (r.isEnglish())
                return r.text;
            if (first == null)
                first = r;
        }
        return first == null ? null : first.text;
    }

    private ArrayList<String> collectNames(int nameId, int nameId2)
    {
        ArrayList<String> result = new ArrayList<String>();
        for (NameRecord r : records)
        {
            // Texts are compared exactly, so the same name in several languages, on several
            // platforms, or under both ids appears once. Both ids are kept in record order, not
            // grouped by id.
            if ((r.nameId == nameId || r.nameId == nameId2) && r.text.length() != 0 && !result.contains(r.text))
                result.add(r.text);
        }
        return result;
    }

    private static final class NameRecord
    {
        final int platformId;
        final int languageId;
        final int nameId;
        final String text;

        NameRecord(int platformId, int languageId, int nameId, String text)
        {
            this.platformId = platformId;
            this.languageId = languageId;
            this.nameId = nameId;
            this.text = text;
        }

        boolean isEnglish()
        {
            // Platform 0 records are never counted as English, so they can only win as the first
            // record read.
            return (platformId == 3 && languageId == 0x409) || (platformId == 1 && languageId == 0);
        }
    }
}
