/*
 * Measures and places one row of text labels along an axis. A row is either bound, built with a
 * series and a paragraph layout whose limit sets its starting height, or unbound, with neither.
 * measure must run before layout. measure creates a label for each flagged cell and raises the row
 * height to fit the tallest one. layout then puts the collected labels side by side in equal-width
 * slots, each centred, on a new canvas.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class LabelRowLayout
{
	private LabelRowLayout(AxisLayout context, ChartSeries series, ParagraphLayout format, int index, boolean unbound)
	{
		this.context = context;
		this.series = series;
		this.format = format;
		this.index = index;
		// The extent starts at the format's unpacked limit, or 0 with no format, and measure can
		// only raise it.
		extent = (format == null) ? 0 : com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(format.getLimit());
		this.unbound = unbound;
	}

	static LabelRowLayout create(AxisLayout axis, ChartSeries series, ParagraphLayout format, int index)
	{
		return new LabelRowLayout(axis, series, format, index, false);
	}

	static LabelRowLayout create(AxisLayout axis, int index)
	{
		return new LabelRowLayout(axis, null, null, index, true);
	}

	final void measure(float width, ChartValuePoint[] cells, boolean reverse) throws Exception
	{
		for (int i = 0; i < cells.length; i++)
		{
			ChartValuePoint cell = null;
			if (reverse)
				cell = cells[cells.length - (i + 1)];
			else
				cell = cells[i];

			// Cells whose flags are zero get no label and so no slot in layout; only flagged cells
			// advance the row.
			if (cell.getFlags() != 0)
			{
				// An unbound row formats the cell itself, while a bound row looks up the point
				// with the cell's index in the series' format source.
				ChartValuePoint format = unbound ? cell : series.getFormatSource().getPoint(cell.getIndex());
				TextShapeBuilder item = context.createLabel(width, format);
				com.drarorel.tika.asp.words.internal.NodeUtils.add(items, item);
				extent = Math.max(extent, item.getBounds().getHeight());
			}
		}
	}

	final com.drarorel.tika.asp.words.internal.DrawCanvas layout(float width, float top)
	{
		com.drarorel.tika.asp.words.internal.DrawCanvas shape = new com.drarorel.tika.asp.words.internal.DrawCanvas();
		// Unbound rows have a null format, so only bound rows add the format's result first.
		if (!unbound)
			shape.append(format.getResult());

		float left = top;
		for (TextShapeBuilder r : items)
		{
			TextShapeBuilder item = r;
			if (!item.isEmpty())
			{
				float left_space = 0;
				// Centres the label in its slot: with width 40 and a label 30 wide the offset is
				// 5; with extent 12 and a label 8 high, top_space is 2.
				left_space = (width - item.getBounds().getWidth()) / 2;
				float top_space = (extent - item.getBounds().getHeight()) / 2;

				item.getLayout().applyTransform(new com.drarorel.tika.asp.words.internal.Transform(1, 0, 0, 1, left + left_space, top_space));
				shape.append(item.getLayout());
			}
			// Empty labels still advance by a full width, so later labels stay in their own slots.
			left += width;
		}
		return shape;
	}

	final int getIndex()
	{
		return index;
	}

	final float getExtent()
	{
		return extent;
	}

	private ArrayList<TextShapeBuilder> items = new ArrayList<TextShapeBuilder>();
	private AxisLayout context;
	private ChartSeries series;
	private ParagraphLayout format;
	private int index;
	private boolean unbound;
	private float extent;
}
