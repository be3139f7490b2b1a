/*
 * Holds a list of path segments, a width and a height with flags recording whether each was set,
 * and visible, locked and integer flag values. deepCopy() gives a clone whose segment list holds a
 * duplicate of each segment. A width or height of -1 together with a clear set flag marks a
 * dimension that was never assigned.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class ShapeExtent implements Cloneable {

	final void addItem(PathSegment item) {
		// Null segments are dropped silently, so the list never gains a null entry through this
		// method.
		if (item == null) {
			return;
		}
		NodeUtils.add(this.items, item);
	}

	final ShapeExtent deepCopy() {
		// The shallow clone copies the scalar fields, but the segment list is rebuilt below so the
		// two extents do not share segments.
		ShapeExtent other = (ShapeExtent) this.memberwiseClone();
		if (this.items != null) {
			other.items = new ArrayList<PathSegment>();
			for (PathSegment runNode : items) {
				NodeUtils.add(other.items, runNode.duplicate());
			}
		}
		return other;
	}

	final ArrayList<PathSegment> getItems() {
		return this.items;
	}

	final double getWidth() {
		return this.width;
	}

	final void setWidth(double width) {
		this.width = width;
		// The set flag stays true even when -1 is passed in, so callers should check isWidthSet()
		// rather than test the value.
		this.widthSet = true;
	}

	final double getHeight() {
		return this.height;
	}

	final void setHeight(double height) {
		this.height = height;
		this.heightSet = true;
	}

	final boolean isVisible() {
		return this.visible;
	}

	final void setVisible(boolean visible) {
		this.visible = visible;
	}

	final int getFlags() {
		return this.flags;
	}

	final void setFlags(int flags) {
		this.flags = flags;
	}

	final boolean isWidthSet() {
		return this.widthSet;
	}

	final boolean isHeightSet() {
		return this.heightSet;
	}

	final boolean isLocked() {
		return this.locked;
	}

	final void setLocked(boolean locked) {
		this.locked = locked;
	}

	private double height;
	private ArrayList<PathSegment> items;
	private boolean visible;
	private double width;
	private int flags;
	private boolean widthSet;
	private boolean heightSet;
	private boolean locked;

	ShapeExtent() {
		// -1 marks an unset height and width, and a new extent starts visible and unlocked.
		this.height = -1;
		this.items = new ArrayList<PathSegment>();
		this.visible = true;
		this.width = -1;
		this.widthSet = false;
		this.heightSet = false;
		this.locked = false;
	}

	private Object memberwiseClone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
