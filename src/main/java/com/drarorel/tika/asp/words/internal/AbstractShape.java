package com.drarorel.tika.asp.words.internal;

public abstract class AbstractShape extends TransformableNode
{
	protected AbstractShape(int nodeType)
	{
		super(nodeType);
	}

	public final GradientStop[] getSegments()
	{
		return segments;
	}
	public final void setSegments(GradientStop[] value)
	{
		segments = value;
	}
	private GradientStop[] segments;

	public final float[] getWeights()
	{
		return weights;
	}
	public final void setWeights(float[] value)
	{
		weights = value;
	}
	private float[] weights;

	public final float[] getOffsets()
	{
		return offsets;
	}
	public final void setOffsets(float[] value)
	{
		offsets = value;
	}
	private float[] offsets;

	/**
	 * A shape with no segments is left alone. Each stop's color is replaced in place. Weights and
	 * offsets are not touched.
	 */
	@Override
	public void applyTransform(Transformer transformer) throws Exception
	{
		if (segments == null)
		{
			return;
		}
		for (int i = 0; i < segments.length; i++)
		{
			segments[i].setColor(transformer.transform(segments[i].getColor()));
		}
	}
}
