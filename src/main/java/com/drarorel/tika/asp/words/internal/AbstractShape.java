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

	/**
	 * How the gradient continues outside its start and end: the brush wrap mode (0 tile, 1 flip x,
	 * 2 flip y, 3 flip both, 4 clamp), as for an image fill.
	 */
	public final int getLayerIndex()
	{
		return layerIndex;
	}
	public final void setLayerIndex(int value)
	{
		layerIndex = value;
	}
	private int layerIndex;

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
	 * A shape with no segments is left alone. Each stop is replaced by one at the same position with the transformed colour. Weights and
	 * offsets are not touched.
	 */
	@Override
	public void applyTransform(Transformer transformer)
	{
		if (segments == null)
		{
			return;
		}
		for (int i = 0; i < segments.length; i++)
		{
			segments[i] = new GradientStop(transformer.transform(segments[i].getColor()), segments[i].getPosition());
		}
	}
}
