/*
 * Builds a render state whose shape style comes from one shared table of default StyleEntry2
 * objects keyed by chart index 1 to 48. The static block fills the registry once, when the class
 * initializes, with entries in six groups of three ids (1–3, 9–11, 17–19, 25–27, 33–35, 41–43).
 * The constructor looks up the entry for the context's chart index and passes it to setShapeStyle,
 * so the choice is fixed at construction.
 */
package tika.words;

final class DefaultStyleTable extends RenderState
{
    DefaultStyleTable(RenderContext context)
    {
        super(context);
        // findStyle throws IllegalArgumentException for a chart index outside 1 to 48; an index
        // such as 20 has no entry of its own and resolves to the entry registered at 19.
        StyleEntry2 entry = defaultStyles.findStyle(context.getChartIndex());
        this.setShapeStyle(entry);
    }

    /**
     * Static, so every DefaultStyleTable receives the same StyleEntry2 instance for a given chart
     * index rather than its own.
     */
    private static StyleRegistry defaultStyles;

    static
    {
        defaultStyles = new StyleRegistry();

        // a style without its own entry falls back to the nearest lower registered one
        defaultStyles.register(1, new StyleEntry2(
                new LineSeries(0, 12, null),
                new ChartElementGroup(0, 0, StyleConstants.percentPadding(85f)),
                null));
        // Within each group of three the paragraph part follows one pattern: 85% padding, then 95%
        // padding, then the full index span with 25% spacing.
        defaultStyles.register(2, new StyleEntry2(
                new LineSeries(0, 12, null),
                new ChartElementGroup(0, 0, StyleConstants.percentPadding(95f)),
                null));
        defaultStyles.register(3, new StyleEntry2(
                new LineSeries(0, 12, null),
                new ChartElementGroup(0, StyleConstants.fullSpan, StyleConstants.percentSpacing(25f)),
                null));

        // Ids 9 to 11 repeat ids 1 to 3 and add a border style whose first argument is 0.
        defaultStyles.register(9, new StyleEntry2(
                new LineSeries(0, 12, null),
                new ChartElementGroup(0, 0, StyleConstants.percentPadding(85f)),
                new BorderStyle(0, 0, null)));
        defaultStyles.register(10, new StyleEntry2(
                new LineSeries(0, 12, null),
                new ChartElementGroup(0, 0, StyleConstants.percentPadding(95f)),
                new BorderStyle(0, 0, null)));
        defaultStyles.register(11, new StyleEntry2(
                new LineSeries(0, 12, null),
                new ChartElementGroup(0, StyleConstants.fullSpan, StyleConstants.percentSpacing(25f)),
                new BorderStyle(0, 0, null)));


        // From id 17 onward the character format is null and the paragraph groups take 2 as their
        // first argument; ids 17 to 19 use border style 1.
        defaultStyles.register(17, new StyleEntry2(
                null,
                new ChartElementGroup(2, 0, StyleConstants.percentPadding(85f)),
                new BorderStyle(1, 0, null)));
        defaultStyles.register(18, new StyleEntry2(
                null,
                new ChartElementGroup(2, 0, StyleConstants.percentPadding(95f)),
                new BorderStyle(1, 0, null)));
        defaultStyles.register(19, new StyleEntry2(
                null,
                new ChartElementGroup(2, StyleConstants.fullSpan, StyleConstants.percentSpacing(25f)),
                new BorderStyle(1, 0, null)));

        // Ids 25 to 27 match 17 to 19 except that their border style is 2.
        defaultStyles.register(25, new StyleEntry2(
                null,
                new ChartElementGroup(2, 0, StyleConstants.percentPadding(85f)),
                new BorderStyle(2, 0, null)));
        defaultStyles.register(26, new StyleEntry2(
                null,
                new ChartElementGroup(2, 0, StyleConstants.percentPadding(95f)),
                new BorderStyle(2, 0, null)));
        defaultStyles.register(27, new StyleEntry2(
                null,
                new ChartElementGroup(2, StyleConstants.fullSpan, StyleConstants.percentSpacing(25f)),
                new BorderStyle(2, 0, null)));

        // Ids 33 to 35 have no border and use a character format with 0 as its second argument; id
        // 35 gives both formats the full span.
        defaultStyles.register(33, new StyleEntry2(
                new LineSeries(0, 0, null),
                new ChartElementGroup(0, 0, StyleConstants.percentPadding(85f)),
                null));
        defaultStyles.register(34, new StyleEntry2(
                new LineSeries(0, 0, null),
                new ChartElementGroup(0, 0, StyleConstants.percentPadding(95f)),
                null));
        defaultStyles.register(35, new StyleEntry2(
                new LineSeries(0, StyleConstants.fullSpan, StyleConstants.percentPadding(25f)),
                new ChartElementGroup(0, StyleConstants.fullSpan, StyleConstants.percentSpacing(25f)),
                null));

        // Ids 41 and 43 have the same contents as 25 and 27.
        defaultStyles.register(41, new StyleEntry2(
                null,
                new ChartElementGroup(2, 0, StyleConstants.percentPadding(85f)),
                new BorderStyle(2, 0, null)));
        defaultStyles.register(42, new StyleEntry2(
                null,
                new ChartElementGroup(2, 0, null),
                new BorderStyle(2, 0, null)));
        defaultStyles.register(43, new StyleEntry2(
                null,
                new ChartElementGroup(2, StyleConstants.fullSpan, StyleConstants.percentSpacing(25f)),
                new BorderStyle(2, 0, null)));
    }
}
