/*
 * Builds a Table node from a WordML tbl element. readTable enters a new table, reads each child
 * through readTableChild and ends with finishTable, which leaves the node and removes the table if
 * no row was added. One RowProperties object is created per table and shared by the
 * table-properties reader and every row. Children that are not regular table content go to
 * readTableLevel, which can close the current table and open a fresh one so the document keeps its
 * order.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class TableReader2
{
    static void readTable(BaseDocumentBuilder builder) throws Exception
    {
        builder.enterNode(new Table(builder.getDocument()));
        // Shared by tblPr and every tr of this table, so table-level settings reach each row
        // parser.
        final RowProperties rowProps = new RowProperties();
        final ElementReader2 xml = builder.getNodeWriter();

        final String localName = xml.getLocalName();
        while (xml.atElement(localName))
            readTableChild(builder, rowProps);
        finishTable(builder);
    }

    private static void readTableChild(BaseDocumentBuilder builder, RowProperties rowProps) throws Exception
    {
        final ElementReader2 nodeWriter;
        final ElementReader2 xml = nodeWriter = builder.getNodeWriter();
        nodeWriter.beginElement();
        if (builder.isInFootnote())
        {
            builder.reportWarning(1, 13, "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
            return;
        }
        switch (tableChildNames.indexOf(xml.getLocalName()))
        {
            case 0:
                TablePropertiesReader2.readTableProperties(rowProps, builder);
                return;

            case 1:
                if (!builder.getLoadOptions().isSkipContent())
                {
                    // The grid is read into the current node's table format, so the current node
                    // must be the table entered by readTable.
                    TableGridHelper.readCell(xml, ((Table)builder.getCurrentNode()).getTableFormat(), null);
                    return;
                }
                xml.finishSimple();
                return;

            case 2:
                RowParser.parseRow(builder, rowProps);
                return;

            case 3:
                AnnotationReader.readMarkup(builder);
                return;

            case 4:
                NodeUtils.readPermStart(builder);
                return;

            case 5:
                NodeUtils.readPermEnd(builder);
                return;

            default:
                readTableLevel(builder, rowProps);
                return;
        }
    }

    private static void finishTable(BaseDocumentBuilder builder) throws Exception
    {
        final Table table = (Table)builder.getCurrentNode();
        builder.leaveNode(5);
        // A table without rows is dropped.
        if (table.getFirstRow() == null)
            table.remove();
        else if (!builder.getLoadOptions().isSkipContent())
            builder.applyTableDefaults(table);
    }

    private static void readTableLevel(BaseDocumentBuilder builder, RowProperties rowProps) throws Exception
    {
        final ElementReader2 nodeWriter;
        final ElementReader2 xml = nodeWriter = builder.getNodeWriter();
        switch (tableChildNames.indexOf(xml.getLocalName()))
        {
            case 6:
                // A tbl directly at table level closes the current table, is read as a separate
                // table, and then a fresh empty Table is entered for the remaining children. If no
                // row follows, the outer finishTable removes that empty table.
                finishTable(builder);
                readTable(builder);
                builder.enterNode(new Table(builder.getDocument()));
                return;

            case 7:
                finishTable(builder);
                // A p at table level likewise splits the table around a paragraph handled by the
                // run handler's onEnd.
                WordReaders.getRunHandler().onEnd(builder);
                builder.enterNode(new Table(builder.getDocument()));
                return;

            case 8:
                // sectPr at table level is consumed without effect.
                xml.finishSimple();
                return;
        }
        // Any other element raises a warning, and its children are then read as table children, so
        // the wrapper is dropped but its content is kept.
        builder.reportWarning(16777216, 13, MessageFormatter.format("Unexpected element '{0}:{1}' at table level while reading WordML file.", xml.getPrefix(), xml.getLocalName()));

        final String localName = xml.getLocalName();
        while (xml.atElement(localName))
            readTableChild(builder, rowProps);
    }

    /**
     * The index order sets the case numbers in readTableChild (0 to 5) and in readTableLevel (6 to
     * 8).
     */
    private static final KeywordTable tableChildNames = new KeywordTable("tblPr", "tblGrid", "tr", "annotation", "permStart", "permEnd", "tbl", "p", "sectPr");

}
