/*
 * Cell style that adds one CellProperties slot on top of inherited paragraph formatting.
 */
package tika.words;

/**
 * Holds all table:table-cell formatting.
 */
class CellStyle extends ParagraphStyle2 {

    /**
     * Gets the properties read from the style:table-cell-properties element.
     */
    final CellProperties getProperties() {
        return properties;
    }

    final void setProperties(CellProperties cellProperties) {
        properties = cellProperties;
    }

    /**
     * Stays null unless readCellStyle recorded at least one property.
     */
    private CellProperties properties;

}
