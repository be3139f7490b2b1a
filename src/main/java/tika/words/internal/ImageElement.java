/*
 * Holds image content as raw bytes under type id 2, together with opacity, color segments, bounds
 * and a flag. A Transform visitor may replace the bytes.
 */
package tika.words.internal;

public class ImageElement extends GraphicElement
{
	public ImageElement(byte[] imageBytes, boolean b)
	{
		this(imageBytes);
		// The boolean argument's value is never read: this overload always sets flag to true.
		flag = true;
	}

	public ImageElement(byte[] imageBytes)
	{
		// The index defaults to 0 and flag stays false.
		this(imageBytes, 0);
	}

	public ImageElement(byte[] imageBytes, int m)
	{
		super(2);
		this.imageBytes = imageBytes;
		setTransform(new Matrix());
		setIndex(m);
	}

	@Override
	public final void accept(Transform visitor) throws Exception
	{
		// The visitor's return value replaces the stored array.
		imageBytes = visitor.transformBytes(imageBytes);
	}

	public final byte[] getImageBytes()
	{
		return imageBytes;
	}

	public final void setImageBytes(byte[] value)
	{
		imageBytes = value;
	}

	public final float getOpacity()
	{
		return opacity;
	}

	public final void setOpacity(float opacity)
	{
		this.opacity = opacity;
	}

	public final ColorValue[] getSegments()
	{
		return segments;
	}

	public final void setSegments(ColorValue[] segments)
	{
		this.segments = segments;
	}

	public final Rect getBounds()
	{
		return bounds;
	}

	public final void setBounds(Rect bounds)
	{
		this.bounds = bounds;
	}

	public final boolean isFlag()
	{
		return flag;
	}

	private byte[] imageBytes;

	/**
	 * Opacity starts at the negative of Float.MAX_VALUE.
	 */
	private float opacity = -3.4028235E38F;

	private ColorValue[] segments;

	private Rect bounds = Rect.empty;

	private boolean flag;
}
