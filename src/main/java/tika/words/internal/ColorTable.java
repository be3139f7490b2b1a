/*
 * Maps color indices to color values, falling back to the black key for indices with no entry.
 */
package tika.words.internal;

final class ColorTable {

	public ColorTable(int format, int contentSize) {
	}

	final ColorValue getColor(int index) {
		// A missing entry yields black, so this method never returns null.
		if (this.colors.get(index) == null) {
			return ColorValue.BLACK_KEY;
		} else {
			return this.colors.get(index);
		}
	}

	final FloatArrayMap<ColorValue> getColors() {
		return this.colors;
	}

	private FloatArrayMap<ColorValue> colors;

	{
		this.colors = new FloatArrayMap<ColorValue>();
	}
}
