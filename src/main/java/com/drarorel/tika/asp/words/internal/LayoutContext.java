/*
 * Creates one ItemSink per context at construction and hands out that same sink for the context's
 * whole lifetime.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The layout a ValueFactory lays its parts out in: it owns the sink the parts are placed into,
 * and is handed to every part as its owner.
 */
final class LayoutContext {

	LayoutContext() {
		this.itemSink = new ItemSink();
	}

	ItemSink getItemSink() {
		return this.itemSink;
	}

	private final ItemSink itemSink;
}
