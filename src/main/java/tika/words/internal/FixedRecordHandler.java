package tika.words.internal;

/**
 * Handler that always returns the same fill style built from one color.
 */
final class FixedRecordHandler extends AbstractRecordHandler
{
	private FillStyle result;
	public FixedRecordHandler(ColorValue color)
	{
		// Built once, so every buildRule call returns this same instance whatever the context.
		this.result = new ShapeWrapper(color);
	}

	@Override
	public final FillStyle buildRule(RenderContext2 context)
	{
		return result;
	}

}
