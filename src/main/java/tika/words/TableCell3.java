/*
 * Lays out one table cell and decides how it takes part in a merge, working from the owning cell
 * node's position type, its container and the following cells. The merge code it stores controls
 * whether a visitor descends into the cell's content and whether the cell counts as having
 * content. The cell box is computed on first use and cached. The second constructor handles a cell
 * drawn on behalf of another one by fixing merge code 4 and shifting the position.
 */
package tika.words;

import tika.words.internal.Rect;

final class TableCell3 extends ShapeLayout5 {
	private int mergeType;
	/**
	 * `Rect.EMPTY` marks "not computed yet"; if the layout bounds are themselves empty, they are
	 * recomputed on every call.
	 */
	private Rect cachedBounds;
	private boolean honorMergeFlag;
	
	TableCell3(WordNode node, boolean honorMergeFlag) throws Exception{
		super(node);
		this.mergeType = 0;
		this.cachedBounds = Rect.EMPTY;
		this.honorMergeFlag = honorMergeFlag;
		updateMergeType();
	}
	
	TableCell3(WordNode node, WordNode mergedWith) throws Exception{
		super(node);
		this.mergeType = 0;
		this.cachedBounds = Rect.EMPTY;
		this.mergeType = 4;
		// Container coordinates are in thousandths of the layout units; for example, a merged-with
		// left of 5000 and an own left of 2000 move this cell 3 to the left.
		setLeft(getLeft() - (((Container) mergedWith.getContainer()).getLeft() - this.element.getContainer().getLeft()) / 1000F);
		setTop(getTop() - (((Container) mergedWith.getContainer()).getTop() - this.element.getContainer().getTop()) / 1000F);
	}

	@Override
	void accept(ElementVisitor2 visitor) throws Exception {
		((WordNode)this.element).isHidden();
		// `enterCell` and `leaveCell` always bracket the call, but the first child and the shading
		// cache are visited only for merge codes 1 and 4.
		visitor.enterCell(this);
		if (this.isMerged()) {
			processElement(visitor, ((WordNode)this.element).getFirstChild());
			processElement(visitor, ((WordNode)this.element).getShadingCache(false));
		}
		visitor.leaveCell(this);
	}

	@Override
	Rect getBounds() throws Exception {
		return this.getCellBox();
	}

	Rect getCellBox() throws Exception {
		if (this.cachedBounds.isEmpty()) {
			this.cachedBounds = NodeUtils.layoutBounds((WordNode)this.element);
		}

		return this.cachedBounds;
	}

	Rect getOffsetBounds() throws Exception {
		Rect cellBox = this.getCellBox();
		// The cell's own left and top are added to the box origin, and the right and bottom values
		// are passed through as they are.
		return new Rect(cellBox.getLeft() + this.getLeft(), cellBox.getTop() + this.getTop(), cellBox.getRight(), cellBox.getBottom());
	}

	boolean isContinuation() {
		return ((TableCellNode)((WordNode)this.element).getOwner()).isVertical();
	}

	Shading getShading() {
		Brush brush = ((IndentProps)((TableCellNode)((WordNode)this.element).getOwner()).getIndentProps()).getBrush();
		Shading shading = new Shading();
		shading.setFill(brush.getFill());
		shading.setStroke(brush.getStroke());
		shading.setTexture(brush.getTexture());
		return shading;
	}

	int getMergeType() {
		return this.mergeType;
	}

	boolean isMerged() {
		return this.mergeType == 1 || this.mergeType == 4;
	}

	boolean hasContent() throws Exception {
		// Returns false whenever the content height is zero or below; otherwise it is true for
		// codes 1, 2 and 3 and false for 4.
		return ((Container)((WordNode)this.element).getContainer()).getHeight() <= 0 ? false : (this.mergeType != 1 && this.mergeType != 2 ? this.mergeType == 3 : true);
	}

	static Border getBorder(WordNode node, int side, Border borderInfo) {
		TableCellNode cellNode = (TableCellNode)node.getOwner();
		// A border passed in by the caller wins; otherwise sides 0 and 3 are resolved against this
		// node, and the other sides are read directly from the spec.
		if (borderInfo != null) {
			return borderInfo;
		} else {
			Border2 borders = ((IndentProps)cellNode.getIndentProps()).getBorder2();
			return side != 3 && side != 0 ? NodeUtils.toBorder(borders.getBorderSpec(side)) : NodeUtils.toBorder(((IndentProps)((TableCellNode)node.getOwner()).getIndentProps()).getBorder2().resolveSpec(side, node));
		}
	}

	static Rect computeBounds(WordNode node) throws Exception {
		Rect bounds = NodeUtils.baseBounds(node);
		GroupWrapper gw = new GroupWrapper((Container)node.getContainer());
		// Node offsets are in thousandths, so for example 2500 becomes 2.5 before the group
		// wrapper's offset is added.
		float left = node.getLeft() / 1000F + gw.getLeft();
		float top = node.getTop() / 1000F + gw.getTop();
		return new Rect(left + bounds.getLeft(), top + bounds.getTop(), bounds.getRight(), bounds.getBottom());
	}

	private void updateMergeType() throws Exception {
		// Position types 0 and 3 map straight to codes 1 and 3. Types 1 and 2 become 1 or 3 when
		// the container is a tail, and 2 otherwise. Any other type throws.
		switch (((TableCellNode)((WordNode)this.element).getOwner()).getPositionType()) {
		case 0:
			this.mergeType = 1;
			break;
		case 1:
			this.mergeType = ((WordNode)this.element).getContainer().isContainerTail() ? 1 : 2;
			break;
		case 2:
			this.mergeType = ((WordNode)this.element).getContainer().isContainerTail() ? 3 : 2;
			break;
		case 3:
			this.mergeType = 3;
			break;
		default:
			throw new IllegalStateException("Unexpected cell merge type.");
		}

		ElementHolder owner = (ElementHolder)((TableCellNode)((WordNode)this.element).getOwner()).getOwner();
		// A code of 2 becomes 3 only when all four holder conditions hold and the flag given to
		// the first constructor is true.
		if (this.mergeType == 2 && owner.isMergeable() && this.honorMergeFlag && !owner.isStoryEnd() && !((ElementHolder)owner.getParent()).isMergeable()) {
			this.mergeType = 3;
		}

		if (this.mergeType == 2) {
			// Walk the following cells as long as their content has no height.
			for(TableCellNode next = ((TableCellNode)((WordNode)this.element).getOwner()).getNextSibling(); next != null && ((Container)next.getStartChild().getContainer()).getHeight() <= 0; next = next.getNextSibling()) {
				// The scan stops at the first following cell with positive height; only
				// zero-height cells before it can turn code 2 into 3.
				if (next.getPositionType() == 3 || ((Container)next.getStartChild().getContainer()).isContainerTail()) {
					this.mergeType = 3;
					return;
				}
			}
		}

	}
}
