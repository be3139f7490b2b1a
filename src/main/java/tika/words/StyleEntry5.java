/*
 * Holds the settings of one style entry: an identifier, a custom flag, semi-hidden, quick-style
 * and locked flags, and a UI priority. The identifier, custom flag and priority are fixed at
 * construction, while the other three flags have setters. Every field is primitive, so the
 * `Object.clone` copy made by `copy` shares no state with the original.
 */
package tika.words;

final class StyleEntry5 implements Cloneable {
	private int styleIdentifier;
	private boolean custom;
	private boolean semiHidden;
	private boolean quickStyle;
	private int uiPriority;
	private boolean locked;

	StyleEntry5(int styleIdentifier, boolean custom, boolean semiHidden, boolean quickStyle, int uiPriority, boolean locked) {
		// Only the value 4094 is rejected, with `IllegalArgumentException`; any other int,
		// including negatives, is accepted.
		if (styleIdentifier != 4094) {
			this.styleIdentifier = styleIdentifier;
			this.uiPriority = uiPriority;
			this.custom = custom;
			this.quickStyle = quickStyle;
			this.locked = locked;
			this.semiHidden = semiHidden;
		} else {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: styleIdentifier");
		}
	}

	final StyleEntry5 copy() {
		return (StyleEntry5)this.memberwiseClone();
	}

	final int getStyleIdentifier() {
		return this.styleIdentifier;
	}

	final boolean isCustom() {
		return this.custom;
	}

	final boolean isSemiHidden() {
		return this.semiHidden;
	}

	final void setSemiHidden(boolean value) {
		this.semiHidden = value;
	}

	final boolean isQuickStyle() {
		return this.quickStyle;
	}

	final void setQuickStyle(boolean value) {
		this.quickStyle = value;
	}

	final int getUiPriority() {
		return this.uiPriority;
	}

	final boolean isLocked() {
		return this.locked;
	}

	final void setLocked(boolean value) {
		this.locked = value;
	}
	
	/**
	 * The class implements `Cloneable`, so the catch branch cannot be reached, and `clone` never
	 * throws here in practice.
	 */
	private Object memberwiseClone() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
	
}
