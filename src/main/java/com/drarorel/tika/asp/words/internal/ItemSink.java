/*
 * Carries mutable layout state between the parts ValueFactory places: two double scales and an int
 * quality, set and read through plain accessors.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Receives the parts ValueFactory lays out one after another. Before a part other than the first
 * is placed, the sink takes that part's width as its X scale; after a part other than the last,
 * its height as the Y scale. The quality of the laid-out block is recorded at the end.
 */
final class ItemSink {

	/**
	 * Both scales start at 1.0, leaving the first part unscaled; quality keeps Java's default of 0
	 * until it is set.
	 */
	ItemSink() {
		this.scaleX = 1.0;
		this.scaleY = 1.0;
	}

	double getScaleX() {
		return this.scaleX;
	}

	void setScaleX(double value) {
		this.scaleX = value;
	}

	double getScaleY() {
		return this.scaleY;
	}

	void setScaleY(double value) {
		this.scaleY = value;
	}

	/**
	 * Both scales packed as a point (X in the low 32 bits, see FloatUtil.packFloats), the form in
	 * which a part is handed its starting scale.
	 */
	long getScale() {
		// The doubles are narrowed to float first, so the packed point carries only float
		// precision.
		return FloatUtil.packFloats((float) this.scaleX, (float) this.scaleY);
	}

	int getQuality() {
		return this.quality;
	}

	void setQuality(int value) {
		this.quality = value;
	}

	private double scaleX;
	private double scaleY;
	private int quality;
}
