/*
 * Exposes a shape's fill settings by forwarding every call to a fill implementation chosen per
 * shape. When the shape's markup language is 1, getFillImpl returns a ShapeFillAdapter that is
 * created on first use and then cached. Otherwise it returns the fill format of the shape's data,
 * fetched anew on each call.
 */
package com.drarorel.tika.asp.words;

import java.awt.Color;

public class Fill {
	private Shape shape;
	private ImageShape impl;

	Fill(Shape shape) {
		this.shape = shape;
		// Links the chosen implementation to this shape before any other call is made on it.
		getFillImpl().setShape(this.shape);
	}

	final void setImageBytes(byte[] value) {
		getFillImpl().setImageBytes(value);
	}

	public Color getColor() {
		return getForeColorInternal().toColor();
	}

	public void setColor(Color value) {
		setForeColorInternal(com.drarorel.tika.asp.words.internal.Color2.fromColor(value));

		// Only a translucent colour updates opacity, set to alpha divided by 255. Alpha 128 gives
		// about 0.502, while an opaque colour leaves the existing opacity alone.
		if (getForeColorInternal().getAlpha() < 255) {
			getFillImpl().setOpacity(getForeColorInternal().getAlpha() / 255.0D);
		}
	}

	public double getOpacity() {
		return getFillImpl().getOpacity();
	}

	public void setOpacity(double value) {
		// When the current colour is empty, a default colour is applied first. setColor may itself
		// change opacity, so the requested value is written afterwards so that it wins.
		if (com.drarorel.tika.asp.words.internal.ColorDefaults.isEmpty(getColor())) {
			setColor(com.drarorel.tika.asp.words.internal.ColorDefaults.DEFAULT_COLOR);
		}

		getFillImpl().setOpacity(value);
	}

	public boolean getOn() {
		return getFillImpl().getOn();
	}

	public void setOn(boolean value) {
		getFillImpl().setOn(value);
	}

	public byte[] getImageBytes() throws Exception {
		return getFillImpl().getImageBytes();
	}

	final com.drarorel.tika.asp.words.internal.Color2 getBackColorInternal() {
		return getFillImpl().getBackColor();
	}

	final com.drarorel.tika.asp.words.internal.Color2 getForeColorInternal() {
		return getFillImpl().getForeColor();
	}

	final void setForeColorInternal(com.drarorel.tika.asp.words.internal.Color2 value) {
		getFillImpl().setForeColor(value);
	}

	final boolean isFilledInternal() {
		return getFillImpl().isFilled();
	}

	final void setFilledFlag(boolean value) {
		getFillImpl().setFilled(value);
	}

	final double getScale() {
		return getFillImpl().getScale();
	}

	final ResourceRef[] getGradientStops() {
		return getFillImpl().getGradientStops();
	}

	final double getGradientAngle() {
		return getFillImpl().getGradientAngle();
	}

	final double getGradientOffset() {
		return getFillImpl().getGradientOffset();
	}

	final int getTextureAlignment() {
		return getFillImpl().getTextureAlignment();
	}

	final int getPatternType() {
		return getFillImpl().getPatternType();
	}

	final void setPatternType(int value) {
		getFillImpl().setPatternType(value);
	}

	final double getScaleX() {
		return getFillImpl().getScaleX();
	}

	final ImageShape getFillImpl() {
		if (this.isDrawingMLFill()) {
			if (this.impl == null) {
				this.impl = new ShapeFillAdapter();
			}

			return this.impl;
		} else {
			// The cast assumes that, when the markup language is not 1, the shape data is a
			// HeaderFooterHolder.
			return ((HeaderFooterHolder) this.shape.getShapeData())
					.getFillFormat();
		}
	}

	private boolean isDrawingMLFill() {
		return this.shape.getMarkupLanguage() == 1;
	}
}
