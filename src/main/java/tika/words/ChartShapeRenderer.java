/*
 * Lays out the shape's linked DocumentShape with ChartLayouter, entering its page setup on the
 * transform and, when it has a theme, using that theme as the shape cursor during layout.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;

final class ChartShapeRenderer implements Converter
{
	ChartShapeRenderer(ShapeBase shape) { this.shape = shape; }

	@Override
	public final Glyph2 convert(ShapeContext context) throws Exception
	{
		context.getTransform().enter(this.getChart().getPageSetup());

		boolean hasTheme = this.getChart().getTheme() != null; ColorContext savedCursor = context.getShape().getCursor();
		if (hasTheme) { context.getShape().setCursor(this.getChart().getTheme()); }

		Glyph2 layout = ChartLayouter.layoutShape(this.shape, new RenderContext3(this.getChart(), context));

		// Restores the cursor, then pops the transform, undoing setup in reverse order.
		if (hasTheme) context.getShape().setCursor(savedCursor);
		context.getTransform().pop();

		return layout;
	}

	private DocumentShape getChart()
	{ return CollectionUtil.cast(this.shape.getTextBoxLink(), DocumentShape.class); }

	private ShapeBase shape;
}
