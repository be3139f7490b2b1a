/*
 * Handles revision elements inside table cell properties and sends property changes, cell
 * insertions and cell deletions to the revision reader.
 */
package tika.words;

import tika.words.internal.KeywordTable;

// Revision reader for table cell property.
final class TableCellChangeHandler extends CellPropertiesReader
{
    TableCellChangeHandler(ParagraphReader reader)
    {
        super(reader);
    }

    // Read child elements in table cell property.
    @Override
    protected final boolean handleElement(String localName, Element2 parent, CellFormat3 format) throws Exception
    {
        // Returns true when the element was consumed and false for any other name, so the caller
        // can process that element in another way.
        switch (changeElementNames.indexOf(localName))
        {
            case 0:     // tcPrChange
                RevisionReader.readCellPropsChange(parent, format);
                return true;

            case 1:     // cellIns
                // The third argument selects the kind of revision: 0 for an insertion, 1 for a
                // deletion.
                RevisionReader.readCellInsertDelete(parent, format, 0);
                return true;

            case 2:     // cellDel
                RevisionReader.readCellInsertDelete(parent, format, 1);
                return true;

            default:
                return false;
        }
    }

    private static final KeywordTable changeElementNames = new KeywordTable("tcPrChange", "cellIns", "cellDel");
}
