/*
 * Adapts a ShapeBase to the ShapeWrapper4 frame interface, starting from the shape's bounds in
 * points as its packed size. The width and height getters call resolveSize before unpacking. The
 * overridden computeSize prefers two shape attributes, 4160 and 4161, when both are positive, and
 * otherwise defers to the base computation. isAbsolute applies the same test. An inline context is
 * stored only for shapes that are not chained to a previous or next inline.
 */
package tika.words;

import tika.words.internal.PackedFloatPair;

final class ShapeFrame extends ShapeWrapper4
{
	private ShapeBase shape;

	ShapeFrame(ShapeBase shape)
	{
	  this.shape = shape;
	  this.packedSize = this.shape.getBoundsInPointsRect().toPackedSize();
	}

	@Override
	final void setContext(InlineShape inline)
	{
	  // An inline with a next or previous link is chained, and the earlier context is left in
	  // place.
	  boolean shapeIsChained = (inline.getNext() != null) || (inline.getPrev() != null);
	  if (!shapeIsChained)
	    this.context = inline;
	}

	@Override
	final double getWidth()
	  throws Exception
	{
	  resolveSize();
	  return Float.intBitsToFloat((int)this.packedSize);
	}

	@Override
	final double getHeight()
	  throws Exception
	{
	  resolveSize();
	  return PackedFloatPair.unpackY(this.packedSize);
	}

	@Override
	protected final long computeSize()
	  throws Exception
	{
	  // Both attributes are unboxed as Double, so each must be present with a Double value.
	  double left = ((Double)this.shape.getShapeAttrs().getAttribute(4160))
	    .doubleValue();

	  double top = ((Double)this.shape.getShapeAttrs().getAttribute(4161))
	    .doubleValue();

	  // Both values must be strictly positive. For example, 120 and 80 pack as (120f, 80f), while
	  // 0 for either falls back to the base size.
	  boolean hasAbsoluteSize = (left > 0.0D) && (top > 0.0D);
	  if (hasAbsoluteSize)
	  {
	    return PackedFloatPair.packFloats((float)left, 
	      (float)top);
	  }

	  return super.computeSize();
	}

	@Override
	final boolean isAbsolute()
	{
	  double left = ((Double)this.shape.getShapeAttrs().getAttribute(4160))
	    .doubleValue();

	  double top = ((Double)this.shape.getShapeAttrs().getAttribute(4161))
	    .doubleValue();

	  // The same test as in computeSize, so this is true exactly when computeSize uses the
	  // attribute values.
	  return (left > 0.0D) && (top > 0.0D);
	}

	@Override
	final Node getNode() {
	  return this.shape;
	}

	@Override
	final boolean isInline()
	{
	  return this.shape.isInline();
	}

	@Override
	final boolean isImage()
	{
	  return this.shape.isImage();
	}

	@Override
	final boolean hasImage()
	  throws Exception
	{
	  return isImageShape(this.shape);
	}

	@Override
	final boolean getHidden()
	{
	  return this.shape.getShapeProps().getHidden();
	}

	@Override
	final String getHRef()
	{
	  return this.shape.getHRef();
	}

	@Override
	final String getDescription()
	{
	  return this.shape.getTarget();
	}

	@Override
	final boolean hasChildNodes()
	{
	  return this.shape.hasLeadingContent();
	}

	@Override
	final boolean isWordArt()
	{
	  return this.shape.isWordArt();
	}

	@Override
	final boolean isAnchored()
	{
	  return false;
	}

	@Override
	final boolean hasChart()
	{
	  return false;
	}

	@Override
	final boolean hasSmartArt()
	{
	  return false;
	}

	@Override
	final int getWrapType()
	{
	  return this.shape.getWrapType();
	}

	@Override
	final boolean isLocked()
	{
	  return this.shape.isLocked();
	}
}
