/*
 * Applies this spec's converted style to a stroke style, and copies itself through copyFrom into a
 * fresh instance.
 */
package tika.words;

final class DefaultTextRun extends ArrowSpec
{
	public final void writeTo(tika.words.internal.StrokeStyle style)
	{
		style.getStyle().apply(toStyle());
	}

	public final ArrowSpec copy()
	{
		DefaultTextRun copy = new DefaultTextRun();
		copyFrom(copy);
		return copy;
	}
}
