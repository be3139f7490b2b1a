/*
 * Gathers layout context for one paragraph entity: the active frames before and after it, and the
 * container runs between its first and last nodes. Subclasses do the work in applyLayout. The
 * static helpers work out the horizontal span of a cell within its row, whether a border applies,
 * and which cursor to use. All size helpers return zero widths when the document layout is simple.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Rect2;

import java.util.ArrayList;

abstract class LayoutSpan {
	LayoutSpan(ParagraphEntity owner) {
		this.owner = owner;
		// owner must be assigned first, because both collectFrames and the run lookup read it.
		frames = collectFrames();
		runs = this.owner.getRunsBetween((ContainerEntity) this.owner.getFirstNode(), this.owner.getLastNode());
	}

	// True when no non-empty cell of the same row follows this one.
	static boolean isLastOfType(ContainerEntity cell) {
		ContainerEntity next = (ContainerEntity) cell.getNextSibling();
		while (next != null && next.getRowStart() == cell.getRowStart() && next.isEmpty()) {
			next = (ContainerEntity) next.getNextSibling();
		}
		return next == null || next.getRowStart() != cell.getRowStart();
	}

	static boolean allowsBorder(ContainerEntity cell) {
		// A border is refused only when the cell has one, the layout is not simple, and its parent
		// cell layout's formatting kind is 1.
		boolean allowsBorder = true;
		if (cell.getBorder() != null && !cell.getDocumentLayout().isSimple()) {
			CellLayout layout = (CellLayout) cell.getLayoutParent();
			if (((CellFormatting) layout.getFormatting()).getKind() == 1) {
				allowsBorder = false;
			}
		}
		return allowsBorder;
	}

	static Rect2 computeSpan(ContainerEntity cell, int bottom) throws Exception {
		ContainerEntity rowStart = cell.getRowStart();
		ContainerEntity prev = (ContainerEntity) cell.getPrevSibling();
		int prevRight = 0;
		// A previous sibling from another row does not count, so the first cell of a row starts at
		// 0.
		if (prev != null && prev.getRowStart() == rowStart) {
			prevRight = prev.getRight();
		}
		int right;
		// When no non-empty cell follows in the row, the span stretches to the containing
		// paragraph's right edge. Otherwise it stops at the cell's own right edge.
		if (isLastOfType(cell)) {
            ParagraphEntity paragraph = (ParagraphEntity) cell.getContainer();
			right = paragraph.getRight();
		} else {
			right = cell.getRight();
		}
		// For example, a previous right of 100, a cell right of 250, a top of 40 and a bottom of
		// 90 give the rectangle (100, 40, 150, 50).
		return new Rect2(prevRight, cell.getTop(), right - prevRight, bottom - cell.getTop());
	}

	/**
	 * Returns replacement only when node is a BorderBox and the type code of its first node has
	 * flag 256 in CharKindTable. In every other case it returns node unchanged.
	 */
	static Cursor selectReplacement(Cursor node, Cursor replacement) throws Exception {
        BorderBox borderBox;
        if ((borderBox = CollectionUtil.asType(node, BorderBox.class)) != null) {
            int typeCode;
			if (CharKindTable.hasFlag256((typeCode = ((TypedElement) borderBox.getFirstNode()).getTypeCode()))) {
				return replacement;
			}
		}
		return node;
	}

	/**
	 * Adds the border width and the shading width when each is present, so a cell with neither
	 * returns 0.
	 */
	final int borderWidthOf(ContainerEntity cell) throws Exception {
		if (isSimpleLayout()) {
			return 0;
		}
		int width = 0;
		if (cell.getBorder() != null) {
			width += cell.getBorder().getWidth();
		}
		if (cell.getShading() != null) {
			width += cell.getShading().getWidth();
		}
		return width;
	}

	abstract void applyLayout() throws Exception;

    private ParagraphEntity owner;

    private ArrayList<Builder> frames;

    private ArrayList<ContainerEntity> runs;

	/**
	 * Returns the greatest frame-box bottom among the frames whose shape bounds intersect the
	 * given bounds, or 0 when none intersect.
	 */
	final int maxWidthWithin(Rect2 bounds) throws Exception {
		int max = 0;
        for (Builder frame : frames) {
            if (bounds.intersectsWith(frame.getShape(true).getBounds())) {
                max = Math.max(max, frame.getFrameBox().getBottom());
            }
        }
		return max;
	}

	private ArrayList<Builder> collectFrames() {
		ArrayList<Builder> list = new ArrayList<Builder>();
		LayoutSpan.addFrames(list, owner.getLeadingFrames(false));
		LayoutSpan.addFrames(list, owner.getTrailingFrames(false));
		return list;
	}

	/**
	 * A null source adds nothing, and inactive frames are skipped.
	 */
	private static void addFrames(ArrayList<Builder> list, ElementList3 source) {
		if (source != null) {
            for (Builder candidate : source) {
                Builder frame;
                if ((frame = candidate).isActive()) {
                    CollectionUtil.addItem(list, frame);
                }
            }
		}
	}

	final ParagraphEntity getOwner() {
		return owner;
	}

	final ArrayList<ContainerEntity> getRuns() {
		return runs;
	}

	final ArrayList<Builder> getFrames() {
		return frames;
	}

	final boolean isSimpleLayout() {
		return owner.getDocumentLayout().isSimple();
	}
}
