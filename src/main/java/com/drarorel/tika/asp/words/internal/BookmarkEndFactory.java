/*
 * Holds a block spec, the layout context that owns it, and one packed scale. setScale or place can
 * replace the scale at any time. build boxes whatever scale is stored when it is called, so build
 * gives the placed scale only if place ran before it.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * One part of a ValueFactory layout: a block (its spec) placed into the layout's sink. The part
 * starts at the scale the sink had when the parts were built, takes the sink's scale when it is
 * placed, and builds into the scale it was placed at (both packed as a point, X in the low 32
 * bits, see FloatUtil.packFloats).
 */
final class BookmarkEndFactory implements LayoutItem {

	BookmarkEndFactory(ItemSpec spec, LayoutContext owner) {
		this.spec = spec;
		this.owner = owner;
	}

	@Override
	public ItemSpec getSpec() {
		return this.spec;
	}

	LayoutContext getOwner() {
		return this.owner;
	}

	long getScale() {
		return this.scale;
	}

	void setScale(long value) {
		this.scale = value;
	}

	/**
	 * Takes the scale the sink has now: the width of the part before it as X scale and the
	 * height of the part before that as Y scale, as ValueFactory sets them.
	 */
	@Override
	public void place(ItemSink sink) throws Exception {
		// Only the scale changes here, and nothing is added to the sink, so calling place twice
		// simply takes the sink's newer scale.
		this.scale = sink.getScale();
	}

	/**
	 * The packed scale the part was placed at (its starting scale when it was never placed).
	 */
	Object build() {
		return Long.valueOf(this.scale);
	}

	private final ItemSpec spec;
	private final LayoutContext owner;
	/**
	 * Starts at 0 until setScale or place assigns it.
	 */
	private long scale;
}
