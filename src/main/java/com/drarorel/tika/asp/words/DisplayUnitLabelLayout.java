/*
 * Computes the offset of a title laid out beside the chart area. layoutContent chooses an x value
 * from the bounds or the area and a y value from the area or the bounds, depending on the title
 * position, and then stores both with setOffset.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

/**
 * Lays out a chart title whose offset depends on the title position; this title is never drawn as
 * an overlay.
 */
final class DisplayUnitLabelLayout extends ChartTitleLayout {

	DisplayUnitLabelLayout(TitleContainer chartContext, ChartBuildContext context, RectF bounds) {
		super(chartContext, context, bounds);
	}

	@Override
	final boolean getOverlay() {
		return false;
	}

	@Override
	final void layoutContent(RectF area, RectF bounds) throws Exception {
		float x = 0f;
		float y = 0f;

		// Positions 5, 6 and 7 have their own placement; any other position uses the default
		// branch.
		switch (getTitlePosition()) {
		case 5:
			x = this.alignLeftEdge(bounds);
			y = this.alignRight(area);
			break;
		case 7:
			x = this.alignTop(area);
			y = this.alignRightEdge(bounds);
			break;
		case 6:
			x = this.alignBottom(area);
			y = this.alignRightEdge(bounds);
			break;
		default:
			x = this.alignLeftEdge(bounds);
			y = this.alignLeft(area);
			break;
		}

		this.setOffset(x, y);
	}

	/**
	 * Returns an x value: the area's left edge plus the title spacing.
	 */
	private float alignTop(RectF area) {
		return area.getLeft() + this.getTitleSpacing();
	}

	/**
	 * Returns an x value that puts the title's right edge one spacing inside the area's right
	 * edge.
	 */
	private float alignBottom(RectF area) throws Exception {
		return area.getRight() - this.getTitleWidth() - this.getTitleSpacing();
	}

	/**
	 * Returns a y value one spacing below the area's top edge.
	 */
	private float alignRight(RectF area) {
		return area.getTop() + this.getTitleSpacing();
	}

	/**
	 * For example, an area bottom of 400, a title height of 20 and a spacing of 5 give 400 - 20 +
	 * 5 = 385.
	 */
	private float alignLeft(RectF area) throws Exception {
		return area.getBottom() - this.getTitleHeight() + this.getTitleSpacing();
	}

	/**
	 * The spacing is added only when the text is hidden.
	 */
	private float alignRightEdge(RectF bounds) {
		return bounds.getBottom() + (this.isTextHidden() ? this.getTitleSpacing() : 0f);
	}

	/**
	 * Places the title's right edge on the left of the bounds: left 100, width 30 gives x 70.
	 */
	private float alignLeftEdge(RectF bounds) throws Exception {
		return bounds.getLeft() - this.getTitleWidth();
	}
}
