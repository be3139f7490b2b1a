/*
 * Plot settings made of three flags, a precision and a scale. copy() is a plain clone, which
 * duplicates everything because all fields are primitives.
 */
package tika.words;

final class PlotOptions implements Cloneable {
	final PlotOptions copy() {
		return (PlotOptions) this.memberwiseClone();
	}

	final boolean isEnabled() {
		return this.enabled;
	}

	final void setEnabled(boolean value) {
		this.enabled = value;
	}

	final boolean isReversed() {
		return this.reversed;
	}

	final void setReversed(boolean value) {
		this.reversed = value;
	}

	final boolean isLabelsShown() {
		return this.labelsShown;
	}

	final void setLabelsShown(boolean value) {
		this.labelsShown = value;
	}

	final int getPrecision() {
		return this.precision;
	}

	final void setPrecision(int value) {
		this.precision = value;
	}

	final double getScale() {
		return this.scale;
	}

	final void setScale(double value) {
		// A zero or negative scale is ignored and the earlier value stays, which is 0.0 if none
		// was ever set.
		if (value > 0.0D) {
			this.scale = value;
		}

	}

	private boolean enabled;
	private boolean reversed;
	private boolean labelsShown;
	private int precision;
	private double scale;

	private Object memberwiseClone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
