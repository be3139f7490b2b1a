package tika.words;

/**
 * A ShapeBase2 whose style holds only a char style for the chart index. Line colours are picked
 * per series from that style's formats.
 */
final class NullableSeries extends ShapeBase2
{

	@Override
	final ContextNode lineColor(int seriesIndex)
	{
		return pickColor(seriesIndex, getShapeStyle().getCharFormat().getFormats());
	}

	
	NullableSeries(RenderContext3 ctx)
	{
		
		super(ctx);
		setShapeStyle(new StyleEntry2(StyleFactory3.createCharStyle(ctx.getChartIndex()), null, null));
	}
}
