/*
 * Builds the 500-byte DOP in memory from the document's settings, the first section's page setup,
 * the footnote and endnote options, the built-in properties and the view options. It then writes
 * the array in one call and returns its length. Every field goes into a fresh zeroed array through
 * putShort and putInt, which store little-endian, so any offset not set here stays zero. READ_ONLY
 * protection has no bit here and produces a warning instead.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.util.Date;

/**
 * Writes the document properties (the DOP, in its Word 97 form of 500 bytes) of a binary document
 * into the table stream; DocumentWriter stores the returned size with the offset in the FIB. The
 * DOP holds the settings that are the document's own rather than a section's: facing pages and
 * mirror margins, the footnote and endnote numbering, revision marking and protection, the
 * default tab stop, hyphenation, the statistics of the built-in properties, the view and zoom,
 * some compatibility options and the drawing grid.
 */
final class ElementNamesWriter
{
    private ElementNamesWriter()
    {
    }

    /**
     * Writes the DOP of the document and returns its size in bytes.
     */
    static int write(Document document, LittleEndianWriter writer, IWarningCallback warningCallback) throws Exception
    {
        byte[] dop = new byte[DOP_SIZE];
        DocumentSettings settings = document.getDisplaySettings();
        // With no first section, the page-setup bits (facing pages, mirror margins) stay clear
        // rather than failing.
        PageSetup pageSetup = document.getFirstSection() != null ? document.getFirstSection().getPageSetup() : null;
        FootnoteOptions footnotes = document.getFootnoteOptions();
        EndnoteOptions endnotes = document.getEndnoteOptions();
        BuiltInDocumentProperties properties = document.getBuiltInDocumentProperties();

        // fFacingPages, fpc (footnote position).
        int flags = 0;
        if (pageSetup != null && pageSetup.getOddAndEvenPagesHeaderFooter())
            flags |= 0x0001;
        // The position is masked to two bits and moved to bits 5 and 6: position 1 gives 0x20, and
        // with odd-and-even headers the word is 0x21.
        flags |= (footnotes.getPosition() & 3) << 5;
        putShort(dop, 0, flags);
        // rncFtn, nFtn.
        putShort(dop, 2, (footnotes.getRestartRule() & 3) | (footnotes.getStartNumber() & 0x3FFF) << 2);

        // Protection is read once and compared in two bytes; only the comments, form fields and
        // revisions types set a bit.
        int protection = document.getProtectionType();
        flags = 0;
        if (document.getHyphenationOptions().getHyphenateCaps())
            flags |= 0x08;
        if (document.getHyphenationOptions().getAutoHyphenation())
            flags |= 0x10;
        if (document.getTrackRevisions())
            flags |= 0x80;
        // dop[4] is left zero; of this pair only byte 5 carries the hyphenation and revision
        // flags.
        dop[5] = (byte) flags;

        flags = 0;
        if (protection == ProtectionType.ALLOW_ONLY_COMMENTS)
            flags |= 0x10;
        if (pageSetup != null && pageSetup.getMultiplePages() == MultiplePagesType.MIRROR_MARGINS)
            flags |= 0x20;
        if (document.getWriteProtection().getReadOnlyRecommended())
            flags |= 0x40;
        dop[6] = (byte) flags;

        flags = 0;
        if (protection == ProtectionType.ALLOW_ONLY_FORM_FIELDS)
            flags |= 0x02;
        if (protection == ProtectionType.ALLOW_ONLY_REVISIONS)
            flags |= 0x40;
        dop[7] = (byte) flags;
        // The warning is only reported; writing goes on with no protection bit set for this type.
        if (protection == ProtectionType.READ_ONLY)
            NodeUtils.warn(warningCallback, 10, "Read-only protection cannot be stored in the document properties of a Word 97 document, ignored.");

        // Computed once and stored twice: as the 16-bit copts60 at offset 8, and as the low word
        // of the 32-bit copts80 at offset 84, whose high word stays zero.
        int compatibility = compatibilityOptions(document.getCompatibilityOptions());
        putShort(dop, 8, compatibility);
        // The default tab stop is converted to twips and stored in 16 bits, so putShort keeps only
        // the low half of a larger value.
        putShort(dop, 10, com.drarorel.tika.asp.words.internal.NodeUtils.toTwips(document.getDefaultTabStop()));
        putShort(dop, 14, document.getHyphenationOptions().getHyphenationZone());
        putShort(dop, 16, document.getHyphenationOptions().getConsecutiveHyphenLimit());

        // Dates pass through packDate, so a missing date is stored as 0.
        putInt(dop, 20, packDate(properties.getCreatedTime()));
        putInt(dop, 24, packDate(properties.getLastSavedTime()));
        putInt(dop, 28, packDate(properties.getLastPrinted()));
        putShort(dop, 32, properties.getRevisionNumber());
        putInt(dop, 34, properties.getTotalEditingTime());
        putInt(dop, 38, properties.getWords());
        putInt(dop, 42, properties.getCharacters());
        putShort(dop, 46, properties.getPages());
        putInt(dop, 48, properties.getParagraphs());

        // rncEdn, nEdn.
        putShort(dop, 52, (endnotes.getRestartRule() & 3) | (endnotes.getStartNumber() & 0x3FFF) << 2);
        // epc (endnote position), nfcFtnRef, nfcEdnRef, fShadeFormData.
        flags = (endnotes.getPosition() & 3) | (footnotes.getNumberStyle() & 0xF) << 2
                | (endnotes.getNumberStyle() & 0xF) << 6;
        // Endnote position in bits 0-1, the footnote and endnote number styles in four bits each
        // at bits 2 and 6, shading at bit 12: position 3 with styles 0 and 1 gives 3 | 0 | 1 << 6
        // = 0x43.
        if (document.getShadeFormData())
            flags |= 0x1000;
        putShort(dop, 54, flags);
        putInt(dop, 56, properties.getLines());

        // wvkSaved, wScaleSaved, zkSaved, iGutterPos.
        ViewOptions view = document.getViewOptions();
        // Zoom is capped at 500, which fits nine bits at bit 3. The view kind takes bits 0-2 and
        // the zoom type bits 12-13. Page layout at 100% with zoom type 2 gives 1 | 100 << 3 | 2 <<
        // 12 = 0x2321.
        flags = viewKind(view.getViewType()) | (Math.min(view.getZoomPercent(), 500) & 0x1FF) << 3
                | (view.getZoomType() & 3) << 12;
        if (settings.gutterAtTop)
            flags |= 0x8000;
        putShort(dop, 82, flags);

        // copts80: the options of copts60 in its low word.
        putInt(dop, 84, compatibility);

        // dogrid: the grid origin, the grid pitch and its display (every line, from the margins).
        putShort(dop, 400, settings.pageWidthTwips);
        putShort(dop, 402, settings.pageHeightTwips);
        putShort(dop, 404, settings.gridSpacingX);
        putShort(dop, 406, settings.gridSpacingY);
        // Byte 408 always has bit 0 set and gets 0x80 only when guides are hidden; byte 409 is
        // fixed at 0x81 whatever the settings.
        dop[408] = (byte) (1 | (settings.showGuides ? 0 : 0x80));
        dop[409] = (byte) (1 | 0x80);

        // fIncludeHeader, fIncludeFooter.
        flags = 0;
        if (settings.visibleHeaders)
            flags |= 0x1000;
        if (settings.visibleFooters)
            flags |= 0x2000;
        putShort(dop, 410, flags);

        putInt(dop, 426, properties.getCharactersWithSpaces());
        // The number styles are stored here again as whole 16-bit values, besides the four-bit
        // copies packed at offset 54.
        putShort(dop, 492, footnotes.getNumberStyle());
        putShort(dop, 494, endnotes.getNumberStyle());

        // The whole array is written, including fields never set, so the table stream always grows
        // by exactly DOP_SIZE bytes, the value returned.
        writer.writeBytes(dop);
        return dop.length;
    }

