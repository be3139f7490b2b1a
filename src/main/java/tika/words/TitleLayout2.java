/*
 * Places a chart title without overlay by choosing an x and y from the outer and inner rectangles
 * according to the title position code, then passing them to setOffset.
 */
package tika.words;

import tika.words.internal.Rect;

final class TitleLayout2 extends FixedDocumentWriter {

	TitleLayout2(ChartTitleHolder titleHolder, RenderContext renderContext, Rect bounds) {
		super(titleHolder, renderContext, bounds);
	}

	@Override
	final boolean getOverlay() {
		return false;
	}

	@Override
	final void positionTitle(Rect outer, Rect inner) throws Exception {

		float x, y;
		// Codes 5, 6 and 7 each pair two placements; any other code uses the left-of-inner x with
		// the bottom-of-outer y.
		switch (getTitlePosition()) {

		case 5:
			x = placeBefore(inner);
			y = placeStart(outer);
			break;
			
		case 6:
			x = placeEndOuter(outer);
			y = placeAfter(inner);
			break;
			
		case 7:
			x = placeStartOuter(outer);
			y = placeAfter(inner);
			break;
		default:
			x = placeBefore(inner);
			y = placeEnd(outer);
			break;
		}
		setOffset(x, y);
	}

	private float placeStartOuter(Rect outer) {
		return outer.getLeft() + getPadding();
	}

	private float placeEndOuter(Rect outer) throws Exception {
		return outer.getRight() - getTitleWidth() - getPadding();
	}

	private float placeStart(Rect outer) {
		return outer.getTop() + getPadding();
	}

	private float placeEnd(Rect outer) throws Exception {
		return outer.getBottom() - getTitleHeight() + getPadding();
	}

	private float placeAfter(Rect inner) {
		// Padding below the inner rectangle applies only when isEmpty is true.
		return inner.getBottom() + (isEmpty() ? getPadding() : 0);
	}

	private float placeBefore(Rect inner) throws Exception {
		return inner.getLeft() - getTitleWidth();
	}
}
