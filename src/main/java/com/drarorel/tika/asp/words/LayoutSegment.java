/*
 * Base of the row segments: holds the placed nodes, the bounds they span and a running position,
 * while subclasses decide in measure, place and split how nodes advance the position and grow the
 * bounds.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.RectF;

abstract class LayoutSegment {
	private ArrayList<LayoutNode> nodes = new ArrayList<LayoutNode>();

	private RectF bounds;

	private float position;

	public abstract RectF measure(LayoutNode paramLayoutNode);

	public abstract void place(LayoutNode paramLayoutNode);

	public abstract LayoutSegment split(boolean paramBoolean, float paramFloat);

	/**
	 * Starts with zero size at the anchor, with the position taken from the anchor's low float.
	 */
	protected LayoutSegment(long anchor) {
		this.bounds = new RectF(anchor, 0L);
		this.position = Float.intBitsToFloat((int) anchor);
	}

	// Moves the segment, its bounds and all placed nodes horizontally by delta.
	protected final void shift(float delta) {
		this.position += delta;
		long shift = FloatUtil.packFloats(delta, 0.0F);
		this.bounds = new RectF(FixedPoint.add(this.bounds.getLocation(), shift),
				this.bounds.getSize());
		// Only the low float of each node's packed value changes, since the shift's second part is
		// zero.
		for (LayoutNode n : this.nodes) {
			n.setPacked(FixedPoint.pack(Float.intBitsToFloat((int) n.getPacked()) + Float.intBitsToFloat((int) shift),
					FixedPoint.getY(n.getPacked()) + FloatUtil.unpackY(shift)));
		}
	}

	/**
	 * Returns the live list, which place implementations add to directly.
	 */
	public final ArrayList<LayoutNode> getNodes() {
		return this.nodes;
	}

	public final RectF getBounds() {
		return this.bounds;
	}

	public final void setBounds(RectF v) {
		this.bounds = v;
	}

	protected final float getPosition() {
		return this.position;
	}

	protected final void setPosition(float v) {
		this.position = v;
	}
}
