package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;

/// <summary>
/// Allows accessing shape attributes.
/// </summary>
final class ShapeFormat2
{
	/// <summary>
	/// Backward reference to the shape attributes.
	/// </summary>
	private ShapeAttributes3 shape;

	/// <summary>
	/// Creates a new ShapeFormat2 object.
	/// </summary>
	ShapeFormat2(ShapeAttributes3 shape) {
		// All getters and setters read and write numbered attributes on this shape.
		this.shape = shape;
	}

	/// <summary>
	/// Gets or sets whether the format is on.
	/// </summary>
	final boolean getOn() {
		// The unboxing cast requires a Boolean stored under this code.
		return (Boolean)this.fetchAttr(948);
	}

	final void setOn(boolean value) {
		this.storeAttr(948, value);
	}

	final boolean getNoShade() {
		return (Boolean)this.fetchAttr(947);
	}

	final void setNoShade(boolean value) {
		this.storeAttr(947, value);
	}

	final void setFilled(boolean value) {
		this.storeAttr(946, value);
	}

	final int getWidthUnits() {
		return (Integer)this.fetchAttr(916);
	}

	final void setWidthUnits(int value) {
		this.storeAttr(916, value);
	}

	final double getWidthPoints() {
		// Width is stored as an integer in tenths, so a stored 125 reads as 12.5.
		int widthStore = (Integer)this.fetchAttr(915);
		return (double)widthStore / 10;
	}

	final void setWidthPercent(double value) {
		this.storeWidth(value, true);
	}

	final void setWidthPoints(double value) {
		this.storeWidth(value, false);
	}

	/**
	 * Percent and points share attribute 915 in tenths. The cast truncates, so 12.37 is stored as
	 * 123.
	 */
	private void storeWidth(double value, boolean percent) {
		// Checked against bounds 0 and 100 before storing.
		value = CollectionUtil.checkRange(value, 0.0, 0.0, 100.0, 100.0, percent, "percent");
		this.storeAttr(915, (int)(value * 10));
	}

	private Object fetchAttr(int code) {
		return shape.fetchShapeAttr(code);
	}

	private void storeAttr(int code, Object value) {
		shape.setShapeAttr(code, value);
	}
	/// <summary>
	/// The default color.
	/// </summary>
	static ColorValue defaultColor = ColorValue.OPAQUE;
}
