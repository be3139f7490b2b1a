/*
 * Adds a color table to the base image fields, set and read directly.
 */
package tika.words.internal;

class IndexedImageBase extends ImageBase {

	final ColorTable getColorTable() {
		return this.colorTable;
	}

	final void setColorTable(ColorTable colorTable) {
		this.colorTable = colorTable;
	}

	private ColorTable colorTable;

}
