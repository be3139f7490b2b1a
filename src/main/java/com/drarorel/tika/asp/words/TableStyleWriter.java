/*
 * Builds table sprm byte sequences in a fresh ByteBuffer2 on each call, through a
 * ShortFieldWriter. writeRow writes the row-level sprms first and then hands the same writer to a
 * SprmWriterAdapter for the cell sprms. It appends the bytes to the row-end paragraph grpprl and
 * moves the result to the data stream when it is too long. buildGrpprl writes only the properties
 * a style actually sets and wraps them in a TableStyleGrpprl. Both paths use rowHeight, so a style
 * and a row encode the height operand the same way.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * Writes the table sprms of the binary format: the TAP of each table row, appended to the
 * paragraph properties of the row end mark, and the TAPX of a table style. Row-level properties
 * (alignment, indent, height, can't split, header row, right-to-left) are written here; the cell
 * sprms (cell boundaries and TCs, preferred widths, vertical merges) are written through a
 * SprmWriterAdapter over the cells of the row.
 */
final class TableStyleWriter
{
    TableStyleWriter(DocWriterState context)
    {
        this.context = context;
    }

    /**
     * The paragraph properties of a row end: those of rowEnd followed by the TAP of the row. A
     * result too long for a PAPX is moved to the data stream (sprmPHugePapx).
     */
    final ParagraphGrpprl writeRow(Row row, ParagraphGrpprl rowEnd, LittleEndianWriter dataWriter,
            TableDescriptor table) throws Exception
    {
        // A new buffer for every row, so no sprm of one row can end up in the TAP of the next.
        ByteBuffer2 sprms = new ByteBuffer2();
        ShortFieldWriter writer = new ShortFieldWriter(sprms);

        PropertyCollection rowProps = row.getRowProperties();
        // The row-level sprms go into the buffer before the adapter writes, so they always precede
        // the cell sprms in the TAP.
        writeRowProperties(rowProps, writer);

        CellPropertiesCollection cells = new CellPropertiesCollection();
        // One attribute set per cell, in cell order; the adapter writes the boundary, width and
        // merge sprms from this collection.
        for (Cell cell : row.getCells().toArray())
            cells.add(cell.getCellAttributes());

        SprmWriterAdapter cellWriter = new SprmWriterAdapter();
        cellWriter.setRows(cells);
        cellWriter.setSprmBuffer(writer);
        // The row's left offset is handed to the boundary sprm together with the cells collected
        // above. The flag and the two zeros are passed as they stand.
        cellWriter.writeRowBounds(false, rowProps.getLeftOffset(), 0, 0);
        cellWriter.writeCellWidths(false);
        cellWriter.writeVerticalMerges();

        // appendData keeps the sprms of rowEnd first and puts the TAP after them. The oversize
        // test runs on the combined grpprl because the PAPX limit applies to its total length.
        ParagraphGrpprl result = rowEnd.appendData(new ByteData(sprms.toByteArray()));
        if (ParagraphGrpprl.isOversized(result))
            result = ParagraphGrpprl.encode(dataWriter.getBaseStream(), result);
        return result;
    }

    /**
     * The TAPX of a table style: the row-level properties of its table and row formatting.
     */
    final TableStyleGrpprl buildGrpprl(TableStyle style) throws Exception
    {
        ByteBuffer2 sprms = new ByteBuffer2();
        ShortFieldWriter writer = new ShortFieldWriter(sprms);

        PropertyCollection tableProps = style.getTableProperties();
        // Each sprm is written only when its key is present in the collection, so a property the
        // style leaves unset adds no bytes at all.
        if (tableProps.containsKey(4010))
            writer.writeShortShort(SPRM_T_JC, tableProps.getAlignment());
        if (tableProps.containsKey(4340))
            writer.writeShortShort(SPRM_T_DXA_LEFT, tableProps.getLeftOffset());
        if (tableProps.containsKey(4380))
            writer.writeShortShort(SPRM_T_FBIDI, tableProps.getBidi() ? 1 : 0);

        PropertyCollection rowProps = style.getRowProperties();
        // The flag is inverted: allowing a break across pages writes 0, and forbidding it writes
        // 1.
        if (rowProps.containsKey(4360))
            writer.writeShortByte(SPRM_T_FCANT_SPLIT, rowProps.getAllowBreakAcrossPages() ? 0 : 1);
        if (rowProps.containsKey(4120))
            writer.writeShortShort(SPRM_T_DYA_ROW_HEIGHT, rowHeight(rowProps));

        // When no key is present, the buffer stays empty and the TableStyleGrpprl holds zero
        // bytes.
        return new TableStyleGrpprl(sprms.toByteArray());
    }

    /**
     * Unlike buildGrpprl, this writes alignment, height, can't-split and header unconditionally
     * for every row. Right-to-left is the exception: it is written only when set, so a
     * left-to-right row carries no sprmTFBiDi.
     */
    private static void writeRowProperties(PropertyCollection rowProps, ShortFieldWriter writer) throws Exception
    {
        writer.writeShortShort(SPRM_T_JC, rowProps.getAlignment());
        writer.writeShortShort(SPRM_T_DYA_ROW_HEIGHT, rowHeight(rowProps));
        writer.writeShortByte(SPRM_T_FCANT_SPLIT, rowProps.getAllowBreakAcrossPages() ? 0 : 1);
        // Written as a single byte operand: 1 for a heading row, 0 otherwise.
        writer.writeShortByte(SPRM_T_TABLE_HEADER, rowProps.getHeadingFormat() ? 1 : 0);
        if (rowProps.getBidi())
            writer.writeShortShort(SPRM_T_FBIDI, 1);
    }

    /**
     * The dyaRowHeight operand: the height as a minimum (rule 0), negated for an exact height
     * (rule 1), 0 for an automatic height (any other rule), as the RTF writer writes \trrh.
     */
    private static int rowHeight(PropertyCollection rowProps)
    {
        // For example, a height of 300 gives 300 with AT_LEAST, -300 with EXACTLY, and 0 with any
        // other rule whatever the height.
        switch (rowProps.getHeightRule())
        {
            case HeightRule.AT_LEAST:
                return rowProps.getHeight();
            case HeightRule.EXACTLY:
                return -rowProps.getHeight();
            default:
                return 0;
        }
    }

    /** The DocWriterState the writer was made for (fonts, theme and style sheet of the output). */
    final DocWriterState getContext()
    {
        return context;
    }

    /** sprmTJc90: the row alignment (0 left, 1 centre, 2 right). */
    private static final int SPRM_T_JC = 0x5400;
    /** sprmTDxaLeft: the table indent, in twips. */
    private static final int SPRM_T_DXA_LEFT = 0x9601;
    /** sprmTDyaRowHeight: the row height, negative for an exact height. */
    private static final int SPRM_T_DYA_ROW_HEIGHT = 0x9407;
    /** sprmTFCantSplit: the row may not break across pages. */
    private static final int SPRM_T_FCANT_SPLIT = 0x3403;
    /** sprmTTableHeader: the row repeats as a header row. */
    private static final int SPRM_T_TABLE_HEADER = 0x3404;
    /** sprmTFBiDi: the table is right-to-left. */
    private static final int SPRM_T_FBIDI = 0x560B;

    /**
     * Set once in the constructor and only handed out through getContext; neither writing method
     * reads it.
     */
    private final DocWriterState context;
}
