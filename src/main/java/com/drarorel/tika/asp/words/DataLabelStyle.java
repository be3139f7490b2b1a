/*
 * Typed read-only view of data-label properties. Each getter fetches one fixed property id through
 * StyleAccessor and unboxes it, so a null value throws NullPointerException, except getFontName.
 */
package com.drarorel.tika.asp.words;

final class DataLabelStyle extends StyleAccessor {
	public DataLabelStyle(OdfChartPropertySet dataset) {
		super(dataset);
	}

	final int getWidth() {
		return ((Integer) getProperty(6)).intValue();
	}

	final boolean isTransparent() {
		return ((Boolean) getProperty(7)).booleanValue();
	}

	final boolean isVisible() {
		return ((Boolean) getProperty(8)).booleanValue();
	}

	/**
	 * String , 字体名称.
	 */
	public final String getFontName() {
		return (String) getProperty(9);
	}

	final int getRotation() {
		return ((Integer) getProperty(30)).intValue();
	}
}
