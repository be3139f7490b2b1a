/*
 * Builds one table cell from a tc element: read creates the Cell, pushes it as the current
 * composite, sends each child on and pops the cell again. tcPr goes to the PropertiesHandlerBase,
 * which fills the cell's attributes, and anything else goes to the body reader, so properties and
 * content may come in any order.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads a table cell element (tc) into a new Cell of the current row: its cell properties (tcPr)
 * through the cell properties reader, and every other child (paragraphs, nested tables, content
 * controls, range marks) through the body reader, as body content of the cell.
 */
abstract class PropertiesHolderBase
{
    /**
     * @param bodyReader           reads one body-level child into the current composite.
     * @param changeReader         the paragraph properties reader of the same document format.
     * @param cellPropertiesReader reads tcPr.
     */
    protected PropertiesHolderBase(PartHandler bodyReader, ChangeReader changeReader,
            PropertiesHandlerBase cellPropertiesReader)
    {
        this.bodyReader = bodyReader;
        this.changeReader = changeReader;
        this.cellPropertiesReader = cellPropertiesReader;
    }

    private final PartHandler bodyReader;
    protected final ChangeReader changeReader;
    private final PropertiesHandlerBase cellPropertiesReader;

    final void read(XmlDocumentReaderBase builder) throws Exception
    {
        Cell cell = new Cell(builder.getDocument());
        // Pushing before the loop makes the body reader add paragraphs and tables to this cell
        // while its children are read.
        builder.pushCompositeNode(cell);

        XmlReader reader = builder.getNodeBuilder();
        String localName = reader.getLocalName();
        while (reader.moveToNextChild(localName))
        {
            if ("tcPr".equals(reader.getLocalName()))
                cellPropertiesReader.read(builder, cell.getCellAttributes());
            else
                bodyReader.writeElement(builder);
        }

        // Must match the push above; asking for a CELL closes this cell.
        builder.popNodeOfType(NodeType.CELL);
    }
}
