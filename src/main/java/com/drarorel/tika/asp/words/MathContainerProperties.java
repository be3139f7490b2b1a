/*
 * Container math object, type 19. It holds alignment, gap, padding, width, breakability and
 * spacing as properties, each flagged only when it differs from its default. It also holds a
 * MatrixColumnList in a field outside the property collection. Its only accepted children are
 * office math objects of type 20, such as MathFlaggedProperties.
 */
package com.drarorel.tika.asp.words;

final class MathContainerProperties extends AbstractMathProperties
{
	@Override
	final boolean matches(Node child)
	{
		// Only office math of type 20 is accepted, and the base rules are not consulted.
		if (child.getNodeType() == NodeType.OFFICE_MATH)
		{
			return ((OfficeMath) child).getMathObject().getMathObjectType() == 20;
		}
		return false;
	}

	@Override
	AttrCollection deepClone()
	{
		// Gives the duplicate the result of properties.copy() instead of this container's own
		// MatrixColumnList.
		MathContainerProperties container = (MathContainerProperties) super.deepClone();
		// Replacing the field after super.deepClone gives the clone a list of its own, so a later
		// change to one object's columns does not reach the other.
		container.properties = properties.copy();
		return container;
	}
	
	@Override final int getMathObjectType() { return 19; }

	final void setDirection(int alignment)
	{
		// 2 is the unflagged alignment default, the same as in MathAlignmentProperties.
		setOrRemove(15230, alignment, alignment != 2);		
	}

	final int getGap()
	{
		return (int) getValueOrDefault(15500);
	}

	final void setGap(int topGap) 
	{
		// Gap under 15500 and padding under 15490 both treat 0 as the unflagged default.
		setOrRemove(15500, topGap, topGap != 0);
	}

	final int getPadding()
	{
		return (int) getValueOrDefault(15490);
	}

	final void setPadding(int bottomGap) 
	{
		setOrRemove(15490, bottomGap, bottomGap != 0);
	}

	final int getWidth()
	{
		return (int) getValueOrDefault(15480);
	}

	final void setWidth(int maxWidth)
	{
		// Widths above 0x7BC0 (31680) are clamped, so 40000 becomes 31680. Zero and negative
		// values pass through unchanged, and zero is the unflagged default.
		if (maxWidth > 0x7BC0)
			maxWidth = 0x7BC0;
		// A clamped width is still nonzero and so is always flagged. A negative width is flagged
		// as it stands.
		setOrRemove(15480, maxWidth, maxWidth != 0);
	}

	final void setBreakable(boolean fitToWidth)
	{
		// Only true is flagged.
		setOrRemove(15470, fitToWidth, fitToWidth);
	}

	final int getSpacingAfter()
	{
		return (int) getValueOrDefault(15270);
	}

	final void setSpacingAfter(int verticalPadding)
	{
		setOrRemove(15270, verticalPadding, verticalPadding != 0);
	}

	final int getSpacingBefore()
	{
		return (int) getValueOrDefault(15260);
	}

	final void setSpacingBefore(int rowGap)
	{
		setOrRemove(15260, rowGap, rowGap != 0);
	}

	final MatrixColumnList getProperties() { return properties; }

	/**
	 * Created along with the object, so a new container starts with an empty column list.
	 */
	private MatrixColumnList properties = new MatrixColumnList();

}