    /**
     * The compatibility options of copts60 that the document keeps: no column balance, leave
     * backslash alone, expand shift-return and don't balance single and double byte width.
     */
    private static int compatibilityOptions(CompatibilityOptions options)
    {
        // NoColumnBalance sets its bit when on; the other three set theirs when off. With all four
        // getters false the result is 0x1000 | 0x2000 | 0x8000 = 0xB000.
        int copts = 0;
        if (options.getNoColumnBalance())
            copts |= 0x0020;
        if (!options.getDoNotLeaveBackslashAlone())
            copts |= 0x1000;
        if (!options.getDoNotExpandShiftReturn())
            copts |= 0x2000;
        if (!options.getBalanceSingleByteDoubleByteWidth())
            copts |= 0x8000;
        return copts;
    }

    /**
     * wvkSaved: 1 page layout, 2 outline, 4 normal, 5 web; 0 for the other views.
     */
    private static int viewKind(int viewType)
    {
        // An unlisted view type stores 0 rather than failing.
        switch (viewType)
        {
            case ViewType.PAGE_LAYOUT:
                return 1;
            case ViewType.OUTLINE:
                return 2;
            case ViewType.NORMAL:
                return 4;
            case ViewType.WEB:
                return 5;
            default:
                return 0;
        }
    }

    /** A DTTM; 0 for no date. */
    private static int packDate(Date date)
    {
        // The Date becomes a DateValue before RtfUtils.packDate packs it; the null test keeps null
        // from being passed on.
        return date == null ? 0 : RtfUtils.packDate(DateValue.fromDate(date));
    }

    private static void putShort(byte[] bytes, int offset, int value)
    {
        // Little-endian: 0x1234 stores 0x34 then 0x12, and the byte casts drop any bits above 16.
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
    }

    private static void putInt(byte[] bytes, int offset, int value)
    {
        // The same order over four bytes: 0x01020304 stores 04 03 02 01.
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
        bytes[offset + 2] = (byte) (value >> 16);
        bytes[offset + 3] = (byte) (value >> 24);
    }

    /** The size of a Word 97 DOP. */
    private static final int DOP_SIZE = 500;
}
