/*
 * Encodes a SectionFormat as the SPRM list of a SEPX. write wraps the bytes that writeAttributes
 * produces in a LengthPrefixedBytes. writeProperties, which overrides the base method, emits one
 * SPRM per section key through the shared helpers. The private helpers cover keys whose stored
 * value must be changed before writing: counts stored one higher, orientation, the packed border
 * options and the per-column entries. Section properties use no deferred positions, so
 * flushPosition only ever throws. In the binary format the top three bits of a SPRM code give its
 * operand size, so each code must match the width of the write call used for it.
 */
package com.drarorel.tika.asp.words;

/**
 * Writes section formatting as section SPRMs (the grpprl of a SEPX) for the binary document
 * format, the inverse of PropertyReader.onSectionSprm. Only the section's own values are written,
 * under the keys SectionFormat documents: 2010-2060 page numbering, break, title page and line
 * between columns, 2070-2090 paper, 2100-2180 and 2400 line numbering, 2130-2160 and 2220-2240
 * page borders, 2170/2420/2430 document grid, 2210 orientation, 2260-2330 page size, margins and
 * header and footer distances, 2340 vertical alignment, 2350-2390 columns and protection, 2410
 * and 2450 right-to-left, 2440 text flow.
 */
final class DocumentPropertyWriter extends SprmWriter
{
    DocumentPropertyWriter(DocWriterState context) throws Exception
    {
        super(context);
    }

    /**
     * The section's SPRMs as the length-prefixed bytes of its SEPX.
     */
    final LengthPrefixedBytes write(SectionFormat properties) throws Exception
    {
        return new LengthPrefixedBytes(writeAttributes(properties));
    }

    @Override
    protected final void writeProperties() throws Exception
    {
        // Section properties register no virtual keys, so no position is flushed.
        initPositions(NO_POSITIONS);

        writeIntProperty(0x3000, 2190); // sprmSCnsPgn
        writeIntProperty(0x3001, 2020); // sprmSiHeadingPgn
        writeBoolean(0x3005, 2360); // sprmSFEvenlySpaced
        writeBoolean(0x3006, 2390); // sprmSFProtected
        writeShortProperty(0x5007, 2070); // sprmSDmBinFirst
        writeShortProperty(0x5008, 2080); // sprmSDmBinOther
        writeIntProperty(0x3009, 2030); // sprmSBkc
        writeBoolean(0x300A, 2040); // sprmSFTitlePage
        writeColumnCount();
        writeShortProperty(0x900C, 2370); // sprmSDxaColumns
        writeIntProperty(0x300E, 2010); // sprmSNfcPgn
        writeBoolean(0x3011, 2050); // sprmSFPgnRestart
        // sprmSFEndnote is set when the endnotes are not kept with the section.
        writeNegatedBoolean(0x3012, 2100);
        writeIntProperty(0x3013, 2110); // sprmSLnc
        writeShortProperty(0x5015, 2120); // sprmSNLnnMod
        writeShortProperty(0x9016, 2400); // sprmSDxaLnn
        writeShortProperty(0xB017, 2320); // sprmSDyaHdrTop
        writeShortProperty(0xB018, 2330); // sprmSDyaHdrBottom
        writeBoolean(0x3019, 2060); // sprmSLBetween
        writeIntProperty(0x301A, 2340); // sprmSVjc
        writeLineNumberStart();
        writeShortProperty(0x501C, 2200); // sprmSPgnStart97
        writeOrientation();
        writeShortProperty(0xB01F, 2260); // sprmSXaPage
        writeShortProperty(0xB020, 2270); // sprmSYaPage
        writeShortProperty(0xB021, 2280); // sprmSDxaLeft
        writeShortProperty(0xB022, 2290); // sprmSDxaRight
        writeShortProperty(0x9023, 2300); // sprmSDyaTop
        writeShortProperty(0x9024, 2310); // sprmSDyaBottom
        writeShortProperty(0xB025, 2312); // sprmSDzaGutter
        writeShortProperty(0x5026, 2090); // sprmSDmPaperReq
        writeBorders();
        writePageBorderOptions();
        writeLongProperty(0x7030, 2420); // sprmSDxtCharSpace
        writeShortProperty(0x9031, 2170); // sprmSDyaLinePitch
        writeShortProperty(0x5032, 2430); // sprmSClm
        writeShortProperty(0x5033, 2440); // sprmSTextFlow
        writeBoolean(0x3228, 2450); // sprmSFBiDi
        writeBoolean(0x322A, 2410); // sprmSFRTLGutter
        writeColumns();
    }

    @Override
    protected final void flushPosition(int position) throws Exception
    {
        throw new IllegalArgumentException("No section property is written at position " + position + ".");
    }

