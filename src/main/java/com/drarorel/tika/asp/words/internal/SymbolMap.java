/*
 * IndexCollector over one static table of four int-to-int pairs; the table is filled once at class
 * load, and every instance shares it.
 */
package com.drarorel.tika.asp.words.internal;

final class SymbolMap extends IndexCollector {
  
	private static IntMap symbols = new IntMap();

	static {
		symbols.put(61623, 8226);
		symbols.put(0, 32);
		symbols.put(8899, 8746);
		symbols.put(8901, 8729);
	}

	public SymbolMap() {
		super(symbols);
	}
}
