/*
 * Renderer that holds an Angle and a scaled flag and draws nothing itself. It turns the given
 * bounds into a rectangle shape rotated about the bounds' center by the angle's degrees.
 * renderNode builds the rotation with createTransform, maps the bounds through it with adjustRect,
 * and sets that same transform on the shape. applyStyle writes the angle value, rounded to an int,
 * and the flag as one XML element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.AbstractShape;
import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.RectangleShape2;
import com.drarorel.tika.asp.words.internal.Transform;

class LineConnection implements Renderer
{
	@Override
	public final Renderer copyRenderer()
	{
		// The copy shares this Angle reference rather than holding its own copy of it.
		LineConnection result = new LineConnection();
		result.properties = this.properties;
		result.scaled = this.scaled;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		if (!NodeUtils.isSameType(this, obj))
			return false;

		LineConnection another = (LineConnection) obj;
		return another.scaled == this.scaled && NodeUtils.areEqual(another.properties, this.properties);
	}

	@Override
	public int hashCode()
	{
		int result = 0;
		result ^= BooleanHasher.hash(properties.getValue());
		result ^= BooleanHasher.hash(scaled);
		return result;
	}

	@Override
	public final boolean isRendering()
	{
		return false;
	}

	@Override
	public final void writeTo(RenderContext2 context)
	{
	}

	@Override
	public final AbstractShape renderNode(RectF bounds, RenderContext2 context, boolean visible)
	{
		Transform tf = createTransform(bounds);
		RectF rect = adjustRect(bounds, tf);
		RectangleShape2 shape = new RectangleShape2(rect);
		shape.setTransform(tf);
		// The context transform is added only for visible shapes, after the shape's own transform is set.
		if (visible)
		{
			Transform tagTf = NodeUtils.computeTransform(context, rect);
			shape.getTransform().multiply(tagTf);
		}
		return shape;
	}

	private static RectF adjustRect(RectF rect, Transform transform)
	{
		if (transform == null)
			return rect;

		// A transformed width or height that tests as zero is replaced by 1, and the x and y of
		// the transformed rectangle are kept.
		RectF tagRect = transform.transformRect(rect);
		float w = (DoubleUtil.isZero(tagRect.getWidth())) ? 1f : tagRect.getWidth();
		float h = (DoubleUtil.isZero(tagRect.getHeight())) ? 1f : tagRect.getHeight();
		return new RectF(tagRect.getX(), tagRect.getY(), w, h);
	}

	private Transform createTransform(RectF rect)
	{
		// A zero angle yields no transform, and adjustRect then returns the bounds object
		// unchanged.
		if (DoubleUtil.isZero(properties.getDegrees()))
			return null;

		Transform tf = new Transform();
		// The pivot is the midpoint of the bounds: left 0, right 100, top 0 and bottom 50 pack the
		// point (50, 25).
		long center = FixedPoint.pack((rect.getLeft() + rect.getRight()) / 2, (rect.getTop() + rect.getBottom()) / 2);
		tf.rotateAt((float) properties.getDegrees(), center);
		return tf;
	}

	@Override
	public final void applyStyle(XmlWriter writer, boolean toLine)
	{
		// When toLine is set, the element and both attributes use the w14 prefix; otherwise the
		// element is a:lin and its attributes have no prefix.
		String attr = (toLine) ? "w14:lin" : "a:lin";
		writer.writeStartElement(attr);
		writer.writeIntAttribute(toLine ? "w14:ang" : "ang", NodeUtils.roundToInt(this.properties.getValue()));
		writer.writeBooleanAttribute(toLine ? "w14:scaled" : "scaled", scaled);
		writer.closeElementNamed(attr);
	}

	final Angle getProperties()
	{
		return this.properties;
	}

	final void setProperties(Angle value)
	{
		this.properties = value;
	}

	final boolean isScaled()
	{
		return this.scaled;
	}

	final void setScaled(boolean value)
	{
		this.scaled = value;
	}

	private Angle properties = new Angle();
	private boolean scaled;

}
