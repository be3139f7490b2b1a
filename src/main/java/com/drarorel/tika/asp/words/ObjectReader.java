/*
 * Decodes table SPRMs of a binary document into property collections. SprmReader, or another
 * reader through handleRecord, hands each SPRM to onCell, which reads the operand from mInput and
 * stores the values by key. After setRowProperties the target is a row's PropertyCollection, and
 * cell SPRMs edit the cell list under key 5100. After readProperties the target is a TableStyle:
 * row-level keys go to its row properties and range-based cell SPRMs all land on its single
 * cell-properties set. finish, or the end of readProperties, then calls mergeRevision on the
 * result.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * Handles the table SPRMs (category 5) of a binary document: the TAP of a table row, read with the
 * paragraph properties of the row end mark, and the TAPX of a table style. Values go under the
 * PropertyCollection keys the other readers use (see PropertyCollection): 4005 style, 4010
 * alignment, 4020/4300/4310/4320 default cell padding, 4040 header row, 4050-4100 borders, 4120
 * height, 4150-4200 position, 4210-4280 distance from text, 4230 preferred width, 4240 autofit,
 * 4290 cell spacing, 4340 indent, 4350 overlap, 4360 can't split, 4380 right-to-left, 4520 hidden,
 * 5108/5109 preferred width and indent in twips. The cells of a row are built from sprmTDefTable
 * into a CellPropertiesCollection under 5100 (CellProperties keys 3000 and up); the cell SPRMs that follow
 * change the cells of their range. TableStyleWriter and SprmWriterAdapter write these SPRMs.
 */
final class ObjectReader extends AttributeReader implements CellCallback
{
    ObjectReader(LoadContext context) throws Exception
    {
        super(context);
        // This object is passed to the SprmReader, and its onCell receives each SPRM parsed from a
        // grpprl.
        mReader = new SprmReader(this, null, context.flags);
    }

    /**
     * Sets the row properties the SPRMs passed to handleRecord go to; a row of a paragraph mark
     * has no table style.
     */
    final void setRowProperties(PropertyCollection rowProperties)
    {
        mRow = rowProperties;
        mAttributes = rowProperties;
        // Clearing the style puts setValue, setCellValue and getCells back in row mode, where cell
        // SPRMs edit the row's own cell list.
        mTableStyles = null;
    }

    /**
     * Handles one SPRM read by another reader.
     */
    final boolean handleRecord(int sprm, int category, int operandSize, BinaryReader data) throws Exception
    {
        return onCell(sprm, category, operandSize, data);
    }

    /**
     * Completes the row once all its SPRMs are read: properties a format revision repeats
     * unchanged are dropped from it, as the paragraph reader does.
     */
    final void finish()
    {
        // Does nothing until setRowProperties or readProperties has set a row.
        if (mRow != null)
            mergeRevision(mRow);
    }

    /**
     * Reads the TAPX of a table style: table-level SPRMs go to its table properties, row-level
     * ones to its row properties and cell ones to its cell properties.
     */
    final void readProperties(byte[] grpprl, TableStyle tableStyle) throws Exception
    {
        // When the context uses load options, the TAPX is skipped and the style keeps its
        // properties unchanged.
        if (getContext().usesLoadOptions())
            return;

        mRow = tableStyle.getTableProperties();
        mAttributes = mRow;
        mTableStyles = tableStyle;
        try
        {
            mReader.read(grpprl);
        }
        finally
        {
            // The finally block leaves style mode even when reading throws, but mRow and
            // mAttributes still point at the style's table properties until setRowProperties is
            // called again.
            mTableStyles = null;
        }
        mergeRevision(tableStyle.getTableProperties());
    }

