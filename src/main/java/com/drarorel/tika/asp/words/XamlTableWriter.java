/*
 * Turns the table walker's callbacks into XAML table markup. onTableStart opens Table, writes its
 * properties and a Table.Columns block, then opens TableRowGroup, so onTableEnd must close two
 * elements. Rows and cells each open one element, which their end callback closes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class XamlTableWriter extends AbstractTableWalker {
    private WordXmlWriter xmlWriter;

    XamlTableWriter(WordXmlWriter xmlWriter) {
        super(false);
        this.xmlWriter = xmlWriter;
    }

    @Override
    protected final void onTableStart(Table table) {
        xmlWriter.writeStartElement("Table");
        NodeUtils.writeTableProps(xmlWriter, table);
        writeTableColumns();
        xmlWriter.writeStartElement("TableRowGroup");
    }

    @Override
    protected final void onTableEnd(Table table) {
        xmlWriter.endElement();
        xmlWriter.endElement();
    }

    @Override
    protected final void onRowStart() {
        xmlWriter.writeStartElement("TableRow");
    }

    @Override
    protected final void onRowEnd() {
        xmlWriter.endElement();
    }

    @Override
    protected final void onCellStart() {
        xmlWriter.writeStartElement("TableCell");
        // Spans and format come from the cell that the walker's current table state points at.
        CellInfo cellInfo = currentTableState().getCurrentCell();

        int horizontalSpan = cellInfo.getHorizontalSpan();
        // A span of 1 is left out. A cell merged across three columns writes a ColumnSpan of 3.
        if (horizontalSpan > 1) {
            xmlWriter.writeIntElement("ColumnSpan", horizontalSpan);
        }

        int verticalSpan = cellInfo.getVerticalSpan();
        if (verticalSpan > 1) {
            xmlWriter.writeIntElement("RowSpan", verticalSpan);
        }

        NodeUtils.writeCellFormat(xmlWriter, cellInfo.getFormat());
    }

    @Override
    protected final void onCellEnd() {
        xmlWriter.endElement();
    }

    private void writeTableColumns() {
        xmlWriter.writeStartElement("Table.Columns");

        // One TableColumn is written for each column of the current table state. Each width in
        // points is rounded by IntParser.roundToString and suffixed with "pt".
        for (int i = 0; i < currentTableState().getColumnCount(); i++) {
            xmlWriter.writeStartElement("TableColumn");
            String width = MessageFormatter.format("{0}pt", IntParser.roundToString(getWidthPoints(i)));
            xmlWriter.writeAttributeIfNotEmpty("Width", width);
            xmlWriter.endElement();
        }

        xmlWriter.endElement();
    }
}
