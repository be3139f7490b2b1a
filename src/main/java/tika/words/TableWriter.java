package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;

/**
 * Writes tables into XAML.
 */
final class TableWriter extends TableWalker
{
    /**
     * Initializes a new instance of the <see cref="TableWriter"/> class.
     *
     * @param xmlWriter The XML writer used to write output.
     */
    TableWriter(XmlWriter3 xmlWriter)
    {
        super(false);
        this.xmlWriter = xmlWriter;
    }

    /**
     * Starts parsing a new table.
     * @param table The table started.
     */
    @Override
    protected final void onTable(Table table)
    {
        this.xmlWriter.startElement("Table");
        NodeUtils.writeTableProps(this.xmlWriter, table);

        // Table.Columns must come before TableRowGroup, so the columns are written when the table
        // starts.
        this.writeColumns();

        // XAML here holds the top-level contents into a group.
        this.xmlWriter.startElement("TableRowGroup");
    }

    /**
     * Table finished.
     * @param table The table ended.
     */
    @Override
    protected final void onTableEnd(Table table)
    {
        // Closes the TableRowGroup and then the Table opened in onTable.
        this.xmlWriter.endElement();
        this.xmlWriter.endElement();
    }

    /**
     * Row started.
     */
    @Override
    protected final void onRowStart()
    {
        this.xmlWriter.startElement("TableRow");
    }

    /**
     * Row ended.
     */
    @Override
    protected final void onRowEnd()
    {
        this.xmlWriter.endElement();
    }

    /**
     * Cell started.
     */
    @Override
    protected final void onCellStart()
    {
        this.xmlWriter.startElement("TableCell");

        CellDetails details = this.currentTable().getCellDetails();
        // Spans are written only when greater than 1, so single cells carry no span attributes.
        if (details.getColumnSpan() > 1)
            this.xmlWriter.writeIntAttribute("ColumnSpan", details.getColumnSpan());

        if (details.getRowSpan() > 1)
            this.xmlWriter.writeIntAttribute("RowSpan", details.getRowSpan());

        // Borders come from the format of the current cell details.
        NodeUtils.writeCellBorders(this.xmlWriter, details.getFormat());
    }

    /**
     * Cell ended.
     */
    @Override
    protected final void onCellEnd()
    {
        this.xmlWriter.endElement();
    }
    
    /**
     * Writes the table column widths.
     */
    private void writeColumns()
    {
        this.xmlWriter.startElement("Table.Columns");
        for (int i = 0; i < this.currentTable().getColumnCount(); i++)
        {
            this.xmlWriter.startElement("TableColumn");
            // Each column gets an explicit unit; a value of 72 is written as "72pt".
            String columnWidth = MessageFormatter.format("{0}pt",
                NumberParser.formatNumber(this.twipsToPoints(i)));
            this.xmlWriter.writeAttribute("Width", columnWidth);
            this.xmlWriter.endElement();
        }
        this.xmlWriter.endElement();
    }
    
    // Private members.
    /// <summary>
    /// The XML writer used to write XAML
    /// </summary>
    private XmlWriter3 xmlWriter;
}
