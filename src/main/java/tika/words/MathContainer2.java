package tika.words;

final class MathContainer2 extends MathObjectBase
{
	@Override
	final boolean accepts(Node child)
	{
		// Only office math of type 20 is accepted, and the base rules are not consulted.
		if (child.getNodeType() == 35)
		{
			return ((OfficeMath) child).getMathObject().getMathObjectType() == 20;
		}
		return false;
	}

	@Override
	final PropertyCollection duplicate()
	{
		// Gives the duplicate the result of properties.copy() instead of this container's own
		// ColumnSpecList.
		MathContainer2 container = (MathContainer2) super.duplicate();
		container.properties = properties.copy();
		return container;
	}
	
	@Override final int getMathObjectType() { return 19; }

	final void setAlignment(int alignment)
	{
		setProperty(15230, alignment, alignment != 2);		
	}

	final int getTopGap()
	{
		return (int) getProperty(15500);
	}

	final void setTopGap(int topGap) 
	{
		setProperty(15500, topGap, topGap != 0);
	}

	final int getBottomGap()
	{
		return (int) getProperty(15490);
	}

	final void setBottomGap(int bottomGap) 
	{
		setProperty(15490, bottomGap, bottomGap != 0);
	}

	final int getMaxWidth()
	{
		return (int) getProperty(15480);
	}

	final void setMaxWidth(int maxWidth)
	{
		// Widths above 0x7BC0 (31680) are clamped, so 40000 becomes 31680. Zero and negative
		// values pass through unchanged, and zero is the unflagged default.
		if (maxWidth > 0x7BC0)
			maxWidth = 0x7BC0;
		setProperty(15480, maxWidth, maxWidth != 0);
	}

	final void setFitToWidth(boolean fitToWidth)
	{
		setProperty(15470, fitToWidth, fitToWidth);
	}

	final int getColumnGap()
	{
		return (int) getProperty(15270);
	}

	final void setColumnGap(int columnGap)
	{
		setProperty(15270, columnGap, columnGap != 0);
	}

	final int getRowGap()
	{
		return (int) getProperty(15260);
	}

	final void setRowGap(int rowGap)
	{
		setProperty(15260, rowGap, rowGap != 0);
	}

	final ColumnSpecList getProperties() { return properties; }

	private ColumnSpecList properties = new ColumnSpecList();

}
