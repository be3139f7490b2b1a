/*
 * Holds an image's bounds, pixel map and pixel data; bounds start as the empty rectangle and the
 * other two stay null until set.
 */
package tika.words.internal;

class ImageBase {

	ImageBase() {
		Rect empty = Rect.EMPTY;
		this.bounds = Rect.EMPTY;
	}

	final PixMap getPixMap() {
		return this.pixMap;
	}

	final void setPixMap(PixMap pixMap) {
		this.pixMap = pixMap;
	}

	final Rect getBounds() {
		return this.bounds;
	}

	final void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	final PixData getPixData() {
		return this.pixData;
	}

	final void setPixDataRef(PixData pixData) {
		this.pixData = pixData;
	}

	private Rect bounds;
	private PixData pixData;
	private PixMap pixMap;
}
