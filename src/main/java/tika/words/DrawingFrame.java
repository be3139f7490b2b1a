/*
 * Adapts a ShapeBase to the ShapeWrapper4 frame interface. Its size is packed from the shape's
 * width and height as two floats, and the width and height getters first call resolveSize before
 * reading that packed value. Most queries (hidden, link, description, wrap type, image) are
 * forwarded to the shape. It always reports itself as anchored and never as WordArt.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedFloatPair;

final class DrawingFrame extends ShapeWrapper4
{
	private ShapeBase shape;

	DrawingFrame(ShapeBase shape)
	{
	  this.shape = shape;
	  // Width and height are narrowed to float and packed into one long, which the getters below
	  // unpack.
	  this.packedSize = PackedFloatPair.packFloats((float)shape.getWidth(), (float)shape.getHeight());
	}

	@Override
	final void setContext(InlineShape inline) {
	  this.context = inline;
	}

	@Override
	final double getWidth()
	  throws Exception
	{
	  resolveSize();
	  // The width is the low 32 bits of the packed size, read as a float; the height comes from
	  // unpackY.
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
	final Node getNode() {
	  return this.shape;
	}

	@Override
	final boolean isInline()
	{
	  // Wrap type 0 counts as inline; every other wrap type is not.
	  if (this.shape.getShapeAttrs().getWrapType() == 0) return true;
	  return false;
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
	  return false;
	}

	@Override
	final boolean isAnchored()
	{
	  return true;
	}

	@Override
	final boolean hasChart()
	{
	  // Only Shape instances can report a chart or SmartArt; any other ShapeBase yields false.
	  Shape shape = (Shape)CollectionUtil.safeCast(this.shape, Shape.class);
	  if (shape == null) return false;
	  return shape.hasChart();
	}

	@Override
	final boolean hasSmartArt()
	{
	  Shape shape = (Shape)CollectionUtil.safeCast(this.shape, Shape.class);
	  if (shape == null) return false;
	  return shape.hasSmartArt();
	}

	@Override
	final int getWrapType()
	{
	  return this.shape.getWrapType();
	}
}
