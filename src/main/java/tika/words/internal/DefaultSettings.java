/*
 * Applies the default matrix from Checks to the color state when a document is visited, and to
 * each style color that is transformed.
 */
package tika.words.internal;

public final class DefaultSettings extends AbstractRenderer
{
	@Override
	public final void visitDocument(ContentContext context)
	{
		context.getColorState().apply(Checks.getDefaultMatrix());
	}

	@Override
	public final ColorValue transformStyle(ColorValue style)
	{
		return ColorMatrix.transformColor(style, Checks.getDefaultMatrix());
	}
}
