/*
 * Visits a table cell's row between visitHyperlink and finish, running a ParagraphLayout4 for each
 * row cell, based at the element's left twips.
 */
package tika.words;

final class SectionLayout extends ShapeLayout5 {
	SectionLayout(Cursor cursor) {
		super(cursor);
	}

	@Override
	final void processElement(ElementVisitor2 visitor) throws Exception {
		TableCell current = (TableCell)element;

		visitor.visitHyperlink(this);
		for (TableCell cell : current.getRowCells()) {
			(new ParagraphLayout4(cell, element.getLeftTwips(), getCachedIndex())).processElement(visitor);
		}
		visitor.finish();
	}

	private int getCachedIndex() throws Exception {
		// Row height is computed once; MIN_VALUE marks it unset.
		if (cachedIndex == Integer.MIN_VALUE) {
			cachedIndex = TableCell.computeRowHeight((TableCell)element);
		}
		return cachedIndex;
	}

	private int cachedIndex = Integer.MIN_VALUE;
}
