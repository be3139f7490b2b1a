package com.drarorel.tika.asp.words;

/**
 * One entry of a default chart style: a base value, the colour indices it cycles through and the
 * colour transforms laid over them, index for index.
 */
class ChartLayoutEntry {
	/**
	 * Wraps the single index and transform in one-element arrays; a null transform stays as the
	 * array's only element.
	 */
	ChartLayoutEntry(int value, int index, ElementContext layout) {
		this(value, new int[] {index}, new ElementContext[] {layout});
	}

	ChartLayoutEntry(int value, int[] indexes, ElementContext layout) {
		this(value, indexes, new ElementContext[] {layout});
	}

	/**
	 * The arrays are kept as given, not copied.
	 */
	ChartLayoutEntry(int value, int[] indexes, ElementContext[] layouts) {
		this.value = value;
		this.indexes = indexes;
		this.layouts = layouts;
	}

	final ElementContext[] getLayouts() {
		return layouts;
	}

	private final int value;
	private final int[] indexes;
	private final ElementContext[] layouts;
}
