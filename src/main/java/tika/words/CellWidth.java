/*
 * Holds a cell's preferred width, which starts as AUTO, a size accumulator of width and height
 * settings, and a plain width value. saveWidths stores the preferred width and a copy of the
 * settings in the saved fields, which stay null until it is first called.
 */
package tika.words;

final class CellWidth {
	final void saveWidths() {
		this.savedPreferredWidth = this.preferredWidth;
		this.savedWidthSettings = this.widthSettings.copy();
	}

	final PreferredWidth getPreferredWidth() {
		return this.preferredWidth;
	}

	final void setPreferredWidth(PreferredWidth value) {
		this.preferredWidth = value;
	}

	final SizeAccumulator getWidthSettings() {
		return this.widthSettings;
	}

	final PreferredWidth getSavedPreferredWidth() {
		return this.savedPreferredWidth;
	}

	final void setSavedPreferredWidth(PreferredWidth value) {
		this.savedPreferredWidth = value;
	}

	final SizeAccumulator getSavedWidthSettings() {
		return this.savedWidthSettings;
	}

	final double getWidthValue() {
		return this.widthValue;
	}

	final void setWidthValue(double value) {
		this.widthValue = value;
	}

	final void clampWidths() {
		// Raises width and height to at least 0.75, so 0.5 becomes 0.75 and 1.2 is kept.
		this.widthSettings.setWidth(Math.max(this.widthSettings.getWidth(), 0.75d));
		this.widthSettings.setHeight(Math.max(this.widthSettings.getHeight(), 0.75d));
	}

	private double widthValue;

	private SizeAccumulator savedWidthSettings;

	private SizeAccumulator widthSettings = new SizeAccumulator();

	private PreferredWidth savedPreferredWidth;

	private PreferredWidth preferredWidth = PreferredWidth.AUTO;

}
