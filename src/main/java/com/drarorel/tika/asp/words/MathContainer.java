package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Container node that stacks its children with gaps between rows and
 * columns and keeps the alignment of its columns.
 */
class MathContainer extends MathNode {
	/**
	 * Creates the container node.
	 * @param context instance of MathContext.
	 * @param caller instance of OfficeMath.
	 */
	MathContainer(MathContext context, OfficeMath caller) {
		// The caller's math object must be a MathContainerProperties; the column count is the size
		// of its column list.
		this(context, caller, ((MathContainerProperties)caller.getMathObject()).getProperties().getCount());
	}

	/**
	 *
	 * @param context instance of MathContext.
	 * @param caller instance of OfficeMath.
	 * @param columns Number of columns or rows.
	 */
	MathContainer(MathContext context, OfficeMath caller, int columns) {
		super(context, caller);
		columnCount = columns;
		columnHeights = new float[columnCount];
		columnDescents = new float[columnCount];
		columnAscents = new float[columnCount];
		columnAlignments = new int[columnCount];
		// Needs the arrays above to exist, and it writes one entry per column property, so that
		// count must not exceed columns.
		fillColumnAlignments(caller);
		columnGap = computeColumnGap(caller);
		rowGap = computeRowGap(caller);
	}

	/**
	 * Computes gap between columns.
	 * @return the column gap.
	 */
	private static float computeColumnGap(final OfficeMath caller) {
		// Base gap is half the run font size, e.g. size 24 gives 12. Padding 1 gives 18, 2 gives
		// 24, 4 with gap 3 gives 12*3/2 = 18, and any other padding keeps 12.
		float result = (float)(caller.getRunPr().getSize() / 2.0);
		if (caller.getMathObject().getMathObjectType() == 19) {
			MathContainerProperties obj = (MathContainerProperties)caller.getMathObject();
			switch (obj.getPadding()) {
				case 1:
					result = result * 1.5f;
					break;
				case 2:
					result = 2.0f * result;
					break;
				case 3:
					// Ignores the font size, e.g. gap 240 gives 240/20/2 = 6.
					result = (float)(obj.getGap() / 20.0) / 2.0f;
					break;
				case 4:
					result = result * obj.getGap() / 2.0f;
					break;
				default:
					break;
			}
		}
		return result;
	}

	/**
	 * Maps property alignment 1 to 2, 2 to 1, 3 to 3 and anything else to 0. It also seeds each
	 * column height with the object width, so updateColumnMetrics can only grow it from there.
	 */
	private void fillColumnAlignments(final OfficeMath caller) {
		if (caller.getMathObject().getMathObjectType() != 19) {
			return;
		}
		MathContainerProperties obj = (MathContainerProperties)caller.getMathObject();
		for (int i = 0; i < obj.getProperties().getCount(); i++) {
			int alignment;
			switch (obj.getProperties().getColumn(i).getHorizontalAlignment()) {
				case 1:
					alignment = 2;
					break;
				case 2:
					alignment = 1;
					break;
				case 3:
					alignment = 3;
					break;
				default:
					alignment = 0;
					break;
			}
			columnAlignments[i] = alignment;
			columnHeights[i] = obj.getWidth();
		}
	}

	/**
	 * Computes gap between rows.
	 * @return the row gap.
	 */
	private static float computeRowGap(final OfficeMath caller) {
		// rowSpacingAfter picks the rule and rowSpacingBefore supplies its value. Types 1 and 10
		// (with 0 or 2 columns) use rule 1.
		int rowSpacingAfter = 0;
		float rowSpacingBefore = 0;
		switch (caller.getMathObject().getMathObjectType()) {
			case 1:
				rowSpacingAfter = 1;
				break;
			case 9:
				MathAlignmentProperties aobj = (MathAlignmentProperties)caller.getMathObject();
				rowSpacingAfter = aobj.getSpacingAfter();
				rowSpacingBefore = aobj.getSpacingBefore();
				break;
			case 10:
				MathScriptProperties sobj = (MathScriptProperties)caller.getMathObject();
				if (sobj.getColumns() == 0 || sobj.getColumns() == 2) {
					rowSpacingAfter = 1;
				}
				break;
			case 19:
				MathContainerProperties cobj = (MathContainerProperties)caller.getMathObject();
				rowSpacingAfter = cobj.getSpacingAfter();
				rowSpacingBefore = cobj.getSpacingBefore();
				break;
			default:
				rowSpacingAfter = 0;
				rowSpacingBefore = 0;
				break;
		}
		// With size 24: rule 1 gives 6, rule 2 gives 12, and unknown rules, including 0, give no
		// gap.
		float result = (float)(caller.getRunPr().getSize() / 2.0);
		switch (rowSpacingAfter) {
			case 1:
				result = result * 0.5f;
				break;
			case 2:
				/* already set before switch */
				break;
			case 3:
				result = (float)(rowSpacingBefore / 20.0) / 2.0f;
				break;
			case 4:
				if (DoubleUtil.isZero(rowSpacingBefore)) {
					result = 0;
					break;
				}
				// E.g. size 24 and value 4 give 12*(2-1) = 12; values between 0 and 2 make the gap
				// negative.
				result = result * (rowSpacingBefore / 2.0f - 1.0f);
				break;
			default:
				result = 0;
				break;
		}
		return result;
	}

