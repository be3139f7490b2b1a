package com.drarorel.tika.asp.words;

/**
 * Used for data labels and carries only the inherited style name.
 */
final class ChartDataSource2 extends ChartObject {

	public ChartDataSource2(StyleRegistry2 document) {
		super(document);
	}
}
