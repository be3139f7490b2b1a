/*
 * A fill that is always off: it reports no shading, evaluates to BLACK_KEY, returns fill type 3,
 * and duplicates as a fresh stateless instance.
 */
package tika.words;

import tika.words.internal.ColorValue;

class EmptyShading extends Fill2 {

	@Override
	final Fill2 duplicate() {
		return new EmptyShading();
	}

	@Override
	final ColorValue evaluate(PlotItemContext context) {
		return ColorValue.BLACK_KEY;
	}

	@Override
	final int getFillType() {
		return 3;
	}

	@Override
	public final boolean getOn() {
		return false;
	}

	@Override
	public final Shading createShading(PlotItemContext context) {
		return null;
	}
}
