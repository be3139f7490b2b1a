package com.drarorel.tika.asp.words;

/**
 * Controls hyphenation process for a document when autohyphenation is enabled.
 */
public class HyphenationOptions implements Cloneable {
	/// Specifies whether text will be automatically hyphenated.
	public boolean getAutoHyphenation() {
		return autoHyphenation;
	}

	/// Specifies whether text will be automatically hyphenated.
	public void setAutoHyphenation(boolean value) {
		autoHyphenation = value;
	}

	private boolean autoHyphenation;

	/// Specifies maximum number of hyphenated lines in a row or zero for unlimited number of
	/// hyphenated lines.
	///
	/// This property should be in range [0; 32767].
	///
	/// Default value is 0.
	public int getConsecutiveHyphenLimit() {
		return consecutiveHyphenLimit;
	}

	/// Specifies maximum number of hyphenated lines in a row or zero for unlimited number of
	/// hyphenated lines.
	///
	/// This property should be in range [0; 32767].
	///		If this property is assigned with value out of range,
	///		IllegalArgumentException is thrown.
	///
	/// Default value is 0.
	public void setConsecutiveHyphenLimit(int value) {
		// Accepts 0 to 32767 inclusive, where 0 means no limit on consecutive hyphenated lines.
		if (!isValidConsecutiveHyphenLimit(value)) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		consecutiveHyphenLimit = value;
	}

	private int consecutiveHyphenLimit = 0;

	/// Specifies the hyphenation zone, in twips.
	///
	/// This property should be in range (0; 31680].
	///
	/// Default value is 360 twips (0.25 inch).
	public int getHyphenationZone() {
		return hyphenationZone;
	}

	/// Specifies the hyphenation zone, in twips.
	///
	/// This property should be in range (0; 31680].
	///		If this property is assigned with value out of range,
	///		IllegalArgumentException is thrown.
	///
	/// Default value is 360 twips (0.25 inch).
	public void setHyphenationZone(int value) {
		// Zero is rejected. At 1440 twips per inch, the upper bound 31680 is 22 inches and the
		// default 360 is 0.25 inch.
		if (!isValidHyphenationZone(value)) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		hyphenationZone = value;
	}

	private int hyphenationZone = 360;

	/// True if words in all uppercase letters will be hyphenated.
	///
	/// Default value is true.
	public boolean getHyphenateCaps() {
		return hyphenateCaps;
	}

	/// True if words in all uppercase letters will be hyphenated.
	///
	/// Default value is true.
	public void setHyphenateCaps(boolean value) {
		hyphenateCaps = value;
	}

	private boolean hyphenateCaps = true;

	/// Copies all properties to other instance.
	final HyphenationOptions copy() {
		// All fields are primitives, so the copy is independent of this instance.
		return (HyphenationOptions) memberwiseClone();
	}

	/**
	 * Bypasses the range check; any int is stored.
	 */
	final void assignConsecutiveHyphenLimit(int value) {
		consecutiveHyphenLimit = value;
	}

	/**
	 * Bypasses the range check; zero or negative values are stored too.
	 */
	final void assignHyphenationZone(int value) {
		hyphenationZone = value;
	}

	private static boolean isValidConsecutiveHyphenLimit(int value) {
		return value >= 0 && value <= 32767;
	}

	private static boolean isValidHyphenationZone(int value) {
		return value > 0 && value <= 31680;
	}

	protected Object memberwiseClone() {
		try {
			// The class implements Cloneable, so this is not expected; it is rethrown unchecked.
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

}