    /**
     * Returns false only for an unknown table SPRM; SPRMs of other categories are left to their
     * own readers and accepted as they are.
     */
    @Override
    public final boolean onCell(int sprm, int category, int operandSize, BinaryReader reader) throws Exception
    {
        // Nothing of a non-table operand is read here.
        if (category != 5)
            return true;

        // Every case and helper below reads its operand through mInput, so mInput is set before
        // the switch.
        mInput = reader;
        switch (sprm)
        {
            case 21504: // sprmTJc90
            case 21642: // sprmTJc
                setValue(4010, mInput.readUInt16() & 0xffff);
                break;
            case 22074: // sprmTIstd
                setValue(4005, mInput.readUInt16() & 0xffff);
                break;
            case 38401: // sprmTDxaLeft
                setValue(4340, (int) mInput.readInt16());
                break;
            case 38402: // sprmTDxaGapHalf: half the space between cells, the left and right padding
            {
                int gapHalf = mInput.readInt16();
                // The half-gap becomes both the left (4020) and the right (4320) default padding;
                // a value of 108 gives 108 on each side.
                setValue(4020, gapHalf);
                setValue(4320, gapHalf);
                break;
            }
            case 13315: // sprmTFCantSplit
            case 13414: // sprmTFCantSplit90
                setValue(4360, (mInput.readByte() & 0xff) != 0);
                break;
            case 13316: // sprmTTableHeader
                setValue(4040, (mInput.readByte() & 0xff) != 0);
                break;
            case 37895: // sprmTDyaRowHeight: positive a minimum, negative an exact height, 0 auto
                setValue(4120, RtfUtils.makeIndent(mInput.readInt16()));
                break;
            case 22027: // sprmTFBiDi
                setValue(4380, (mInput.readUInt16() & 0xffff) != 0);
                break;
            case 13845: // sprmTFAutofit
                setValue(4240, (mInput.readByte() & 0xff) != 0);
                break;
            case 13413: // sprmTFNoAllowOverlap: kept as whether overlapping is allowed
                // The flag is inverted: an operand of 0 stores true and any other value stores
                // false.
                setValue(4350, (mInput.readByte() & 0xff) == 0);
                break;
            case 29706: // sprmTTlp: the table autoformat, of which the look flags are kept
                // The autoformat code is read only to move past it to the look flags.
                mInput.readInt16();
                setValue(4140, mInput.readUInt16() & 0xffff);
                break;
            case 62996: // sprmTTableWidth
            {
                PreferredWidth width = readPreferredWidth();
                setValue(4230, width);
                // Only a POINTS width also fills 5108 with its raw value; a percent or auto width
                // leaves 5108 as it was.
                if (width.getType() == PreferredWidthType.POINTS)
                    setValue(5108, width.getRawValue());
                break;
            }
            case 63000: // sprmTWidthBefore
                setValue(4250, readPreferredWidth().getRawValue());
                break;
            case 63001: // sprmTWidthAfter
                setValue(4260, readPreferredWidth().getRawValue());
                break;
            case 63073: // sprmTWidthIndent
                setValue(5109, readPreferredWidth().getRawValue());
                break;

            case 54789: // sprmTTableBorders80
                // The two border SPRMs differ only in the second argument passed to readBorder, 2
                // for the 80 SPRM and 1 for the other.
                for (int key : TABLE_BORDER_KEYS)
                    readBorder(key, 2);
                break;
            case 54803: // sprmTTableBorders
                for (int key : TABLE_BORDER_KEYS)
                    readBorder(key, 1);
                break;

            case 37902: // sprmTDxaAbs
                setValue(4170, (int) mInput.readInt16());
                break;
            case 37903: // sprmTDyaAbs
                setValue(4190, (int) mInput.readInt16());
                break;
            case 13837: // sprmTPc: the vertical anchor in bits 4-5, the horizontal one in bits 6-7
            {
                int pc = mInput.readByte() & 0xff;
                // Bits 0 to 3 are ignored; for example pc 0x60 gives a vertical anchor of 2 and a
                // horizontal anchor of 1.
                setValue(4160, (pc >> 4) & 3);
                setValue(4150, (pc >> 6) & 3);
                break;
            }
            case 37904: // sprmTDxaFromText
                setValue(4210, (int) mInput.readInt16());
                break;
            case 37905: // sprmTDyaFromText
                setValue(4220, (int) mInput.readInt16());
                break;
            case 37918: // sprmTDxaFromTextRight
                setValue(4270, (int) mInput.readInt16());
                break;
            case 37919: // sprmTDyaFromTextBottom
                setValue(4280, (int) mInput.readInt16());
                break;

            case 54835: // sprmTCellSpacingDefault
                readSpacing();
                break;
            case 54836: // sprmTCellPaddingDefault
                readPadding(true);
                break;
            case 54834: // sprmTCellPadding
                readPadding(false);
                break;

            case 54792: // sprmTDefTable
                readCellDefinitions(operandSize);
                break;
            case 54793: // sprmTDefTableShd80
            case 54802: // sprmTDefTableShd
            case 54806: // sprmTDefTableShd2nd
            case 54796: // sprmTDefTableShd3rd
                readCellShading(sprm, operandSize);
                break;
            case 54816: // sprmTSetBrc80
                readCellBorders(false);
                break;
            case 54831: // sprmTSetBrc
                readCellBorders(true);
                break;
            case 30241: // sprmTInsert
                insertCells();
                break;
            case 22050: // sprmTDelete
                deleteCells();
                break;
            case 30243: // sprmTDxaCol
            {
                int first = mInput.readByte() & 0xff;
                int lim = mInput.readByte() & 0xff;
                int width = mInput.readInt16();
                // The loop stops at lim or at the last existing cell, so a range reaching past the
                // cell list changes only the cells that exist.
                for (int i = first; i < lim && i < cellCount(); i++)
                    getCells().getCellAt(i).setWidth(width);
                break;
            }
            case 22052: // sprmTMerge
            {
                int first = mInput.readByte() & 0xff;
                int lim = mInput.readByte() & 0xff;
                // The first cell of the range gets 1, the start of the merge, and the rest get 2;
                // for first 1 and lim 4, cells 1, 2 and 3 get 1, 2 and 2.
                for (int i = first; i < lim && i < cellCount(); i++)
                    getCells().getCellAt(i).setHorizontalMerge(i == first ? 1 : 2);
                break;
            }
            case 22053: // sprmTSplit
            {
                int first = mInput.readByte() & 0xff;
                int lim = mInput.readByte() & 0xff;
                for (int i = first; i < lim && i < cellCount(); i++)
                    getCells().getCellAt(i).setHorizontalMerge(0);
                break;
            }
            case 30249: // sprmTTextFlow
            {
                int first = mInput.readByte() & 0xff;
                int lim = mInput.readByte() & 0xff;
                int flow = mInput.readUInt16() & 0xffff;
                // Only the low three bits of the flow word are kept as the text direction.
                setCellValue(first, lim, 3050, flow & 7);
                break;
            }
            case 54827: // sprmTVertMerge: 3 starts a merge, 1 continues it, 0 none
            {
                int index = mInput.readByte() & 0xff;
                int merge = mInput.readByte() & 0xff;
                // The operand value is renumbered for the model: 3 becomes 1, 1 becomes 2 and
                // anything else 0. An index past the last cell is ignored.
                if (index < cellCount())
                    getCells().getCellAt(index).setVerticalMerge(merge == 3 ? 1 : merge == 1 ? 2 : 0);
                break;
            }
            case 54828: // sprmTVertAlign
            {
                int first = mInput.readByte() & 0xff;
                int lim = mInput.readByte() & 0xff;
                setCellValue(first, lim, 3060, mInput.readByte() & 0xff);
                break;
            }
            case 54837: // sprmTCellWidth
            {
                int first = mInput.readByte() & 0xff;
                int lim = mInput.readByte() & 0xff;
                setCellValue(first, lim, 3020, readPreferredWidth());
                break;
            }
            case 63030: // sprmTFitText
            {
                int first = mInput.readByte() & 0xff;
                int lim = mInput.readByte() & 0xff;
                setCellValue(first, lim, 3190, (mInput.readByte() & 0xff) != 0);
                break;
            }
            case 54841: // sprmTFCellNoWrap: kept as whether the text wraps
            {
                int first = mInput.readByte() & 0xff;
                int lim = mInput.readByte() & 0xff;
                setCellValue(first, lim, 3180, (mInput.readByte() & 0xff) == 0);
                break;
            }
            case 54850: // sprmTCellHideMark
            {
                int first = mInput.readByte() & 0xff;
                int lim = mInput.readByte() & 0xff;
                setCellValue(first, lim, 3220, (mInput.readByte() & 0xff) != 0);
                break;
            }

            // Revision save ids, the border colours the cells repeat in their borders and the
            // Word 95 cell definitions have no row key; their operands are skipped.
            case 29817: // sprmTRsid
            case 54810: // sprmTBrcTopCv
            case 54811: // sprmTBrcLeftCv
            case 54812: // sprmTBrcBottomCv
            case 54813: // sprmTBrcRightCv
            case 54790: // sprmTDefTable10
                break;

            default:
                // The operand of an unknown table SPRM is left unread, and the caller decides what
                // to do with it.
                return false;
        }
        return true;
    }

