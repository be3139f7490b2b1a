/*
 * Bundles the ordered blocks of a section with the sink that recorded the quality of their
 * measuring; both are fixed at construction.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * A section as ValueFactory lays it out: its blocks (each an ItemSpec) in layout order, and the
 * counter that recorded the quality reached when the blocks were measured; ValueFactory hands
 * that quality on to the sink it places the blocks into.
 */
final class SectionSource {

	/**
	 * The list is kept by reference, so changes a caller makes to it later show in getBlocks.
	 */
	SectionSource(ArrayList<ItemSpec> blocks, ItemSink counter) {
		this.blocks = blocks;
		this.counter = counter;
	}

	ArrayList<ItemSpec> getBlocks() {
		return this.blocks;
	}

	ItemSink getCounter() {
		return this.counter;
	}

	private final ArrayList<ItemSpec> blocks;
	private final ItemSink counter;
}
