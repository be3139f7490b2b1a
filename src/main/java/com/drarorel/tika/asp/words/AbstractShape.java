/*
 * Declares the contract for a shape: name, alternative text and title, rotation and flip, picture
 * cropping and colour adjustments, text-box margins, layout flow and wrap mode, plus
 * package-private members for wrap type, z-order, aspect ratio and scaling. Members without public
 * can only be implemented and called inside this package. setPackedBounds is the only concrete
 * method: it splits one long into two ints through setLowBits and setHighBits, so subclasses
 * implement just the two halves.
 */
package com.drarorel.tika.asp.words;

abstract class AbstractShape
{
	/**
	 * Receives the lower 32 bits from setPackedBounds.
	 */
	abstract void setLowBits(int value);
	/**
	 * Receives the upper 32 bits from setPackedBounds, which calls it after setLowBits.
	 */
	abstract void setHighBits(int value);
	abstract void setHorizontalScale(double scale, boolean propagate);
	abstract void setVerticalScale(double scale, boolean propagate);
	public abstract boolean isHorizontalRule();
	public abstract boolean isWordArt();
	public abstract int getShapeType();
	public abstract OleFormat getOleFormat();
	public abstract int getFlipOrientation();
	public abstract void setFlipOrientation(int value);
	public abstract double getRotation();
	public abstract void setRotation(double value);
	public abstract TextPath getTextPath();
	public abstract boolean getExtrusionEnabled();
	public abstract String getName();
	public abstract void setName(String value);
	public abstract String getAlternativeText();
	public abstract void setAlternativeText(String value);
	public abstract String getTitle();
	public abstract void setTitle(String value);
	abstract boolean getHidden();
	public abstract boolean getShadowEnabled();
	abstract int getPictureType();
	abstract int getCropMode();
	abstract int getWrapType();
	abstract void setWrapType(int value);
	abstract int getZOrder();
	abstract void setZOrder(int value);
	abstract boolean getAspectRatioLocked();
	abstract void setAspectRatioLocked(boolean value);
	abstract HorizontalRuleAttributes getImageData();
	public abstract double getBrightness();
	public abstract void setBrightness(double value);
	public abstract double getContrast();
	public abstract void setContrast(double value);
	public abstract boolean getBiLevel();
	public abstract void setBiLevel(boolean value);
	public abstract boolean getGrayScale();
	public abstract void setGrayScale(boolean value);
	public abstract double getCropTop();
	public abstract void setCropTop(double value);
	public abstract double getCropBottom();
	public abstract void setCropBottom(double value);
	public abstract double getCropLeft();
	public abstract void setCropLeft(double value);
	public abstract double getCropRight();
	public abstract void setCropRight(double value);
	public abstract double getInternalMarginLeft();
	public abstract void setInternalMarginLeft(double value);
	public abstract double getInternalMarginRight();
	public abstract void setInternalMarginRight(double value);
	public abstract double getInternalMarginTop();
	public abstract void setInternalMarginTop(double value);
	public abstract double getInternalMarginBottom();
	public abstract void setInternalMarginBottom(double value);
	public abstract boolean getFitShapeToText();
	public abstract void setFitShapeToText(boolean value);
	public abstract int getLayoutFlow();
	public abstract void setLayoutFlow(int value);
	public abstract int getTextBoxWrapMode();
	public abstract void setTextBoxWrapMode(int value);
	abstract int getTextDirection();
	abstract void setTextDirection(int value);

	/**
	 * Splits a 64-bit value into two 32-bit halves. The low half goes to setLowBits and the high
	 * half to setHighBits. The unsigned shift means the high half is not sign-filled. Example:
	 * 0x0000000500000003 gives low 3 and high 5. A negative low half passes through as a negative
	 * int.
	 */
	final void setPackedBounds(long primary)
	{
		// Calls setLowBits first, so an implementation that combines both halves sees the low half
		// before the high one.
		setLowBits((int)primary);
		setHighBits((int)(primary >>> 32));
	}
}
