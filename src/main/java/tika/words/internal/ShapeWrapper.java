/*
 * Fill style with type id 0 that wraps one non-null ColorValue. It counts as empty when that
 * value's kind is 0, and a Transform visitor may replace the value.
 */
package tika.words.internal;

public class ShapeWrapper extends FillStyle
{
	public ShapeWrapper(ColorValue colorValue)
	{
		super(0);
		setSegment(colorValue);
	}

	public final ColorValue getSegment()
	{
		return segment;
	}

	public final void setSegment(ColorValue value)
	{
		// The constructor goes through this setter, so a null value is rejected at construction as
		// well.
		if (value == null) 			throw new NullPointerException("value");
		segment = value;
	}

	@Override
	public final boolean isEmpty()
	{
		return segment.getKind() == 0;
	}

	@Override
	public final void accept(Transform visitor)
	{
		segment = visitor.transformStyle(segment);
	}

	private ColorValue segment;
}
