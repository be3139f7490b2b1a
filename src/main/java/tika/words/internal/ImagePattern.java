/*
 * Wraps a pattern type code in which type 2 counts as desired, and checks that code before
 * accepting image parts. A desired pattern rejects a pixel map, a color table and pixel data. A
 * non-desired one rejects a color. Each rejection is an IllegalArgumentException.
 */
package tika.words.internal;

final class ImagePattern {

	ImagePattern(int type) {
		ColorValue defaultColor = ColorValue.BLACK_KEY;
		this.type = type;
	}

	final boolean isDesired() {
		// Only type 2 is desired; every other code, zero included, is not.
		if (this.type == 2) {
			return true;
		} else {
			return false;
		}
	}

	final void setColor(ColorValue color) {
		if (!this.isDesired()) {
			throw new IllegalArgumentException("Non desired pattern cannot have color.");
		}

	}

	final PixMap getPixMap() {
		return this.pixMap;
	}

	final void setPixMap(PixMap pixMap) {
		if (this.isDesired()) {
			throw new IllegalArgumentException("Desired pattern cannot have PixMap.");
		}

		this.pixMap = pixMap;
	}

	final ColorTable getColorTable() {
		return this.colorTable;
	}

	final void setColorTable(ColorTable colorTable) {
		if (this.isDesired()) {
			throw new IllegalArgumentException("Desired pattern cannot have ColorTable.");
		}

		this.colorTable = colorTable;
	}

	final void setPixData(PixData pixData) {
		if (this.isDesired()) {
			throw new IllegalArgumentException("Desired pattern cannot have PixData.");
		}
	}

	private int type;
	private PixMap pixMap;
	private ColorTable colorTable;

}
