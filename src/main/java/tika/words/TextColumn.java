package tika.words;

import tika.words.internal.CollectionUtil;

/** 	<p>Represents a column in a document.</p> */
public class TextColumn implements Cloneable {
	/**
	 * Gets or sets the width of the column in points.
	 */
	public double getWidth() {
		// Stored in twips, 20 per point, so 720 twips reads as 36.0 points.
		return this.widthTwips / 20.0;
	}

	public void setWidth(double value) {
		// Negative values throw; zero is accepted.
		if (0 > value) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		this.widthTwips = CollectionUtil.pointToTwips(value);
	}

	/**
	 * Gets or sets the space between the column and the next column, in points.
	 */
	public double getSpaceAfter() {
		return this.spaceAfterTwips / 20.0;
	}

	public void setSpaceAfter(double value) {
		if (0 > value) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		this.spaceAfterTwips = CollectionUtil.pointToTwips(value);
	}

	TextColumn() {
	}

	/**
	 * Both fields are ints, so the clone shares no state with the original.
	 */
	final TextColumn copy() {
		return (TextColumn) memberwiseClone();
	}

	private int widthTwips;
	private int spaceAfterTwips;

	/**
	 * Gets the column width in twips.
	 */
	final int getWidthTwips() {
		return widthTwips;
	}

	/**
	 * Takes twips directly with no range check.
	 */
	final void setWidthTwips(int value) {
		widthTwips = value;
	}

	/**
	 * Gets the space between the column and the next column in twips.
	 */
	final int getSpaceAfterTwips() {
		return spaceAfterTwips;
	}

	final void setSpaceAfterTwips(int value) {
		spaceAfterTwips = value;
	}

	protected Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException ex) {
			// This class implements Cloneable, so the exception is not expected here; it is
			// rethrown unchecked.
			throw new IllegalStateException(ex);
		}
	}
}
