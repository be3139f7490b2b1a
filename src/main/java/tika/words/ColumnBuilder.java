/*
 * Turns one table:table-column element into column entries. It first clears the reader's style
 * name, so a column without its own style-name does not reuse the previous column's, then reads
 * the element's attributes for a repeat count. Finally it appends that many ColumnStyle entries to
 * the caller's list, each found in the style sheet under the current style name.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

final class ColumnBuilder {
    /**
     * Add all columns contained as a repetition string to the Columns collection.
     */
    static void convertColumns(OdtReader reader, ValueList2 columns) {
        reader.setStyleName(null);
        appendColumns(reader, columns, readColumnRepeat(reader));
    }

    private static void appendColumns(OdtReader reader, ValueList2 columns, int columnCount) {
        if (columns == null) {
            return;
        }

        // Post-decrement runs the body exactly columnCount times, so a zero or negative repeat
        // count appends nothing.
        while (columnCount-- > 0) {

            ColumnStyle column = CollectionUtil.cast(reader.getStyleSheet()
                    .find(reader.getStyleName(), "table-column", reader.isInHeading(), true), ColumnStyle.class);

            // A style name with no match in the sheet falls back to a fresh default ColumnStyle
            // rather than adding null.
            if (column == null) {
                column = new ColumnStyle();
            }

            columns.add(column);
        }
    }

    private static int readColumnRepeat(OdtReader reader) {
        ElementReader xml = reader.getXmlReader();
        // Defaults to one column when number-columns-repeated is absent.
        int columnCount = 1;

        while (xml.nextAttribute()) {

            // Attributes that parseStyleNameAttr accepts bypass the keyword switch.
            if (reader.parseStyleNameAttr(xml)) {
                continue;
            }

            // Cases follow the order of columnAttributeNames; the three other known attributes
            // only raise a warning.
            switch (columnAttributeNames.indexOf(xml.getLocalName())) {

                case 0: // number-columns-repeated
                    columnCount = xml.getIntValue();
                    break;

                case 1:
                case 2:
                case 3:
                    reader.warnUnsupportedNode(256, false, "table:table-column");
                    break;

                default:
                    reader.warnUnexpectedTag("handle", xml.getLocalName());
                    break;
            }
        }

        return columnCount;
    }

    private static final KeywordTable columnAttributeNames =
            new KeywordTable(
                    "number-columns-repeated",
                    "default-cell-style-name",
                    "visibility",
                    "id");
}
