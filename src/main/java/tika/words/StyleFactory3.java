/*
 * Builds formatting objects for style ids 1 to 48. Each id is split into a family, (id-1)/8 in the
 * range 0–5, and a position, (id-1)%8 in the range 0–7. The family indexes the six-slot tables and
 * the position indexes the eight-slot index and width tables. Style 41 replaces the indexes and
 * widths, and styles 33 to 40 replace the format; every public method checks the range first.
 */
package tika.words;

final class StyleFactory3
{
    /**
     * Constructs a character style, based on the given layout id.
     */
    static LineSeries createCharStyle(int styleValue)
    {
        checkStyleRange(styleValue);

        // For style 20, the family is 2 and the position is 3, so sizeTable[2] = 5 is converted
        // with toSizeValue, the indexes are {5}, and the widths are null.
        int familyIndex = (styleValue - 1) / 8;
        int[] intervals = lookupIndexes(styleValue);
        ContextNode[] widthLevels = lookupWidths(styleValue);
        float fontSize = (float)tika.words.internal.CollectionUtil.toSizeValue(sizeTable[familyIndex]);

        return new LineSeries(0, intervals, widthLevels, fontSize);
    }

    /**
     * Constructs a paragraph style, based on the given layout id and parity value.
     */
    static ChartElementGroup createParaStyle(int styleValue, boolean parity)
    {
        checkStyleRange(styleValue);

        int familyIndex = (styleValue - 1) / 8;
        // parity selects onTable, which is all zeros, or offTable; style 20 with parity false gets
        // offTable[2] = 2.
        int paraValue = parity ? onTable[familyIndex] : offTable[familyIndex];

        int[] intervals = lookupIndexes(styleValue);
        ContextNode[] widthLevels = lookupWidths(styleValue);

        return new ChartElementGroup(paraValue, intervals, widthLevels);
    }

    static LineSeries createPlainStyle(int styleValue)
    {
        checkStyleRange(styleValue);

        int[] intervals = lookupIndexes(styleValue);
        ContextNode[] widthLevels = lookupWidths(styleValue);

        return new LineSeries(0, intervals, widthLevels);
    }

    /**
     * Returns the format of the given style's family, overridden for styles 33 to 40.
     */
    static LineSeries createFormatFor(int styleValue, boolean parity)
    {
        checkStyleRange(styleValue);

        int familyIndex = (styleValue - 1) / 8;
        LineSeries format = formatTable[familyIndex];

        // Only ids 33 to 40 are overridden here. Every other id keeps formatTable's entry, which
        // is null except for family 1 (ids 9–16). Style 33 depends on parity (92.5% or 50%
        // spacing), style 34 uses the full span at 50%, and styles 35 to 40 use single indexes 4
        // to 9 at 50%.
        switch(styleValue)
        {
            case normal:
                format = parity
                        ? new LineSeries(0, 0, StyleConstants.percentSpacing(92.5))
                        : new LineSeries(0, 0, StyleConstants.percentSpacing(50));
                break;
            case bold:
                format = new LineSeries(0, StyleConstants.spanIndexes, StyleConstants.halfValues);
                break;
            case italic:
                format = new LineSeries(0, 4, StyleConstants.percentSpacing(50));
                break;
            case colored:
                format = new LineSeries(0, 5, StyleConstants.percentSpacing(50));
                break;
            case listStyle:
                format = new LineSeries(0, 6, StyleConstants.percentSpacing(50));
                break;
            case arrayStyle:
                format = new LineSeries(0, 7, StyleConstants.percentSpacing(50));
                break;
            case arrayStyle2:
                format = new LineSeries(0, 8, StyleConstants.percentSpacing(50));
                break;
            case plainList:
                format = new LineSeries(0, 9, StyleConstants.percentSpacing(50));
                break;
        }

        return format;
    }

    static BorderStyle getBorderStyle(int styleValue)
    {
        checkStyleRange(styleValue);

        int familyIndex = (styleValue - 1) / 8;
        // Families 0 and 4 (ids 1–8 and 33–40) have a null border, so callers can receive null.
        BorderStyle borderStyle = borderTable[familyIndex];

        return borderStyle;
    }

    /**
     * Throws if the style value is outside the range 1 to 48.
     */
    private static void checkStyleRange(int styleValue)
    {
        // 32 + 16 is 48, which gives the six families of eight.
        if(styleValue <= 0 || styleValue > 32 + 16)
            throw new IllegalArgumentException("Style value must be in range between 1 and 48 inclusively.");
    }

    /**
     * Returns the indexes for the style's position within its family; style 41 has its own.
     */
    private static int[] lookupIndexes(int styleValue)
    {
        // Position 0 gives zeroValues, position 1 gives fullSpan, and positions 2 to 7 give the
        // single-element arrays {4} to {9}; for example, style 11 has position 2 and gets {4}.
        int offset = (styleValue - 1) % 8;
        int[] levels = (int[])indexTable[offset];

        if(styleValue == 41)
            levels = StyleConstants.zeroIndexes;

        return levels;
    }

    private static ContextNode[] lookupWidths(int styleValue)
    {
        int offset = (styleValue - 1) % 8;
        // Only positions 0 and 1 have width tables; positions 2 to 7 return null. Style 41 gets
        // altWidths instead of defaultWidths.
        ContextNode[] widthLevels = (ContextNode[])widthTable[offset];

        if(styleValue == 41)
            widthLevels = StyleConstants.altWidths;

        return widthLevels;
    }

    /**
     * Case labels for the family-4 ids handled in createFormatFor.
     */
    private final static int normal = 33;
    private final static int bold = 34;
    private final static int italic = 35;
    private final static int colored = 36;
    private final static int listStyle = 37;
    private final static int arrayStyle = 38;
    private final static int arrayStyle2 = 39;
    private final static int plainList = 40;

    /**
     * Each slot is an int[] stored as Object; lookupIndexes casts it back.
     */
    private static Object[] indexTable = new Object[] {StyleConstants.zeroValues, StyleConstants.sameAsSpan,
            new int[] {4}, new int[] {5}, new int[] {6}, new int[] {7}, new int[] {8}, new int[] {9}};

    private static Object[] widthTable = new Object[] {StyleConstants.defaultWidths, StyleConstants.emptyValues, null, null, null, null, null, null};

    private static int[] offTable = new int[] {0, 0, 2, 2, 0, 2};
    private static int[] onTable = new int[] {0, 0, 0, 0, 0, 0};
    private static int[] sizeTable = new int[] {3, 5, 5, 7, 5, 5};
    private static BorderStyle[] borderTable = new BorderStyle[] {null, new BorderStyle(0, 0, null),
            new BorderStyle(1, 0, null), new BorderStyle(2, 0, null), null, new BorderStyle(2, 0, null)};

    private static LineSeries[] formatTable = new LineSeries[] {null, new LineSeries(0, 1, null), null, null,
            null, null};
}
