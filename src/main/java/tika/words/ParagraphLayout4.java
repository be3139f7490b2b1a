/*
 * Wraps a table cell as a layout whose visit is framed by visitBookmark and exitBookmark, walking
 * the cell's first child, border and shading block chains in that order. Measurements are taken
 * relative to baseOffset, a packed point with x in the low and y in the high 32 bits, and scaled
 * down by 1000.
 */
package tika.words;

import tika.words.internal.Rect2;

/// Table cell entity wrapper
///
final class ParagraphLayout4 extends ShapeLayout5 {
	ParagraphLayout4(Cursor cell, long baseOffset, int index) {
		super(cell);
		this.baseOffset = baseOffset;
		this.baseIndex = index;
	}

	@Override
	final void processElement(ElementVisitor2 visitor) throws Exception {
		TableCell current = (TableCell)this.element;

		visitor.visitBookmark(this);
		visitChildren(visitor, current.getFirstChild());
		visitChildren(visitor, current.getBorder());
		visitChildren(visitor, current.getShading());
		visitor.exitBookmark(this);
	}

	/**
	 * The recursion visits the primary part, then the node itself as a composite, then a visible
	 * secondary part; a null or empty node ends the branch.
	 */
	private static void visitChildren(ElementVisitor2 visitor, BlockNode xfrm) throws Exception {
		if (xfrm == null || xfrm.isEmpty()) {
			return;
		}

		visitChildren(visitor, xfrm.getPrimaryPart());
		visitComposite(visitor, (CompositeLayoutEntity)xfrm);

		if (xfrm.getSecondaryPart() != null) {
			if (xfrm.getSecondaryPart().isVisible()) {
				visitChildren(visitor, xfrm.getSecondaryPart());
			}
		}
	}

	private static void visitComposite(ElementVisitor2 visitor, CompositeLayoutEntity composite) throws Exception {
		ShapeLayout5 layout = new ShapeLayout5(composite);

		// Top is scaled by 1000, so 2500 becomes 2.5.
		layout.setTop(composite.getTop() / 1000.0f);
		visitor.exitRun(layout);
		visitChildren(visitor, composite.getFirstChild());
		visitor.enterRun(layout);
	}

	final int computeTrimOffset() throws Exception {
		TableCell cell = (TableCell)element;
		// Integer.MIN_VALUE marks that no trim applies.
		if (cell.isFirstInRow() || cell.isEmpty()) {
			return Integer.MIN_VALUE;
		}
		if (!((GridSettings)((ChainRoot)cell.getParent()).getProps()).hasOffsets()) {
			return Integer.MIN_VALUE;
		}

		int offset = element.getLeft() - (int)baseOffset;
		// This is half the grid offset stored at the previous cell's row index; e.g. left 5000,
		// base x 1000 and grid offset 600 give 4000 - 300 = 3700 for a non-container cell.
		int prevOffset = ((GridSettings)((ChainRoot)cell.getParent()).getProps()).getOffsets()[((TableCell)cell.getPrevSibling()).getIndexInRow()] / 2;
		if (cell.isContainer()) {
			return offset + element.getWidth() + prevOffset;
		}
		return offset - prevOffset;
	}

	final int getBaseIndex() {
		return baseIndex;
	}

	@Override
	final float getWidth() {
		return (element.getLeft() - (int)baseOffset) / 1000.0f;
	}

	@Override
	final float getHeight() throws Exception {
		return getLengthTwips() / 1000.0f;
	}

	final int getLengthTwips() throws Exception {
		return element.getTop() - (int)(baseOffset >> 32);
	}

	final Rect2 translate(Builder builder) throws Exception {
		Rect2 r = builder.getLayoutSpace().getBounds();
		return new Rect2(r.getLeft() - (int)baseOffset, r.getTop() - (int)(baseOffset >> 32), r.getWidth(), r.getHeight());
	}

	private long baseOffset = 0;
	private int baseIndex;
}
