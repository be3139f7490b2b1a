/*
 * Converts a length in a numbered unit to pixels at a resolution that can be set, 96 by default.
 */
package com.drarorel.tika.asp.words.internal;

final class UnitConverter {
	public final double convert(double value, int unit) {
		// Example at 96 dpi: 36 points gives 48, 2 inches gives 192 and 25.4 millimetres gives 96.
		// Units 0 to 2 pass through unchanged, and any other unit throws.
		switch (unit) {
			case 0:
			case 1:
			case 2:
				return value;
			case 3: // 磅
				return value / 72.0 * dpi;
			case 4: // 英寸
				return value * dpi;
			case 5: // 1/300 英寸
				return value / 300.0 * dpi;
			case 6: // 毫米
				return value * dpi / 25.4;
		}
		throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: unitType");
	}

	public final RectF convertRect(RectF rect, int unit) {
		return RectF.of(
			(float)convert(rect.getX(), unit),
			(float)convert(rect.getY(), unit),
			(float)convert(rect.getWidth(), unit),
			(float)convert(rect.getHeight(), unit));
	}

	private double dpi = 96;

	public final void setDpi(double dpi)
		{ this.dpi = dpi; }
}
