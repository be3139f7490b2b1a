package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/// <summary>
/// Handles the row and column elements of an ODF table.
/// </summary>
final class TableRowReader {

    /**
     * When createRow is true, key 4040 is set on the row after its children are read, which marks
     * the row as new.
     */
    static void writeRow(OdfReaderContext context, TableContext tableContext, boolean createRow) throws Exception {
        ShapeContainer rowContainer = new ShapeContainer();

        // Set the style for this row
        context.setStyleName(null);

        // Read row attributes
        readRowAttributes(context, rowContainer);

        // Get the row style, this also applies any inherited properties to container
        TableRowStyle rowStyle = (TableRowStyle) context.getStyleTable().find(context.getStyleName(), "table-row", context.isUseAltStyles(), true);
        // Style properties are merged only when a style was found and carries properties.
        // Otherwise the container keeps only its own attributes.
        if (rowStyle != null && rowStyle.getProperties() != null)
            rowStyle.getProperties().mergeFrom(rowContainer.getNodeList());
        rowContainer.setParent(rowStyle);

        // Set the container into the table so it can get row level attributes from within the row
        tableContext.setContainer(rowContainer);

        //  Read currently available row children
        readRowChildren(context, tableContext, rowContainer);

        // The left margin of the table style (centimetres) becomes the row's left indent (4340, twips).
        if (tableContext.getTableStyle() != null && tableContext.getTableStyle().getBorderSpec().getStyles().hasFirstValue())
            rowContainer.getNodeList().put(4340, NodeUtils.fromCentimeters(tableContext.getTableStyle().getBorderSpec().getStyles().getFirstValue()));

        // Mark row as new if it was empty
        if (createRow)
            rowContainer.getNodeList().put(4040, true);
    }

    /**
     * Reading an existing row element never sets key 4040.
     */
    static void readRowElement(OdfReaderContext context, TableContext tableContext) throws Exception {
        writeRow(context, tableContext, false);
    }

    /**
     * Reads XML row attributes
     */
    private static void readRowAttributes(OdfReaderContext context, ShapeContainer rowContainer) {
        ReaderCursor reader = context.getXmlReader();

        // Parse all attributes
        while (reader.moveToNextAttribute()) {
            // The style name attribute is consumed first, so it never reaches the switch below.
            if (context.parseStyleName(reader))
                continue;

            // Case numbers are positions in rowAttributeKeys. Reordering or inserting names there
            // changes which case each name hits, here and in readRowChildren.
            switch (rowAttributeKeys.indexOf(reader.getLocalName())) {
                case 0: // number-rows-repeated
                    // The repeat count is stored through setNextId on the container.
                    rowContainer.setNextId(reader.getDoubleValue());
                    break;
                case 1: // default-cell-style-name
                    rowContainer.setLabel(reader.getValue());
                    break;
                case 2: // visibility
                case 3: // id
                    // Row attributes that are not imported
                    context.warnImportCurrentTag(256, false, "table:table-row");
                    break;
                default:
                    context.warnUnexpectedTag("table:table-row", reader.getLocalName());
                    break;
            }
        }
    }

    // Attribute and child element names of table rows
    private static final KeywordTable rowAttributeKeys =
            new KeywordTable("number-rows-repeated", "default-cell-style-name", "visibility", "id", "table-cell", "covered-table-cell");

    /**
     * Reads all child elements in the row
     */
    private static void readRowChildren(OdfReaderContext context, TableContext tableContext, ShapeContainer rowContainer) throws Exception {
        ReaderCursor reader = context.getXmlReader();

        // Indexes 4 and 5 are the cell element names. The loop ends once the reader leaves the
        // table-row element.
        while (reader.moveToNextChild("table-row")) {
            switch (rowAttributeKeys.indexOf(reader.getLocalName())) {
                case 4: // table-cell
                    TableCellReader.readCell(context, tableContext, rowContainer, false);
                    break;
                case 5: // covered-table-cell
                    TableCellReader.readCell(context, tableContext, rowContainer, true);
                    break;
                default:
                    // Unknown children must be skipped so the reader moves on and the loop can
                    // finish.
                    reader.skip();
                    break;
            }
        }
    }
}
