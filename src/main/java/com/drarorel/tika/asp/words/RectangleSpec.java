/*
 * Keeps a rectangle as four unparsed strings and turns them into a RectF on demand, reading each
 * one as a plain measure or else as a named formula value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

final class RectangleSpec implements Cloneable {

	RectangleSpec(String left, String top, String width, String height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	final RectangleSpec copy() {
		// A shallow clone is enough because the fields are immutable Strings.
		return (RectangleSpec) this.memberwiseClone();
	}

	private static float parseLength(String s, AdjustmentSet formulas) {
		// NaN from the measure parser means the text is not a plain number, so it is looked up as
		// a formula name instead.
		double d = XmlReader.parseMeasureDouble(s, null);
		if (!Double.isNaN(d)) {
			return (float) d;
		}
		return (float) formulas.parseValue(s);
	}

	final String getLeft() {
		return left;
	}

	final String getTop() {
		return top;
	}

	final String getWidth() {
		return width;
	}

	final String getHeight() {
		return height;
	}

	final RectF toRect(AdjustmentSet formulas, boolean pathMode) {
		try {
			RectF rect = RectF.of(parseLength(this.left, formulas), parseLength(this.top, formulas), parseLength(this.width, formulas),
					parseLength(this.height, formulas));
			if (pathMode) {
				// the last value becomes the shape height "h" minus the top
				float y = parseLength("h", formulas);
				// For example, a top of 10 with an h of 100 gives a height of 90, whatever the
				// width string held.
				rect = new RectF(rect.getX(), rect.getY(), rect.getWidth(), y - rect.getY());
			}
			return rect;
		} catch (Exception e) {
			return RectF.EMPTY;
		}
	}

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private String left;
	private String top;
	private String width;
	private String height;
}
