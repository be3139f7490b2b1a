package tika.words;

import tika.words.internal.MathUtil;

/// <summary>
/// Ширина и высота.
/// </summary>
final class Dimensions {
	/// <summary>
	/// Ширина.
	/// </summary>
	private double width;

	/// <summary>
	/// Высота.
	/// </summary>
	private double height;


    Dimensions(double x, double y) {
		this.width = x; this.height = y;
	}


    Dimensions() {
	}


	/// <summary>
	/// Проверяет, больше ли ширина или высота, чем у size.
	/// </summary>
	final boolean exceeds(Dimensions size) {

		// Either side being larger is enough, so a wider but shorter size still exceeds. Equal
		// sizes do not.
		if (this.width > size.width) {
			return true;
		}
		if (this.height > size.height) {
			return true;
		}

		return false;
	}

	/// <summary>
	/// Возвращает true, если и ширина, и высота равны нулю.
	/// </summary>
	final boolean isEmpty() {
		// A default-constructed instance counts as empty, since both fields start at 0.
		if (MathUtil.isZero(this.width) && MathUtil.isZero(this.height)) {
            return true;
        }
		else {
            return false;
        }
	}

	/// <summary>
	/// Возвращает ширину.
	/// </summary>
	final double getWidth()
	{
		return this.width;
	}

	final void setWidth(double value)
	{
		this.width = value;
	}

	/// <summary>
	/// Возвращает высоту.
	/// </summary>
	final double getHeight()
	{
		return this.height;
	}

	final void setHeight(double value)
	{
		this.height = value;
	}
}
