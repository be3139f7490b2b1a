package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

/**
* Wraps the decoded SVG markup string and its associated layout RectF
* produced during shape-to-SVG export.
*/
final class ExportResult {
	/**
	 * Initializes a new instance of the ExportResult class.
	 * @param markup Decoded SVG markup string.
	 * @param layoutMetrics Layout bounding RectF.
	 */
	ExportResult(String markup, RectF layoutMetrics) {
		// Both references are stored exactly as given, and the getters return those same objects.
		// Nothing here changes them or checks for null.
		this.markup = markup;
		this.layoutMetrics = layoutMetrics;
	}

	/**
	 * Returns the SVG document markup produced by the export pipeline.
	 * @return Decoded SVG markup string.
	 */
	final String getMarkup() {
		return markup;
	}

	/**
	 * Returns the layout RectF of the exported shape.
	 * @return Layout bounding RectF.
	 */
	final RectF getLayoutMetrics() {
		return layoutMetrics;
	}

	private String markup;
	private RectF layoutMetrics;
}
