/*
 * Builds a ColorBlend from a fixed index, a fixed mode and a context-dependent base color.
 */
package tika.words.internal;

final class IndexedRecordHandler extends AbstractRecordHandler
{

	public IndexedRecordHandler(int index, ColorValue mode)
	{
		this.index = index;
		this.mode = mode;
	}

	private int index;
	private ColorValue mode;

	@Override
	public final FillStyle buildRule(RenderContext2 context)
	{
		// The base is the context color only at depth 2; any other depth uses BLACK_KEY.
		ColorValue bc = context.getDepth() == 2 ?
			context.getColor() :
			ColorValue.BLACK_KEY;

		ColorBlend rs = new ColorBlend(this.index, this.mode, bc);
		return rs;
	}

}
