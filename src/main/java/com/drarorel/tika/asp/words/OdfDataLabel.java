/*
 * Gives a data label a ChartObject tied to a style registry, with no state of its own.
 */
package com.drarorel.tika.asp.words;

/**
 * Used for data labels and carries only the inherited style name.
 */
final class OdfDataLabel extends ChartObject {

	public OdfDataLabel(OdfStyleRegistry document) {
		super(document);
	}
}
