package com.drarorel.tika.asp.words;

final class LineStyleRef extends ShapeBase
{
	final BorderStyle resolve(RenderContext2 context) throws Exception
	{
		// The index is 1-based. Zero, or missing series data, yields a fresh default style.
		if (index != 0 && context.getSeriesData() != null)
		{
			// For example, index 3 reads entry 2.
			BorderStyle style = context.getSeriesData().getLineStyle(this.index - 1);
			style.applyTo(getFormatData());
			return style;
		}
		return new BorderStyle();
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
