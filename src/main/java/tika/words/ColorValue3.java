/*
 * Wraps a color as an ItemSink of type 2. It writes itself through the "#{0:x2}{1:x2}{2:x2}"
 * pattern, filled with the red, green and blue values.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

class ColorValue3 extends ItemSink {

	private tika.words.internal.ColorValue color;

	ColorValue3(tika.words.internal.ColorValue color) {
		super(2, color);

		this.color = color;
	}

	@Override
	final void appendTo(StringBuilder result) {
		CollectionUtil.format(result, "#{0:x2}{1:x2}{2:x2}", new Object[] { color.getRed(), color.getGreen(), color.getBlue() });
	}

	@Override
	protected final boolean equalsValue(ItemSink other) {
		// Any other ItemSink subclass passed here throws ClassCastException; only red, green and
		// blue take part in the comparison.
		ColorValue3 otherTerm = (ColorValue3) other;
		if ((color.getRed() == otherTerm.color.getRed()) && (color.getGreen() == otherTerm.color.getGreen()) && (color.getBlue() == otherTerm.color.getBlue())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	final Object getValue() {
		return color;
	}

	final tika.words.internal.ColorValue getColor() {
		return color;
	}

}
