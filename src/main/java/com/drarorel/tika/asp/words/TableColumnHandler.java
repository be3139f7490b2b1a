/*
 * Turns table:table-column elements into TableColumnProperties entries in a column list.
 * processTableColumn reads the element's attributes. The context takes any style name it
 * recognises, and number-columns-repeated sets how many entries to add. addColumns then looks the
 * style up once per repeat and appends the result, or a default TableColumnProperties when the
 * lookup gives none. TableConverter passes the column list of the current TableContext, both for
 * direct table-column children and for those inside table-columns.
 */
package com.drarorel.tika.asp.words;

/**
 * Table column handling
 * <p/>
 * Performs the conversion of table-column elements
 */
final class TableColumnHandler {

    /**
     * Reads table column information
     */
    static void processTableColumn(OdfReaderContext context, TableColumnList tableColumnSegments) {
        // Cleared so that a column without its own style-name attribute does not look up a style
        // name left in the context by an earlier element.
        context.setStyleName(null);

        // The attribute pass comes first; addColumns then looks up whatever style name the context
        // holds after it.
        int repeatCount = readRepeatCount(context);
        addColumns(context, tableColumnSegments, repeatCount);
    }

    /**
     * Adds the read and repeated columns to a list of column lists
     */
    private static void addColumns(OdfReaderContext context, TableColumnList tableColumnSegments, int repeatCount) {
        // With no list to fill nothing is added, although readRepeatCount has already consumed the
        // attributes.
        if (tableColumnSegments == null)
            return;

        // Runs repeatCount times: 3 adds three entries, while 0 or a negative repeat count adds
        // none.
        for (; repeatCount-- > 0; ) {
            TableColumnProperties tableColumnProperties = com.drarorel.tika.asp.words.internal.NodeUtils.tryCast(
                    context.getStyleTable().find(context.getStyleName(), "table-column", context.isUseAltStyles(),
                            true), TableColumnProperties.class);

            // When the lookup yields no TableColumnProperties, a default entry is still added, so
            // every repeated column takes a place in the list.
            if (tableColumnProperties == null)
                tableColumnProperties = new TableColumnProperties();

            tableColumnSegments.add(tableColumnProperties);
        }
    }

    private static int readRepeatCount(OdfReaderContext context) {
        // Defaults to one column when number-columns-repeated is absent.
        int repeatCount = 1;

        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextAttribute()) {
            // Attributes the context accepts as a style name are not dispatched further.
            if (context.parseStyleName(reader))
                continue;

            switch (COLUMN_ATTRIBUTES.indexOf(reader.getLocalName())) {
                case 0: // number-columns-repeated
                    repeatCount = reader.getIntValue();
                    break;
                case 1: // default-cell-style-name
                case 2: // visibility
                case 3: // id
                    context.warnImportCurrentTag(256, false,
                            "table:table-column");
                    break;
                default:
                    context.warnUnexpectedTag("handle", reader.getLocalName());
                    break;
            }
        }

        return repeatCount;
    }

    /**
     * The switch cases in readRepeatCount depend on these positions, so inserting a name shifts
     * the cases after it.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable COLUMN_ATTRIBUTES =
            new com.drarorel.tika.asp.words.internal.KeywordTable("number-columns-repeated", // 0
                                  "default-cell-style-name", // 1
                                  "visibility", // 2
                                  "id"); // 3
}
