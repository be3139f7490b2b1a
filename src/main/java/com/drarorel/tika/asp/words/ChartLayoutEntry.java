/*
 * Holds a read-only style reference: a format-scheme index plus parallel arrays of colour indices
 * and colour transforms. The two shorter constructors wrap single values into arrays and delegate
 * to the three-array constructor.
 */
package com.drarorel.tika.asp.words;

/**
 * One entry of a default chart style: the style index it refers to in the theme's format scheme,
 * the colour indices it cycles through and the colour transforms laid over them, index for
 * index.
 */
class ChartLayoutEntry {
	/**
	 * Wraps the single colour index and transform in one-element arrays; a null transform stays
	 * as the array's only element.
	 */
	ChartLayoutEntry(int index, int colorIndex, ElementContext layout) {
		this(index, new int[] {colorIndex}, new ElementContext[] {layout});
	}

	/**
	 * The single layout is wrapped into an array of length 1, whatever indices.length is. With
	 * several colour indices, only the first has a transform at its own position.
	 */
	ChartLayoutEntry(int index, int[] indices, ElementContext layout) {
		this(index, indices, new ElementContext[] {layout});
	}

	/**
	 * The arrays are kept as given, not copied.
	 */
	ChartLayoutEntry(int index, int[] indices, ElementContext[] layouts) {
		this.index = index;
		this.indices = indices;
		this.layouts = layouts;
	}

	final int getIndex() {
		return index;
	}

	final int[] getIndices() {
		return indices;
	}

	final ElementContext[] getLayouts() {
		return layouts;
	}

	private final int index;
	private final int[] indices;
	private final ElementContext[] layouts;
}
