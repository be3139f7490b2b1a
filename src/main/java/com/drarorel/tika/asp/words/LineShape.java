package com.drarorel.tika.asp.words;

/**
 * A line shape with a line width.
 */
final class LineShape extends ChartLayoutEntry {
	/**
	 * Initializes a new instance of the {@link LineShape} class.
	 * <p>
	 * Creates a line shape from the specified
	 * inner index and {@link ElementContext}.</p>
	 *
	 * @param ignore_index Not used.
	 * @param index        The inner index.
	 * @param shape        The {@link ElementContext} of the line shape.
	 */
	LineShape(int ignore_index, int index, ElementContext shape) {
		// Wraps the single index and shape in one-element arrays. The line width stays 0.
		this(0, new int[] {index}, new ElementContext[] {shape});
	}

	/**
	 * Initializes a new instance of the {@link LineShape} class.
	 * <p>
	 * Creates a line shape from the specified
	 * inner indices and {@link ElementContext} array.</p>
	 *
	 * @param ignore_index Not used.
	 * @param indices      The inner indices.
	 * @param shapes       The {@link ElementContext} array of the line shape.
	 */
	LineShape(int ignore_index, int[] indices, ElementContext[] shapes) {
		// Passes 0 as the base value whatever ignore_index holds, and leaves the line width at 0.
		this(0, indices, shapes, 0);
	}

	/**
	 * Initializes a new instance of the {@link LineShape} class.
	 * <p>
	 * Creates a line shape from the specified
	 * inner indices and a single {@link ElementContext}.</p>
	 *
	 * @param ignore_index Not used.
	 * @param indices      The inner indices.
	 * @param shapes       The {@link ElementContext} of the line shape.
	 */
	LineShape(int ignore_index, int[] indices, ElementContext shapes) {
		// Wraps the single shape in a one-element array and drops ignore_index.
		this(0, indices, new ElementContext[] {shapes});
	}

	/**
	 * Initializes a new instance of the {@link LineShape} class.
	 * <p>
	 * Creates a line shape from the specified
	 * inner index and {@link ElementContext}; the given line width is not used,
	 * the line width stays 0.</p>
	 *
	 * @param ignore_index Not used.
	 * @param index        The inner index.
	 * @param shape        The {@link ElementContext} of the line shape.
	 * @param lineWidth    Not used.
	 */
	LineShape(int ignore_index, int index, ElementContext shape,
			   double lineWidth) {
		// Drops ignore_index along with the width.
		this(0, new int[] {index}, new ElementContext[] {shape});
	}

	/**
	 * Initializes a new instance of the {@link LineShape} class.
	 * <p>
	 * Creates a line shape from the specified
	 * inner indices, shape contexts with line width.</p>
	 *
	 * @param ignore_index The value passed to the base class.
	 * @param indices      The inner indices.
	 * @param shapes       The {@link ElementContext} array of the line shape.
	 * @param lineWidth    The line width.
	 */
	LineShape(int ignore_index, int[] indices, ElementContext[] shapes,
			   double lineWidth) {
		// Only this constructor forwards ignore_index, and it passes the arrays on as given.
		super(ignore_index, indices, shapes);

		// No setter exists, so the width is fixed once the object is built.
		this.lineWidth = lineWidth;
	}

	/**
	 * Gets the line width.
	 * <p>Defaults to 0.</p>
	 */
	final double getLineWidth() {
		return this.lineWidth;
	}

	private double lineWidth;
}
