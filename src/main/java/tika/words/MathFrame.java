/*
 * Presents an OfficeMath object as an inline, non-image frame. The constructor lays the math out
 * once with MathLayoutVisitor. The frame's packed width and height are the layout box's right and
 * bottom edges, so the size depends on that layout finishing before any getter runs. Link,
 * description, chart and similar queries return fixed empty or false answers. The laid-out node
 * and an alignment derived from the math group's justification are exposed for callers that render
 * it.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedFloatPair;

class MathFrame extends ShapeWrapper4
{
	private OfficeMath math;
	private MathLayoutNode layout;

	MathFrame(OfficeMath math)
	  throws Exception
	{
		this.math = math;
		this.layout = new MathLayoutVisitor().layoutMath(this.math);
		// The size comes from the layout box's right and bottom edges, not from a width and height
		// pair.
		this.packedSize = PackedFloatPair.packFloats(this.layout.layoutBox.getRight(), this.layout.layoutBox.getBottom());
	}

	@Override
	final void setContext(InlineShape inline)
	{
	  // The inline context is not stored; the call only repacks the size from the current layout
	  // box when a layout exists.
	  if (this.layout != null)
	    this.packedSize = PackedFloatPair.packFloats(this.layout.layoutBox.getRight(), this.layout.layoutBox.getBottom());
	}
	@Override
	final double getHeight()
	{
	  return PackedFloatPair.unpackY(this.packedSize);
	}

	@Override
	final double getWidth()
	{
	  // Read straight from the low 32 bits of the packed size, with no resolveSize step.
	  return Float.intBitsToFloat((int)this.packedSize);
	}

	@Override
	final Node getNode() {
	  return this.math;
	}

	@Override
	final boolean isInline() {
	  return true;
	}

	@Override
	final boolean isImage() {
	  return false;
	}

	@Override
	final boolean isPlaceholder() {
	  return true;
	}

	@Override
	final boolean hasImage() {
	  return false;
	}

	@Override
	final boolean getHidden()
	{
	  return false;
	}

	@Override
	final String getHRef()
	{
	  return "";
	}

	@Override
	final String getDescription()
	{
	  return "";
	}

	@Override
	final boolean hasChildNodes()
	{
	  return false;
	}

	@Override
	final boolean isWordArt()
	{
	  return false;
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
	  return 0;
	}

	final MathLayoutNode getLayout()
	{
	  return this.layout;
	}

	final int getAlignment()
	{
	  // A math object that is not a MathGroupNode gets the default alignment 1.
	  MathGroupNode group = 
	    (MathGroupNode)CollectionUtil.safeCast(this.math.getMathObject(), MathGroupNode.class);
	  if (group == null) {
	    return 1;
	  }
	  // Justification 3 maps to alignment 0 and 4 maps to 2; any other value gives 1.
	  switch (group.getJustification())
	  {
	  case 3:
	    return 0;
	  case 4:
	    return 2;
	  }
	  return 1;
	}
}