	/**
	 * Lays out the contained boxes and places them one below another,
	 * separated by the row gap, then updates the own size, adds shading
	 * and aligns the container vertically.
	 */
	@Override
	protected void layoutChildren() throws Exception {
		// Children must have their final sizes before they are stacked.
		layoutEachChild();

		//Align vertically
		float prevWidth = box.getWidth();
		// Stacking starts below the box's current height. The row gap goes only between children,
		// and the own width ends as the widest of the box and its children.
		float prevHeight = box.getHeight();
		for (int i = 0; i < getChildren().size(); i++) {
			MathNode node = getChildren().get(i);
			getContent().append(node.getContent());
			if (node.getContent().getTransform() == null) {
				node.getContent().setTransform(new Transform());
			}
			float shift = prevHeight;
			if (i > 0) {
				shift += rowGap;
			}
			node.getContent().getTransform().translate(0.0f, shift, 1);
			prevHeight = shift + node.box.getHeight();
			prevWidth = Math.max(prevWidth, node.box.getWidth());
		}

		//Set our own size
		box = new RectF(box.getX(), box.getY(), prevWidth, prevHeight);

		addShading();
		alignVertically();
	}

	/**
	 * Aligns contained formula boxes vertically.
	 */
	private void alignVertically() {
		if (getMath().getMathObject().getMathObjectType() == 19
				|| getMath().getMathObject().getMathObjectType() == 9) {
			// The attribute must be set for these types, because unboxing fails on null. Both
			// cases need at least one child.
			int alignment = (Integer)getMath().getMathObject().getValueOrDefault(15230);
			switch (alignment) {
				case 0:
					setAscent(getChildren().get(0).getAscent());
					break;
				case 1:
					MathNode lastNode = getChildren().get(getChildren().size() - 1);
					// Puts the baseline at the last child's baseline, e.g. height 40 with a last
					// child of height 10 and ascent 7 gives 37.
					setAscent(box.getHeight() - (lastNode.box.getHeight() - lastNode.getAscent()));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Performs measure operations for all children.
	 */
	@Override
	void layoutEachChild() throws Exception {
		// Every child must be a MatrixColumn. All of them are measured before any is laid out.
		measureChildren();
		for (MathNode tempNode : getChildren()) {
			((MatrixColumn)tempNode).layout();
		}
	}

	void measureChildren() throws Exception {
		for (MathNode tempNode : getChildren()) {
			((MatrixColumn)tempNode).layoutEachChild();
		}
	}

	/**
	 * Updates column height, ascent and descent according to box size.
	 * @param boxHeight Current box height.
	 * @param ascent Ascent of the box, or NaN to center it on the line.
	 * @param currColumn Current column index.
	 */
	final void updateColumnMetrics(float boxHeight, float ascent, int currColumn) {
		// Ascent and descent are kept as separate maxima, so the height can exceed any single box:
		// boxes (height 10, ascent 7) and (10, 3) give 7 + 7 = 14.
		if (Float.isNaN(ascent)) {
			//Adjust the ascent and descent by assuming we are rendering
			//elements on the middle of the line.
			columnAscents[currColumn] = Math.max(columnAscents[currColumn], boxHeight / 2.0f);
			columnDescents[currColumn] = Math.max(columnDescents[currColumn], boxHeight / 2.0f);
		} else {
			columnAscents[currColumn] = Math.max(columnAscents[currColumn], ascent);
			columnDescents[currColumn] = Math.max(columnDescents[currColumn], boxHeight - ascent);
		}

		columnHeights[currColumn] = Math.max(columnHeights[currColumn],
			columnAscents[currColumn] + columnDescents[currColumn]);
	}

	/**
	 * Returns stored column height
	 * @param columnIndex The column index
	 * @return float Column height
	 */
	final float getColumnHeight(int columnIndex) {
		return columnHeights[columnIndex];
	}

	final float getColumnAscent(int columnIndex) {
		return columnAscents[columnIndex];
	}

	@Override
	final boolean isStretchable() {
		return false;
	}

	final float getColumnGap() {
		return columnGap;
	}

	final void setColumnGap(float value) {
		columnGap = value;
	}

	final float getRowGap() {
		return rowGap;
	}

	final void setRowGap(float value) {
		rowGap = value;
	}

	final int getColumnsCount() {
		return columnCount;
	}

	private int columnCount;

	/**
	 * Returns the live array; writes change this container's alignments.
	 */
	final int[] getColumnAlignments() {
		return columnAlignments;
	}

	/** Alignment of columns */
	private int[] columnAlignments = null;
	/** Gap between columns */
	private float columnGap;
	/** Gap between rows */
	private float rowGap;
	/** The height of columns (rows) */
	private float[] columnHeights;
	/** Maximum ascent of columns */
	private float[] columnAscents;
	/** Maximum descent of columns */
	private float[] columnDescents;
}
