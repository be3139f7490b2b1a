/*
 * Lays out one row of a matrix-like container, placing each child cell side by side and reporting
 * cell sizes back to the owning container. Layout runs in two passes: layoutEachChild lays out
 * cells and feeds their widths and align offsets to the container by index, and layoutChildren
 * then reads the container's per-index extents back to position each cell. The container must have
 * finished collecting metrics from every row before layoutChildren runs, or the positions use
 * partial values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

class MatrixColumn extends MathNode
{
	MatrixColumn(MathContext context, MathContainer parent, OfficeMath node)
	{
		super(context, node);
		matrix = parent;
		// For this math object type the node's object is a MathFlaggedProperties whose flag makes
		// layout centre each cell within the widest extent instead of using per-column alignment.
		if (node.getMathObject().getMathObjectType() == 20)
		{
			MathFlaggedProperties property = (MathFlaggedProperties) node.getMathObject();
			useMaxWidth = property.isEnabled();
		}
	}

	@Override
	void layoutEachChild() throws Exception
	{
		for (int i = 0; i < getChildren().size(); ++i)
		{
			MathNode c = getChildren().get(i);
			c.layout();
			// The cell's index is passed so the container can keep per-index metrics across all
			// rows; later positioning depends on these.
			matrix.updateColumnMetrics(c.box.getWidth(), c.getAlignOffset(), i);
			mergeHeight(c);
		}
	}

	@Override
	final void addChild(MathNode child)
	{
		// Rejects a cell once this row holds as many as the container's column count, so no row
		// grows wider than the others.
		if (columnCount >= matrix.getColumnsCount())
		{
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n"
					+ "Parameter name: Cannot add column at this index");
		}
		super.addChild(child);
		columnCount++;
	}

	@Override
	protected final void layoutChildren() throws Exception
	{
		float maxWidth = 0;
		if (useMaxWidth)
		{
			for (int i = 0; i < getChildren().size(); ++i)
			{
				// maxWidth is the largest value getColumnHeight returns over this row's indexes;
				// it is later used as the width of the whole row.
				maxWidth = Math.max(maxWidth, matrix.getColumnHeight(i));
			}
		}
		for (int i = 0; i < getChildren().size(); ++i)
		{
			MathNode cli = getChildren().get(i);
			getContent().append(cli.getContent());
			// The value returned by getColumnHeight(i) serves as the horizontal space given to
			// cell i.
			float columnWith = matrix.getColumnHeight(i);
			// Centred mode puts each cell at half the leftover space, e.g. maxWidth 30 and extent
			// 20 gives x 5; otherwise computeColumnX places it relative to accumulatedWidth.
			float xpos = useMaxWidth ? (maxWidth - columnWith) / 2 : computeColumnX(i, cli);
			// Lines up each cell's ascent with the row's ascent so baselines match.
			float ypos = getAscent() - cli.getAscent();
			if (cli.getContent().getTransform() == null)
			{
				cli.getContent().setTransform(new Transform());
			}
			cli.getContent().getTransform().translate(xpos, ypos, 1);
			// accumulatedWidth is the left edge of the next cell; the gap is added only between
			// cells, so extents 10 and 20 with gap 4 place cells at 0 and 14 and give width 34.
			accumulatedWidth += columnWith;
			if (i < getChildren().size() - 1)
			{
				accumulatedWidth += matrix.getColumnGap();
			}
		}
		box = new RectF(box.getLeft(), box.getTop(), useMaxWidth ? maxWidth : accumulatedWidth, box.getHeight());
		addShading();
	}

	float computeColumnX(int i, MathNode child)
	{
		float boxGap = matrix.getColumnHeight(i);
		// Alignment 1 centres, 2 puts the cell at the left edge, 3 at the right edge, and any
		// other value aligns on the container's per-index offset.
		int alignment = columnAlignmentAt(i);
		return computeAlignedX(alignment, child, boxGap, i);
	}

	private float computeAlignedX(int alignment, MathNode child, float freeSpace, int index)
	{
		switch (alignment)
		{
		case 1:
			// Example: accumulatedWidth 14, free space 20, cell width 8 gives 14 + 10 - 4 = 20.
			return accumulatedWidth + (freeSpace / 2) - child.box.getWidth() / 2f;
		case 2:
			return accumulatedWidth;
		case 3:
			return accumulatedWidth + freeSpace - child.box.getWidth();
		default:
			float offset = matrix.getColumnAscent(index);
			// A cell with no align offset (NaN) aligns on its own middle.
			float childOffset = Float.isNaN(child.getAlignOffset()) ? child.box.getWidth() / 2f : child.getAlignOffset();
			return accumulatedWidth + offset - childOffset;
		}
	}

	int columnAlignmentAt(int index)
	{
		// A non-zero fixedAlignment overrides the container's per-column alignments; an index past
		// that array falls back to 0, the offset-based branch.
		if (fixedAlignment != 0)
		{
			return fixedAlignment;
		}
		else if (matrix.getColumnAlignments().length > index)
		{
			return matrix.getColumnAlignments()[index];
		}
		return 0;
	}

	@Override
	final boolean isStretchable()
	{
		return false;
	}

	/**
	 * @return the matrix property value
	 */
	final MathContainer getMatrix()
	{
		return matrix;
	}

	/**
	 * @return the fixedAlignment property value
	 */
	final int getFixedAlignment()
	{
		return fixedAlignment;
	}

	/**
	 * @param fixedAlignment the fixedAlignment property value
	 */
	final void setFixedAlignment(int fixedAlignment)
	{
		this.fixedAlignment = fixedAlignment;
	}

	private float accumulatedWidth;

	private int columnCount;

	private int fixedAlignment = 0;

	private MathContainer matrix;

	private boolean useMaxWidth;
}
