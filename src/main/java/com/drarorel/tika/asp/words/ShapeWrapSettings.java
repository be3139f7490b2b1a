/*
 * A mutable bag of layout values for one shape, read and written through plain accessors, plus
 * static tests that sort a code into a wrap group. needsTextWrap is the only instance method with
 * logic, and it looks at wrapTextMode, not wrapType. Fields start at zero or false, and since 0 is
 * in none of the groups, a new instance counts as neither square, tight, top-bottom nor
 * text-wrapping until its codes are set. The tests are plain switch lookups with no range checks.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout settings for one shape. The static helpers sort wrap codes into square, tight and
 * top-bottom groups that share no code, so any code matches at most one of them.
 */
final class ShapeWrapSettings {

	final Shape getShape() {
		return shape;
	}

	final void setShape(Shape value) {
		shape = value;
	}

	private Shape shape;

	final boolean isLocked() {
		return locked;
	}

	final void setLocked(boolean locked) {
		this.locked = locked;
	}

	private boolean locked;

	final double getWidth() {
		return width;
	}

	final void setWidth(double value) {
		width = value;
	}

	private double width;

	final double getHeight() {
		return height;
	}

	final void setHeight(double value) {
		height = value;
	}

	private double height;

	final boolean isAllowOverlap() {
		return allowOverlap;
	}

	final void setAllowOverlap(boolean allowOverlap) {
		this.allowOverlap = allowOverlap;
	}

	private boolean allowOverlap;

	final float getDistanceTop() {
		return distanceTop;
	}

	final void setDistanceTop(float distanceTop) {
		this.distanceTop = distanceTop;
	}

	private float distanceTop;

	final float getDistanceBottom() {
		return distanceBottom;
	}

	final void setDistanceBottom(float distanceBottom) {
		this.distanceBottom = distanceBottom;
	}

	private float distanceBottom;

	/**
	 * Defaults to 0, which isSquareWrap, isTightWrap and isTopBottomWrap all reject.
	 */
	final int getWrapType() {
		return wrapType;
	}

	final void setWrapType(int value) {
		wrapType = value;
	}

	private int wrapType;

	final boolean isBehindText() {
		return behindText;
	}

	final void setBehindText(boolean behindText) {
		this.behindText = behindText;
	}

	private boolean behindText;

	final int getWrapTextMode() {
		return wrapTextMode;
	}

	final void setWrapTextMode(int wrapTextMode) {
		this.wrapTextMode = wrapTextMode;
	}

	/**
	 * Defaults to 0, so needsTextWrap returns false until a mode is set.
	 */
	private int wrapTextMode;

	final boolean isInline() {
		return inline;
	}

	final void setInline(boolean inline) {
		this.inline = inline;
	}

	private boolean inline;

	/**
	 * Tests wrapTextMode, not wrapType, and uses a separate code set from the three wrap-type
	 * helpers.
	 */
	final boolean needsTextWrap() {
		// For example, a mode of 85 gives true and a mode of 4 gives false, whatever wrapType
		// holds.
		return isTextWrapping(this.getWrapTextMode());
	}

	/**
	 * Only the listed codes count; any other value, negative ones included, gives false. Codes 87
	 * and 88 are also text-wrapping modes.
	 */
	static boolean isSquareWrap(int wrapType) {
		// For example, 87 is a square wrap type and also, through isTextWrapping, a text-wrapping
		// mode, since the two tests use separate code sets.
		switch (wrapType) {
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 12:
		case 18:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 56:
		case 58:
		case 59:
		case 60:
		case 71:
		case 72:
		case 73:
		case 87:
		case 88:
		case 92:
		case 110:
		case 111:
		case 114:
		case 117:
		case 118:
		case 119:
		case 121:
		case 122:
		case 127:
		case 128:
		case 130:
		case 134:
		case 177:
		case 178:
		case 179:
		case 180:
		case 181:
		case 187:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Only these seven codes mean the text wraps.
	 */
	private static boolean isTextWrapping(int wrapMode) {
		// 19, 85, 86, 185 and 186 count here but not as square wrap types, while 87 and 88 count
		// in both.
		switch (wrapMode) {
		case 19:
		case 85:
		case 86:
		case 87:
		case 88:
		case 185:
		case 186:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Tight wrap codes: none of these eight appears in the square or top-bottom lists.
	 */
	static boolean isTightWrap(int wrapType) {
		switch (wrapType) {
		case 3:
		case 23:
		case 57:
		case 63:
		case 96:
		case 120:
		case 123:
		case 124:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Only 20 and 32 count as top-bottom wrap.
	 */
	static boolean isTopBottomWrap(int wrapType) {
		switch (wrapType) {
		case 20:
		case 32:
			return true;
		default:
			return false;
		}
	}

}
