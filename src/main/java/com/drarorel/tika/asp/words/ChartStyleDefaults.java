/*
 * Provides default chart styles. A static registry, filled once when the class loads, maps 18
 * style numbers to StyleEntry values. Each new instance looks up the entry for its build context's
 * chart count and hands it to the base RenderState through setStyleInfo. The keys come in six
 * triples: 1-3, 9-11, 17-19, 25-27, 33-35 and 41-43. Within most triples the members differ only
 * in their layout arguments.
 */
package com.drarorel.tika.asp.words;

final class ChartStyleDefaults
  extends RenderState
{
  private static StyleRegistry styles = new StyleRegistry();
  
  // style entries keyed by style number
  static {
    // First triple: line shape (0, 12) and no variant. The layout fraction is 25 percent here and
    // 5 percent for style 2, and style 3 puts defaultIndexes in the layout's middle argument.
    styles.setStyle(1, new StyleEntry(new LineShape(0,
    12, null
    ), new ChartLayoutEntry(
    0,
    0,
    ChartConstants.percentFraction(25.0d)),
    null));

    styles.setStyle(2, new StyleEntry(new LineShape(0, 12, null), new ChartLayoutEntry(0, 0, ChartConstants.percentFraction(5.0d)), null));

    styles.setStyle(3, new StyleEntry(new LineShape(0, 12, null), new ChartLayoutEntry(0,
    ChartConstants.defaultIndexes, ChartConstants.percentFraction(25.0d)), null));

    // Same pattern as 1-3, but each entry adds StyleVariant(0, 0, null).
    styles.setStyle(9, new StyleEntry(new LineShape(0, 12, null), new ChartLayoutEntry(0,
    0,
    ChartConstants.percentFraction(25.0d)),
    new StyleVariant(0,
    0,
    null)));

    styles.setStyle(10, new StyleEntry(new LineShape(0, 12, null), new ChartLayoutEntry(0,
    0,
    ChartConstants.percentFraction(5.0d)),
    new StyleVariant(0,
    0,
    null)));

    styles.setStyle(11, new StyleEntry(new LineShape(0, 12, null), new ChartLayoutEntry(0,
    ChartConstants.defaultIndexes,
    ChartConstants.percentFraction(25.0d)),
    new StyleVariant(0,
    0,
    null)));

    // From 17 on there is no line shape and the layout's first argument is 2. The variant's first
    // argument is 1 in this triple and 2 in the later ones.
    styles.setStyle(17, new StyleEntry(
      null,
      new ChartLayoutEntry(
      2,
      0,
      ChartConstants.percentFraction(25.0d)),
      new StyleVariant(
      1,
      0,
      null)));

    styles.setStyle(18, new StyleEntry(
      null,
      new ChartLayoutEntry(
          2,
          0,
          ChartConstants.percentFraction(5.0d)),
      new StyleVariant(
          1,
          0,
          null)));

    styles.setStyle(19, new StyleEntry(
      null,
      new ChartLayoutEntry(
          2,
          ChartConstants.defaultIndexes,
          ChartConstants.percentFraction(25.0d)),
      new StyleVariant(
          1,
          0,
          null)));

    styles.setStyle(25, new StyleEntry(
      null,
      new ChartLayoutEntry(
          2,
          0,
          ChartConstants.percentFraction(25.0d)),
      new StyleVariant(
          2,
          0,
          null)));

    styles.setStyle(26, new StyleEntry(
      null,
      new ChartLayoutEntry(
          2,
          0,
          ChartConstants.percentFraction(5.0d)),
      new StyleVariant(
          2,
          0,
          null)));
      styles.setStyle(27, new StyleEntry(
      null,
      new ChartLayoutEntry(
          2,
          ChartConstants.defaultIndexes,
          ChartConstants.percentFraction(25.0d)),
      new StyleVariant(
          2,
          0,
      null)));

    // Here all three entries use layout (0, 1, null). The line shape is (0, 0), except for style
    // 35, which carries defaultIndexes and a 25 percent fraction.
    styles.setStyle(33, new StyleEntry(new LineShape(0,
    0, null
    ), new ChartLayoutEntry(
    0,
    1,
    null
    ),
    null));

    styles.setStyle(34, new StyleEntry(new LineShape(0, 0, null), new ChartLayoutEntry(0, 1, null), null));

    styles.setStyle(35, new StyleEntry(new LineShape(0, ChartConstants.defaultIndexes, ChartConstants.percentFraction(25.0d)),
        new ChartLayoutEntry(0, 1, null), null));

    styles.setStyle(41, new StyleEntry(
      null,
      new ChartLayoutEntry(
          2,
          0,
          ChartConstants.percentFraction(25.0d)),
      new StyleVariant(
          2,
          0,
          null)));

    // Style 42 takes layout (2, 1, null), unlike 41, whose entry repeats the values of style 25.
    styles.setStyle(42, new StyleEntry(
      null,
      new ChartLayoutEntry(
          2,
          1,
          null),
      new StyleVariant(
          2,
          0,
          null)));
      styles.setStyle(43, new StyleEntry(
      null,
      new ChartLayoutEntry(
          2,
          ChartConstants.defaultIndexes,
          ChartConstants.percentFraction(25.0d)),
      new StyleVariant(
          2,
          0,
      null)));
  }
    
    ChartStyleDefaults(ChartBuildContext context)
    {
      super(context);
      
      // The chart count is the lookup key, so a context reporting 10 charts gets style 10 with its
      // 5 percent layout and variant; counts such as 4 or 12 match no key set above.
      StyleEntry fusionStyle = styles.getStyle(context.getChartCount());
      setStyleInfo(fusionStyle);
    }
}
