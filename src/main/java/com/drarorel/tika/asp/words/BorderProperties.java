/*
 * Stores per-side border widths and spacing, plus shading, pattern, theme color and background
 * color, for subclasses. It also holds a BorderSides collection that the constructor creates.
 * getBorderWidth and getBorderSpace pick a side by name through the sideNames table. applyBorder
 * passes a side and value to that collection and reports whether the stored border can be
 * rendered.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

abstract class BorderProperties
{
	protected BorderProperties()
	{
		this.borders = new BorderSides();
	}

	/**
	 * Maps the side name to its position in sideNames, so "bottom" gives 2 and returns
	 * widthBottom; any name outside the four listed cases reaches the exception.
	 */
	final int getBorderWidth(String side)
	{
		switch (sideNames.indexOf(side))
		{
			case 0: return this.widthTop;

			case 1: return this.widthLeft;

			case 2: return this.widthBottom;

			case 3: return this.widthRight;
		}

		throw new IllegalStateException(MessageFormatter.format("Unexpected side value '{0}'", side));
	}

	/**
	 * Uses the same name-to-index lookup as getBorderWidth, but over the four space fields.
	 */
	final int getBorderSpace(String side)
	{
		switch (sideNames.indexOf(side))
		{
			case 0: return this.spaceTop;

			case 1: return this.spaceLeft;

			case 2: return this.spaceBottom;

			case 3: return this.spaceRight;
		}

		throw new IllegalStateException(MessageFormatter.format("Unexpected side value '{0}'", side));
	}

	/**
	 * Returns true only when setBorder accepts the value and that border is renderable; because of
	 * the cast, an accepted value that is not a Border throws ClassCastException.
	 */
	boolean applyBorder(int borderSide, Object value)
	{
		if (this.borders.setBorder(borderSide, value))
		{
			return BorderSides.isRenderable((Border)value);
		}

		return false;
	}

	/**
	 * widthLeft and widthRight have setters only, and are read back through getBorderWidth.
	 */
	final void setWidthLeft(int value) {
		this.widthLeft = value;
	}
		
	final void setWidthRight(int value) {
		this.widthRight = value;
	}
		
	final int getWidthTop() {
		return this.widthTop;
	}
		
	final void setWidthTop(int value) {
		this.widthTop = value;
	}
		
	final int getWidthBottom() {
		return this.widthBottom;
	}
		
	final void setWidthBottom(int value) {
		this.widthBottom = value;
	}
		
	final int getSpaceTop() {
		return this.spaceTop;
	}
		
	final void setSpaceTop(int value) {
		this.spaceTop = value;
	}
		
	final int getSpaceLeft() {
		return this.spaceLeft;
	}
		
	final void setSpaceLeft(int value) {
		this.spaceLeft = value;
	}
		
	final int getSpaceBottom() {
		return this.spaceBottom;
	}
		
	final void setSpaceBottom(int value) {
		this.spaceBottom = value;
	}
		
	final int getSpaceRight() {
		return this.spaceRight;
	}
		
	final void setSpaceRight(int value) {
		this.spaceRight = value;
	}
		
	final BorderSides getBorders() {
		return this.borders;
	}
		
	final RevisionInfo getShading() {
		return this.shading;
	}
		
	final void setShading(RevisionInfo value) {
		this.shading = value;
	}
		
	final String getPattern() {
		return this.pattern;
	}
		
	final void setPattern(String value) {
		this.pattern = value;
	}
		
	final String getThemeColor() {
		return this.themeColor;
	}
		
	final void setThemeColor(String value) {
		this.themeColor = value;
	}

	final String getBackgroundColor() {
		return this.backgroundColor;
	}
	
	final void setBackgroundColor(String value) {
		this.backgroundColor = value;
	}

	private BorderSides borders;
	/**
	 * Every width and space starts at Integer.MIN_VALUE and keeps that value until its setter
	 * runs, so readers see it for any side never set.
	 */
	private int widthLeft = Integer.MIN_VALUE;
	private int widthRight = Integer.MIN_VALUE;
	private int widthTop = Integer.MIN_VALUE;
	private int widthBottom = Integer.MIN_VALUE;
	private int spaceTop = Integer.MIN_VALUE;
	private int spaceLeft = Integer.MIN_VALUE;
	private int spaceBottom = Integer.MIN_VALUE;
	private int spaceRight = Integer.MIN_VALUE;
	private String backgroundColor;
	private RevisionInfo shading;
	private String pattern;
	private String themeColor;

	/**
	 * The keyword order fixes the switch indices in getBorderWidth and getBorderSpace; reordering
	 * it would make them return the wrong side.
	 */
	private static final KeywordTable sideNames = new KeywordTable("top", "left", "bottom", "right");
}
