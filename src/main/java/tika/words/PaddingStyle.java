/*
 * Box properties with a padding- prefix that can be copied through a private copy constructor.
 */
package tika.words;

final class PaddingStyle extends BoxProperties
{
	PaddingStyle()
	{
		super("padding-");
	}

	private PaddingStyle(PaddingStyle source)
	{
		super(source);
	}

	@Override
	public final Object copy()
	{
		return new PaddingStyle(this);
	}

	final PaddingStyle getAt(int index, boolean rtl)
	{
		// The cast throws ClassCastException if rotateClockwise returns another type.
		return (PaddingStyle)rotateClockwise(index, rtl);
	}
}
