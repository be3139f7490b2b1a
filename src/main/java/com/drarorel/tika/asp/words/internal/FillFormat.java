/*
 * Mutable fill settings: X and Y offsets, both 0 by default, and a fill color.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Color;

public final class FillFormat {
	private float offsetX;

	public final float getOffsetX() {
		return offsetX;
	}

	public final void setOffsetX(float value) {
		offsetX = value;
	}

	private float offsetY;

	public final float getOffsetY() {
		return offsetY;
	}

	public final void setOffsetY(float value) {
		offsetY = value;
	}

	private Color fillColor;

	public final Color getFillColor() {
		return fillColor;
	}

	public final void setFillColor(Color value) {
		fillColor = value;
	}

	/**
	 * A new format starts with the shared default fill color, not null.
	 */
	public FillFormat() {
		fillColor = ColorDefaults.defaultFillColor;
	}
}
