/*
 * Writes one table cell's style:table-cell-properties element for OpenDocument output. writeCell
 * collects the cell's settings into fresh CellBorderProperties state, drawing on the cell's own
 * attributes and, when a revision is recorded, the revision's properties. The row supplies borders
 * and margins for sides the cell leaves unset. The element is then written with background,
 * vertical alignment, per-side padding and borders, writing mode (except for strict 1.1) and the
 * wrap option.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class TableCellWriter {
    private OdtWriter writer;
    /**
     * Rebuilt for every writeCell call and shared by the apply and write steps, so one writer
     * handles one cell at a time.
     */
    private CellBorderProperties cellProps;

    TableCellWriter(OdtWriter writer) {
        this.writer = writer;
    }

    final void writeCell(Cell cell) {
        OdfXmlWriter xmlWriter = writer.getXmlWriter();
        cellProps = new CellBorderProperties();
        applyAttributes(cell, cell.getCellAttributes());
        // Key 10010 puts revision info into this slot. Its properties are applied after the cell's
        // own attributes, so they overwrite the first pass, and the row borders and margins are
        // applied again.
        if (cellProps.getShading() != null) {
            applyAttributes(cell, (CellProperties) cellProps.getShading().getRevisionProps());
        }

        xmlWriter.writeStartElement("style:table-cell-properties");
        xmlWriter.writeAttributeIfNotEmpty("fo:background-color", cellProps.getBackgroundColor());
        xmlWriter.writeAttributeIfNotEmpty("style:vertical-align", cellProps.getPattern());
        writeBorders();

        if (!(this.writer.getSaveOptions().isStrictSchema11())) {
            // Text direction attributes are skipped for strict OpenDocument Schema 1.1 output.
            if ("tb-lr-v".equals(cellProps.getThemeColor())) {
                xmlWriter.writeAttributeIfNotEmpty("style:glyph-orientation-vertical", "0");
            }
            else {
                xmlWriter.writeAttributeIfNotEmpty("style:writing-mode", cellProps.getThemeColor());
            }
        }

        // Read through getValueOrDefault, so a cell without key 3180 gets the default TRUE and
        // writes "wrap".
        xmlWriter.writeAttributeIfNotEmpty("fo:wrap-option", ((Boolean)cell.getCellAttributes().getValueOrDefault(3180)).booleanValue() ? "wrap" : "no-wrap");

        xmlWriter.closeElementNamed("style:table-cell-properties");
    }

    /**
     * Border keys are claimed by applyBorder before the switch. The listed unsupported keys
     * produce a warning, and any other key is ignored without one.
     */
    private void applyAttributes(Cell cell, CellProperties format) {
        int verticalAlign = 0;
        int writingMode = 0;
        for (int index = 0; index < format.getCount(); index++) {
            int key = format.keyAt(index);
            Object value = format.valueAt(index);
            if (cellProps.applyBorder(key, value)) continue;
            switch (key) {
                case 3050: {
                    // Kept for the vertical anchor computed after the loop; both it and
                    // verticalAlign stay 0 when their keys are absent.
                    writingMode = (Integer) value;
                    cellProps.setThemeColor(OdfValueMapper.writingModeName((Integer) value));
                    break;
                }
                case 3060: {
                    verticalAlign = (Integer) value;
                    break;
                }
                case 3070: {
                    cellProps.setSpaceTop(format.getTopMargin());
                    break;
                }
                case 3080: {
                    cellProps.setSpaceBottom(format.getBottomMargin());
                    break;
                }
                case 3090: {
                    cellProps.setSpaceLeft(format.getLeftMargin());
                    break;
                }
                case 3100: {
                    cellProps.setSpaceRight(format.getRightMargin());
                    break;
                }
                case 3170: {
                    cellProps.setBackgroundColor(FieldUtils.toShadingColor((Shading) value));
                    break;
                }
                // The revision info is stored where writeCell looks for a second set of properties
                // to apply.
                case 10010: {
                    cellProps.setShading((RevisionInfo) value);
                    break;
                }
                case 3020:
                case 3150:
                case 3160:
                case 3190:
                case 3200:
                case 3210:
                case 3220:
                case 3900: {
                    writer.warnUnsupportedModifier(key, "cell", true, false);
                    break;
                }
            }
        }

        // Needs the cell to have a first paragraph, whose alignment feeds the vertical anchor
        // along with the alignment and writing mode.
        cellProps.setPattern(OdfValueMapper.verticalAnchor(verticalAlign, writingMode,
                cell.getFirstParagraph().getParagraphFormat().getAlignment()));
        applyInheritedMargins(cell);
        applyDefaultsFromRow(cell);
    }

    /**
     * Fills the borders, not margins: each side the cell leaves none or inherited takes the row's
     * outer border at the table edge and its inside border elsewhere. For example, an unset top
     * border in a middle row takes the row's inside horizontal border.
     */
    private void applyInheritedMargins(Cell cell) {
        Row parentRow = cell.getParentRow();
        PropertyCollection rowProps = parentRow.getRowProperties();
        CellProperties cellFormat = cell.getCellAttributes();
        BorderSides borders = cellProps.getBorders();

        if (BorderSides.isNoneOrInherited(cellFormat.getTopBorder())) {
            borders.setBorder(3110,
                    parentRow.isFirstRow() ? rowProps.getTopBorder() : rowProps.getInsideHorizontalBorder());
        }
        if (BorderSides.isNoneOrInherited(cellFormat.getBottomBorder())) {
            borders.setBorder(3130,
                    parentRow.isLastRow() ? rowProps.getBottomBorder() : rowProps.getInsideHorizontalBorder());
        }
        if (BorderSides.isNoneOrInherited(cellFormat.getLeftBorder())) {
            borders.setBorder(3120,
                    cell.isFirstCell() ? rowProps.getLeftBorder() : rowProps.getInsideVerticalBorder());
        }
        if (BorderSides.isNoneOrInherited(cellFormat.getRightBorder())) {
            borders.setBorder(3140,
                    cell.isLastCell() ? rowProps.getRightBorder() : rowProps.getInsideVerticalBorder());
        }
    }

    /**
     * A space of Integer.MIN_VALUE is taken as not set by the cell and replaced with the row's
     * margin for that side.
     */
    private void applyDefaultsFromRow(Cell cell) {
        PropertyCollection rowProps = cell.getParentRow().getRowProperties();

        // If cell margins were not set for the cell then use default values set for the row.
        if (cellProps.getSpaceTop() == Integer.MIN_VALUE) {
            cellProps.setSpaceTop(rowProps.getTopMargin());
        }
        if (cellProps.getSpaceBottom() == Integer.MIN_VALUE) {
            cellProps.setSpaceBottom(rowProps.getBottomMargin());
        }
        if (cellProps.getSpaceLeft() == Integer.MIN_VALUE) {
            cellProps.setSpaceLeft(rowProps.getLeftMargin());
        }
        if (cellProps.getSpaceRight() == Integer.MIN_VALUE) {
            cellProps.setSpaceRight(rowProps.getRightMargin());
        }
    }

    /**
     * Each side writes its padding before its border, in the order top, bottom, left, right.
     */
    private void writeBorders() {
        writePadding("top");
        writeBorderSide("top");
        writePadding("bottom");
        writeBorderSide("bottom");
        writePadding("left");
        writeBorderSide("left");
        writePadding("right");
        writeBorderSide("right");
    }

    /**
     * Nothing is written for a side that isRenderable rejects; otherwise the border and its
     * double-border width are written.
     */
    private void writeBorderSide(String side) {
        Border border = cellProps.getBorders().getBorder(side);
        if (!BorderSides.isRenderable(border)) {
            return;
        }

        BorderSides borders = cellProps.getBorders();
        writer.writeBorder(borders, side);
        writer.writeDoubleBorderWidth(borders, side);
    }

    private void writePadding(String side) {
        int space;
        // Only positive spaces are written, so a zero or a still-unset Integer.MIN_VALUE produces
        // no padding attribute.
        if ((space = cellProps.getBorderSpace(side)) > 0) {
            writer.getXmlWriter().writeAttributeIfNotEmpty(MessageFormatter.format("fo:padding-{0}", side),
                    writer.formatMeasureWithUnit(space));
        }
    }
}
