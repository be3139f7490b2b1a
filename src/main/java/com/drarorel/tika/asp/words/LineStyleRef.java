package com.drarorel.tika.asp.words;

final class LineStyleRef extends CopyableElement
{
	final LineFormat buildLine(RenderContext2 context) throws Exception
	{
		// The index is 1-based. Zero, or missing series data, yields a fresh default line.
		if (index != 0 && context.getSeriesData() != null)
		{
			// For example, index 3 reads entry 2.
			LineFormat line = context.getSeriesData().getLineStyle(this.index - 1);
			line.applyTo(getFormatData());
			return line;
		}
		return new LineFormat();
	}

	final int getIndex()
	{
		return this.index;
	}

	final void setIndex(int value)
	{
		this.index = value;
	}

	private int index;
}
