/*
 * Base for row and column flow. parse maps keyword index 0 to RowFlow and 1 to ColumnFlow and
 * throws on anything else. Subclasses map packed positions and rectangles onto the layout axes and
 * pick a NodeAlignment.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.Rect;

abstract class FlowDirection {

	static public FlowDirection parse(String s) {
		switch (flowKeys.indexOf(s)) {
			case 0: return new RowFlow();
			case 1: return new ColumnFlow();
			default: throw new IllegalStateException ("Unexpected flow direction parameter.");
		}
	}

	public abstract long mapMain(long pos);
	
	public abstract long mapCross(long pos);

	public abstract Rect map(Rect rect);

	public abstract NodeAlignment alignmentFor(int main, int cross);

	private static final KeywordTable flowKeys;

	static {
		// parse depends on this order, because it switches on each keyword's index.
		flowKeys = new KeywordTable("row", "col");
	}
}
