package tika.words;

/**
 * A ShapeBase2 styled with plain, paragraph and border styles for the chart index. Line colours
 * come from the char formats and fill colours from the para formats.
 */
final class SeriesIndexer extends ShapeBase2
{
	private static int[] indexTable = new int[]
	{
		3,
		8,
		10,
		11,
		9,
		1,
		7,
		4,
		2
	};
	static int mapIndex(int num)
	{
		// num must be non-negative, since a negative remainder would fall outside the table. For
		// example, 10 % 9 = 1 gives 8.
		int idx = num % 9;
		return indexTable[idx];
	}
	@Override
	final ContextNode lineColor(int num)
	{
		return pickColor(num, getShapeStyle().getCharFormat().getFormats());
	}

	@Override
	final ContextNode fillColor(int num)
	{
		return pickColor(num, getShapeStyle().getParaFormat().getFormats());
	}

	SeriesIndexer(RenderContext3 ctx)
	{
		
		super(ctx);
		setShapeStyle(new StyleEntry2(StyleFactory3.createPlainStyle(ctx.getChartIndex()), StyleFactory3.createParaStyle(ctx.getChartIndex(), false), StyleFactory3.getBorderStyle(ctx.getChartIndex())));
	}
}
