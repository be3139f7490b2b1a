package tika.words;

import tika.words.internal.EnumTable;

/**
 * Container for enumeration indexes for cell formatting and styling.
 */
final class CellKeywordTables {

    /**
     * Returns index matching given cell vertical alignment keyword.
     * 
     * @param keyword the keyword for which to find match
     * @param complexTable if true, use selection of complex table keywords
     * @return matching index
     * @see #vertAlignName(int,boolean)
     */
    static int findVertAlign(String keyword, boolean complexTable) {
        // When complexTable is true, only the table-style \ts keywords are searched. Both sets map
        // to the same values, 0 to 2.
        if (complexTable) {
            return rowVertAlignTable.getValue(keyword);
        } else {
            return cellVertAlignTable.getValue(keyword);
        }
    }

    /**
     * Returns keyword for given cell vertical alignment index.
     * 
     * @param index the index for which to return keyword
     * @param complexTable if true, use selection of complex table keywords
     * @return matching keyword for simple or complex tables
     * @see #findVertAlign(String,boolean)
     */
    static String vertAlignName(int index, boolean complexTable) {
        // The same index gives a \ts or \cl keyword depending on complexTable.
        if (complexTable) {
            return rowVertAlignTable.getKey(index);
        } else {
            return cellVertAlignTable.getKey(index);
        }
    }

    /**
     * Returns index matching the given text direction keyword.
     * 
     * @param keyword the matching keyword for the desired index
     */
    static int findTextDirection(String keyword) {
        return textDirectionTable.getValue(keyword);
    }

    /**
     * Returns keyword matching the given text direction index.
     * 
     * @param index the index for which to return keyword
     * @return matching keyword for text direction
     */
    static String textDirectionName(int index) {
        return textDirectionTable.getKey(index);
    }

    /**
     * Returns index matching the given cell shading keyword.
     * 
     * @param keyword the keyword to match
     * @param complexRow whether row is part of a complex table
     * @return index matching keyword
     */
    static int findCellShading(String keyword, boolean complexRow) {
        // complexRow decides whether the \ts or \cl shading names are searched.
        if (complexRow) {
            return tableShadingTable.getValue(keyword);
        }
        return cellShadingTable.getValue(keyword);
    }

    static String cellShadingName(int index, boolean complexRow) {
        // The two shading tables share values, so complexRow only decides whether the \cl or \ts
        // name is returned.
        if (complexRow) {
            return tableShadingTable.getKey(index);
        } else {
            return cellShadingTable.getKey(index);
        }
    }

    /**
     * Returns keyword name for given table style condition index.
     * 
     * @param index the index number
     * @return matching keyword name
     */
    static String tableStyleCondName(int index) {
        return tableStyleCondTable.findKey(index);
    }

    /**
     * Returns matching keyword name for given cell or table border style. Set
     * of keywords considered depends on whether the row is part of a complex
     * table.
     * 
     * @param index the index number
     * @param complexRow whether the row is part of a complex table
     * @return matching keyword name
     */
    static String borderName(int index, boolean complexRow) {
        // Both border tables map to the same property ids. Only the table-style set also has the
        // inner horizontal (3200) and vertical (3210) borders.
        if (complexRow) {
            return tableBorderTable.getKey(index);
        } else {
            return cellBorderTable.getKey(index);
        }
    }

    private static EnumTable cellVertAlignTable = new EnumTable();

    private static EnumTable rowVertAlignTable = new EnumTable();

    private static EnumTable textDirectionTable = new EnumTable();

    private static EnumTable cellShadingTable = new EnumTable();

    private static EnumTable tableShadingTable = new EnumTable();

    private static EnumTable tableStyleCondTable = new EnumTable();

    private static EnumTable cellBorderTable = new EnumTable();

    private static EnumTable tableBorderTable = new EnumTable();