    /** sprmSCcolumns: the number of columns less one. */
    private void writeColumnCount() throws Exception
    {
        // Example: a section with three columns stores 3 under key 2350, and 2 is written. A
        // section without its own count writes nothing.
        Object count = mAttributes.getOwn(2350);
        if (count != null)
            mOutput.writeShortShort(0x500B, NodeUtils.toInt(count) - 1);
    }

    /** sprmSLnnMin: the first line number less one (the key keeps it one higher). */
    private void writeLineNumberStart() throws Exception
    {
        // Example: a stored 1 is written as 0.
        Object start = mAttributes.getOwn(2180);
        if (start != null)
            mOutput.writeShortShort(0x501B, NodeUtils.toInt(start) - 1);
    }

    /** sprmSBOrientation: 1 portrait, 2 landscape. */
    private void writeOrientation() throws Exception
    {
        Object orientation = mAttributes.getOwn(2210);
        // Every value other than LANDSCAPE, including any unknown value, is written as portrait.
        if (orientation != null)
            mOutput.writeShortByte(0x301D, NodeUtils.toInt(orientation) == Orientation.LANDSCAPE ? 2 : 1);
    }

    /** The page borders, each in the Word 97 form and then in the full form newer readers prefer. */
    private void writeBorders() throws Exception
    {
        for (int i = 0; i < BORDER_KEYS.length; i++)
        {
            // The Word 97 form has a fixed four-byte operand, while the full form has a
            // variable-length operand, hence the write with a size. BORDER_KEYS, BORDER_SPRMS_80
            // and BORDER_SPRMS are matched by index, so all three arrays must keep the same order
            // and length.
            writeBorderProperty(BORDER_SPRMS_80[i], BORDER_KEYS[i]);
            writeBorderPropertyWithSize(BORDER_SPRMS[i], BORDER_KEYS[i]);
        }
    }

    /**
     * sprmSPgbProp: the pages the borders apply to (2220) in bits 0-2, the depth in bits 3-4 (1
     * when the borders are not in front of the text, 2230) and what they are measured from (2240)
     * in bits 5-7, written when any of the three is the section's own.
     */
    private void writePageBorderOptions() throws Exception
    {
        // If any one of the three keys is the section's own, the whole word is written, and the
        // other two values come from their defaults.
        if (!(mAttributes.containsKey(2220) || mAttributes.containsKey(2230) || mAttributes.containsKey(2240)))
            return;
        int applyTo = NodeUtils.toInt(mAttributes.getValueOrDefault(2220));
        boolean inFront = (Boolean) mAttributes.getValueOrDefault(2230);
        int offsetFrom = NodeUtils.toInt(mAttributes.getValueOrDefault(2240));
        // Example: applyTo 1, not in front (depth 1) and offsetFrom 1 give 1 | 8 | 32 = 41. Each
        // field is masked, so a larger value cannot spill into its neighbour.
        int value = (applyTo & 7) | ((inFront ? 0 : 1) << 3) | ((offsetFrom & 7) << 5);
        mOutput.writeShortShort(0x522F, value);
    }

    /**
     * sprmSDxaColWidth and sprmSDxaColSpacing for each column of the section's own column list:
     * the column index, then the width or the space after it.
     */
    private void writeColumns() throws Exception
    {
        // Only the section's own column list is written. When it has none, nothing is written.
        ColumnCollection columns = (ColumnCollection) mAttributes.getOwn(2380);
        if (columns == null)
            return;
        for (int i = 0; i < columns.getCount(); i++)
        {
            TextColumn column = columns.get(i);
            // Each column gets two SPRMs. For two columns the order is width 0, space 0, width 1,
            // space 1.
            writeColumnValue(0xF203, i, column.getWidthTwips());
            writeColumnValue(0xF204, i, column.getSpaceAfterTwips());
        }
    }

    /**
     * Each entry is a two-byte code, then a one-byte column index and a two-byte twip value, which
     * together make the three-byte operand that an 0xF code prefix calls for. The casts keep only
     * the low 8 bits of the index and the low 16 bits of the value.
     */
    private void writeColumnValue(int sprmId, int index, int value) throws Exception
    {
        mOutput.writeShort((short) sprmId);
        mOutput.writeByte((byte) index);
        mOutput.writeShort((short) value);
    }

    private static final int[] NO_POSITIONS = new int[0];
    private static final int[] BORDER_KEYS = { 2130, 2140, 2150, 2160 };
    private static final int[] BORDER_SPRMS_80 = { 0x702B, 0x702C, 0x702D, 0x702E };
    private static final int[] BORDER_SPRMS = { 0xD234, 0xD235, 0xD236, 0xD237 };
}
