package tika.words;

final class MathMatrix extends MathObjectBase
{
	@Override final int getMathObjectType() { return 9;}

	/**
	 * Alignment, column gap and row gap use the same property ids and defaults (2, 0, 0) as
	 * MathContainer2.
	 */
	final void setAlignment(int alignment)
	{
		setProperty(15230, alignment, alignment != 2);		
	}

	final void setFenced(boolean fenced)
	{
		setProperty(15240, fenced, fenced);
	}

	final void setStacked(boolean stacked)
	{
		setProperty(15250, stacked, stacked);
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

}