    static {
        cellVertAlignTable.add("\\clvertalt", 0);
        cellVertAlignTable.add("\\clvertalc", 1);
        cellVertAlignTable.add("\\clvertalb", 2);

        rowVertAlignTable.add("\\tsvertalt", 0);
        rowVertAlignTable.add("\\tsvertalc", 1);
        rowVertAlignTable.add("\\tsvertalb", 2);

        // Stored values do not follow listing order: \cltxbtlr is 3 and \cltxtbrl is 1. Lookups
        // use the value, not the position.
        textDirectionTable.add("\\cltxlrtb", 0);
        textDirectionTable.add("\\cltxbtlr", 3);
        textDirectionTable.add("\\cltxtbrl", 1);

        textDirectionTable.add("\\cltxlrtbv", 4);
        textDirectionTable.add("\\cltxtbrlv", 5);

        // The light textures use values 20 to 25 and the dark ones 14 to 19. tableShadingTable
        // repeats the same values for its \ts names.
        cellShadingTable.add("\\clbghoriz", 20);
        cellShadingTable.add("\\clbgvert", 21);
        cellShadingTable.add("\\clbgfdiag", 22);
        cellShadingTable.add("\\clbgbdiag", 23);
        cellShadingTable.add("\\clbgcross", 24);
        cellShadingTable.add("\\clbgdcross", 25);

        cellShadingTable.add("\\clbgdkhor", 14);
        cellShadingTable.add("\\clbgdkvert", 15);
        cellShadingTable.add("\\clbgdkfdiag", 16);
        cellShadingTable.add("\\clbgdkbdiag", 17);
        cellShadingTable.add("\\clbgdkcross", 18);
        cellShadingTable.add("\\clbgdkdcross", 19);

        tableShadingTable.add("\\tsbghoriz", 20);
        tableShadingTable.add("\\tsbgvert", 21);
        tableShadingTable.add("\\tsbgfdiag", 22);
        tableShadingTable.add("\\tsbgbdiag", 23);
        tableShadingTable.add("\\tsbgcross", 24);
        tableShadingTable.add("\\tsbgdcross", 25);

        tableShadingTable.add("\\tsbgdkhor", 14);
        tableShadingTable.add("\\tsbgdkvert", 15);
        tableShadingTable.add("\\tsbgdkfdiag", 16);
        tableShadingTable.add("\\tsbgdkbdiag", 17);
        tableShadingTable.add("\\tsbgdkcross", 18);
        tableShadingTable.add("\\tsbgdkdcross", 19);

        tableStyleCondTable.add("\\tscbandhorzodd",
                5);
        tableStyleCondTable.add("\\tscbandvertodd",
                6);
        tableStyleCondTable.add("\\tscbandhorzeven",
                7);
        tableStyleCondTable.add("\\tscbandverteven",
                8);
        tableStyleCondTable.add("\\tscfirstcol", 2);
        tableStyleCondTable.add("\\tscfirstrow", 1);
        tableStyleCondTable.add("\\tsclastcol", 4);
        tableStyleCondTable.add("\\tsclastrow", 3);
        tableStyleCondTable.add("\\tscnecell", 10);
        tableStyleCondTable.add("\\tscnwcell", 9);
        tableStyleCondTable.add("\\tscsecell", 12);
        tableStyleCondTable.add("\\tscswcell", 11);
        tableStyleCondTable.add("", 0);

        // These ids must match the ones CellPropertyHandler passes to fillBorder for the same
        // keywords.
        cellBorderTable.add("\\clbrdrl", 3120);
        cellBorderTable.add("\\clbrdrr", 3140);
        cellBorderTable.add("\\clbrdrt", 3110);
        cellBorderTable.add("\\clbrdrb", 3130);
        cellBorderTable.add("\\cldgll", 3160);
        cellBorderTable.add("\\cldglu", 3150);

        tableBorderTable.add("\\tsbrdrl", 3120);
        tableBorderTable.add("\\tsbrdrr", 3140);
        tableBorderTable.add("\\tsbrdrt", 3110);
        tableBorderTable.add("\\tsbrdrb", 3130);
        tableBorderTable.add("\\tsbrdrdgr", 3160);
        tableBorderTable.add("\\tsbrdrdgl", 3150);
        tableBorderTable.add("\\tsbrdrh", 3200);
        tableBorderTable.add("\\tsbrdrv", 3210);
    }
}