    /**
     * Stores a table or row value; in a table style the row-level keys go to its row properties.
     */
    private void setValue(int key, Object value)
    {
        // In a style, for example, sprmTTableHeader goes to the row properties while sprmTJc goes
        // to the table properties.
        if (mTableStyles != null && isRowKey(key))
            mTableStyles.getRowProperties().set(key, value);
        else
            mAttributes.set(key, value);
    }

    private static boolean isRowKey(int key)
    {
        switch (key)
        {
            case 4040:
            case 4120:
            case 4360:
            case 4520:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gives the same value to the cells from first up to lim (exclusive); a table style has one
     * set of cell properties, which takes it.
     */
    private void setCellValue(int first, int lim, int key, Object value)
    {
        // In a style the range is ignored, so every range-based cell SPRM lands on the one shared
        // set.
        if (mTableStyles != null)
        {
            mTableStyles.getCellProperties().set(key, value);
            return;
        }
        // Indices at or past the cell count are skipped, and first >= lim sets nothing.
        for (int i = first; i < lim && i < cellCount(); i++)
            getCells().getCellAt(i).set(key, value);
    }

    /**
     * FtsWWidth: the unit (0 none, 1 auto, 2 fiftieths of a percent, 3 twips) and the width.
     */
    private PreferredWidth readPreferredWidth() throws Exception
    {
        int type = mInput.readByte() & 0xff;
        int value = mInput.readInt16();
        return PreferredWidth.create(type, value);
    }

    /**
     * CSSA of the cell spacing: the range, the sides, the unit and the width; twips are doubled
     * into the spacing between two cells.
     */
    private void readSpacing() throws Exception
    {
        // The range and side bytes are read only to reach the unit and width.
        mInput.readByte();
        mInput.readByte();
        mInput.readByte();
        int type = mInput.readByte() & 0xff;
        int value = mInput.readUInt16() & 0xffff;
        // Only a twips width (type 3) is stored; for example type 3 with value 20 stores a
        // PreferredWidth of 20 under 4290. Other units are read and discarded.
        if (type == 3)
            setValue(4290, PreferredWidth.create(type, value));
    }

    /**
     * CSSA of the cell padding: the range of cells, the sides (1 top, 2 left, 4 bottom, 8 right),
     * the unit and the width in twips. The default padding goes to the row, the other to the cells.
     */
    private void readPadding(boolean rowDefault) throws Exception
    {
        int first = mInput.readByte() & 0xff;
        int lim = mInput.readByte() & 0xff;
        int sides = mInput.readByte() & 0xff;
        int type = mInput.readByte() & 0xff;
        int value = mInput.readUInt16() & 0xffff;
        // Units other than none (0) and twips (3) skip the whole SPRM. A unit of none sets the
        // padding to 0 rather than using the stored width.
        if (type != 3 && type != 0)
            return;
        if (type == 0)
            value = 0;
        // side takes 1, 2, 4 and 8, and each of those bits set in sides writes one key; sides 0x0F
        // gives all four paddings the value, while 0x02 sets only the left one.
        for (int side = 1; side <= 8; side <<= 1)
        {
            if ((sides & side) == 0)
                continue;
            if (rowDefault)
                setValue(rowPaddingKey(side), value);
            else
                setCellValue(first, lim, cellPaddingKey(side), value);
        }
    }

    private static int rowPaddingKey(int side)
    {
        switch (side)
        {
            case 1:
                return 4300;
            case 2:
                return 4020;
            case 4:
                return 4310;
            default:
                // Callers pass only 1, 2, 4 or 8, so this default branch is the right side (8).
                return 4320;
        }
    }

    private static int cellPaddingKey(int side)
    {
        switch (side)
        {
            case 1:
                return 3070;
            case 2:
                return 3090;
            case 4:
                return 3080;
            default:
                return 3100;
        }
    }

    /**
     * TDefTableOperand: the cell count, the cell boundaries (one more than the cells) and a TC80
     * for each cell, as far as the operand goes. The first boundary is the row's indent.
     */
    private void readCellDefinitions(int operandSize) throws Exception
    {
        // Operand layout: one count byte, count+1 signed 16-bit boundaries, then 20-byte TC80s as
        // long as they fit in operandSize. read tracks the bytes used so far, 1 plus 2 per
        // boundary.
        int count = mInput.readByte() & 0xff;
        int[] bounds = new int[count + 1];
        for (int i = 0; i <= count; i++)
            bounds[i] = mInput.readInt16();
        int read = 1 + 2 * (count + 1);

        CellPropertiesCollection cells = new CellPropertiesCollection();
        for (int i = 0; i < count; i++)
        {
            CellProperties cell = new CellProperties();
            // Each width is the difference between neighbouring boundaries; boundaries 0, 1440 and
            // 2880 give two cells of width 1440.
            cell.setWidth(bounds[i + 1] - bounds[i]);
            // A TC80 is read only when all 20 of its bytes lie within the operand; later cells get
            // their width and nothing else.
            if (read + 20 <= operandSize)
            {
                readCellDescriptor(cell);
                read += 20;
            }
            cells.add(cell);
        }

        // In a style the built cells are dropped, since the style keeps one cell-properties set.
        // In a row, the first boundary overwrites any 4340 indent set earlier, and the new list
        // replaces the previous one.
        if (mTableStyles == null)
        {
            mRow.set(4340, bounds[0]);
            mRow.set(5100, cells);
        }
    }

    /**
     * TC80: the TCGRF flags, the preferred width and the four Brc80 borders (top, left, bottom,
     * right), laid out as SprmWriterAdapter writes them.
     */
    private void readCellDescriptor(CellProperties cell) throws Exception
    {
        // TCGRF bits: 0 and 1 horizontal merge, 2 to 4 text flow, 5 and 6 vertical merge and its
        // start, 7 and 8 vertical alignment, 9 to 11 the width unit, 12 fit text, 13 no wrap.
        int flags = mInput.readUInt16() & 0xffff;
        int width = mInput.readInt16();

        // Bit 0 wins when both horizontal merge bits are set.
        if ((flags & 1) != 0)
            cell.setHorizontalMerge(1);
        else if ((flags & 2) != 0)
            cell.setHorizontalMerge(2);
        int orientation = (flags >> 2) & 7;
        if (orientation != 0)
            cell.set(3050, orientation);
        // Bit 5 marks a vertical merge, and bit 6 tells whether this cell starts it (1) or
        // continues it (2); flags 0x60 make the cell start a merge.
        if ((flags & 32) != 0)
            cell.setVerticalMerge((flags & 64) != 0 ? 1 : 2);
        int alignment = (flags >> 7) & 3;
        if (alignment != 0)
            cell.setVerticalAlignment(alignment);
        // The preferred width is always set, even when its unit is 0.
        cell.setPreferredWidth(PreferredWidth.create((flags >> 9) & 7, width));
        if ((flags & 4096) != 0)
            cell.set(3190, Boolean.TRUE);
        if ((flags & 8192) != 0)
            cell.set(3180, Boolean.FALSE);

        for (int key : CELL_BORDER_KEYS)
        {
            int brc = mInput.readInt32();
            // 0 leaves the border unset; all bits set is a border removed on purpose.
            if (brc == 0)
                continue;
            cell.set(key, brc == -1 ? new Border() : toBorder(brc));
        }
    }

    /**
     * A Brc80 held in one int: width, line style, palette colour and the distance, shadow and
     * frame byte.
     */
    private static Border toBorder(int brc)
    {
        Border border = new Border();
        // A line style byte of 0xff returns a blank Border and ignores the other bytes.
        int lineStyle = (brc >> 8) & 0xff;
        if (lineStyle == 0xff)
            return border;
        border.setLineStyleRaw(lineStyle);
        // Width is applied only when there is a line; style 0 keeps the default width.
        if (lineStyle != 0)
            border.setRawLineWidth(brc & 0xff);
        border.setColorValue(ColorPalette.fromPaletteIndex((brc >> 16) & 0xff));
        // The unsigned shift keeps the top byte in 0 to 255. Bits 0 to 4 give the distance, bit 5
        // the shadow and bit 6 the frame. For example, brc 0x25060408 gives width 8, style 4,
        // palette index 6, distance 5, a shadow and no frame.
        int flags = (brc >>> 24) & 0xff;
        border.setRawDistance(flags & 31);
        border.setShadow((flags & 0x20) != 0);
        border.setFrame((flags & 0x40) != 0);
        return border;
    }

    /**
     * The shading of the cells: one SHD80 (2 bytes) for each cell from the first, or one Shd
     * (10 bytes) for each cell of a group of 22.
     */
    private void readCellShading(int sprm, int operandSize) throws Exception
    {
        // Every variant except sprmTDefTableShd80 reads the extended Shd. start is 22 times the
        // value CellIndex.toRevisionKind gives for the sprm, while the 80 variant always starts at
        // cell 0.
        boolean extended = sprm != 54793;
        int start = extended ? CellIndex.toRevisionKind(sprm) * 22 : 0;
        int size = SfntReader.shadingSize(extended);
        // Integer division leaves a trailing partial record unread.
        int count = operandSize / size;
        for (int i = 0; i < count; i++)
        {
            int index = start + i;
            Shading shading = extended
                    ? SfntReader.readShadingExtended(mInput, null)
                    : SfntReader.readShading(mInput, null);
            if (mTableStyles != null)
            {
                // A style keeps only the first shading of the operand, but every record is still
                // read so the input moves past the whole operand. In a row, records for cells past
                // the cell count are read and dropped.
                if (i == 0)
                    mTableStyles.getCellProperties().set(3170, shading);
            }
            else if (index < cellCount())
                getCells().getCellAt(index).set(3170, shading);
        }
    }

    /**
     * TableBrcOperand / TableBrc80Operand: the range of cells, the sides (1 top, 2 left, 4 bottom,
     * 8 right, 16 diagonal up, 32 diagonal down) and the border.
     */
    private void readCellBorders(boolean extended) throws Exception
    {
        int first = mInput.readByte() & 0xff;
        int lim = mInput.readByte() & 0xff;
        int sides = mInput.readByte() & 0xff;
        Border border = extended ? NodeUtils.readBorderV1(mInput, null) : NodeUtils.readBorderV2(mInput, null);
        for (int side = 1; side <= 32; side <<= 1)
        {
            // Each side gets its own clone of the border, though setCellValue gives that one clone
            // to every cell of the range.
            if ((sides & side) != 0)
                setCellValue(first, lim, cellBorderKey(side), border.cloneDetached());
        }
    }

    private static int cellBorderKey(int side)
    {
        switch (side)
        {
            case 1:
                return 3110;
            case 2:
                return 3120;
            case 4:
                return 3130;
            case 8:
                return 3140;
            case 16:
                return 3150;
            default:
                return 3160;
        }
    }

    /**
     * TableInsertOperand: ctc cells of the given width inserted before the cell at itcInsert.
     */
    private void insertCells() throws Exception
    {
        int at = mInput.readByte() & 0xff;
        int count = mInput.readByte() & 0xff;
        int width = mInput.readInt16();
        // The operand is read in full before a table style returns, so the input stays in step.
        if (mTableStyles != null)
            return;
        CellPropertiesCollection cells = getCells();
        // A row with no cell list yet gets an empty one under 5100 before the inserts.
        if (cells == null)
        {
            cells = new CellPropertiesCollection();
            mRow.set(5100, cells);
        }
        for (int i = 0; i < count; i++)
        {
            CellProperties cell = new CellProperties();
            cell.setWidth(width);
            // An insert position past the end appends instead. With 3 cells, at 2 and count 2 put
            // the new cells at indices 2 and 3 and move the old third cell to 4.
            if (at + i <= cells.getCount())
                cells.insert(at + i, cell);
            else
                cells.add(cell);
        }
    }

    /**
     * ItcFirstLim: the cells from the first up to lim (exclusive) are removed.
     */
    private void deleteCells() throws Exception
    {
        int first = mInput.readByte() & 0xff;
        int lim = mInput.readByte() & 0xff;
        CellPropertiesCollection cells = getCells();
        // No cell list or an empty range leaves the row untouched; in a style getCells is null, so
        // nothing is deleted.
        if (cells == null || first >= lim)
            return;
        CellPropertiesCollection kept = new CellPropertiesCollection();
        for (int i = 0; i < cells.getCount(); i++)
        {
            if (i < first || i >= lim)
                kept.add(cells.getCellAt(i));
        }
        // A new collection replaces the old one under 5100; a lim past the end drops every cell
        // from first on.
        mRow.set(5100, kept);
    }

    private CellPropertiesCollection getCells()
    {
        // Null in style mode or before any row is set, which makes cellCount 0 and turns every
        // cell loop into a no-op.
        return mTableStyles == null && mRow != null ? mRow.getCellList() : null;
    }

    private int cellCount()
    {
        CellPropertiesCollection cells = getCells();
        return cells == null ? 0 : cells.getCount();
    }

    /** The table borders in the order of the operand: top, left, bottom, right, inside horizontal and vertical. */
    private static final int[] TABLE_BORDER_KEYS = {4050, 4060, 4070, 4080, 4090, 4100};

    /** The cell borders in the order of a TC80: top, left, bottom, right. */
    private static final int[] CELL_BORDER_KEYS = {3110, 3120, 3130, 3140};

    private SprmReader mReader;
    /**
     * The row whose properties and cell list the SPRMs fill; in style mode it is the style's table
     * properties.
     */
    private PropertyCollection mRow;
}
