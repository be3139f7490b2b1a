/*
 * Chooses row or column flow by keyword and defines how each flow maps packed values, transforms
 * bounds and selects a node alignment from the two alignment codes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.RectF;

abstract class FlowDirection {
	private static final KeywordTable FLOW_KEYS = new KeywordTable("row", "col");

	public static FlowDirection forName(String s) {
		// Index 0 is "row" and 1 is "col"; any other index throws.
		switch (FLOW_KEYS.indexOf(s)) {
		case 0:
			return new RowFlow();
		case 1:
			return new ColumnFlow();
		}
		throw new IllegalStateException("Unexpected flow direction parameter.");
	}

	public abstract long mapStart(long paramLong);

	public abstract long mapEnd(long paramLong);

	public abstract RectF transform(RectF paramRectF);

	public abstract NodeAlignment alignmentFor(int paramInt1, int paramInt2);
}
