/*
 * Groups shape nodes under shared paragraph properties and run properties, both created lazily.
 * setShape stores an element container and applies its character properties to the paragraph
 * properties, to their run properties and to the group effects. addChild makes the group the owner
 * of each node. copy() duplicates the properties, effects and children but keeps the same
 * container reference.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class ShapeGroup implements Cloneable {

	private ArrayList<ShapeNode> children;
	private RunProperties effects;
	private ParagraphProperties properties;
	private ElementContainer shape;

	ShapeGroup() {
		this.children = new ArrayList<ShapeNode>();
	}

	final ShapeGroup copy() {
		ShapeGroup group = (ShapeGroup) this.memberwiseClone();
		if (this.properties != null) {
			group.properties = this.properties.copy();
		}
		if (this.effects != null) {
			group.effects = this.effects.cloneDeep();
		}
		if (this.children != null) {
			// The clone still points at the original children list, so a new list is built before
			// the copies are added.
			group.children = new ArrayList<ShapeNode>(this.children.size());
			for (ShapeNode shape : this.children) {
				// Adding through addChild makes the copied group the owner of each copy and
				// reloads its effects from the copy's properties.
				group.addChild(shape.copy());
			}
		}
		return group;
	}

	final void addChild(ShapeNode node) {
		// The owner is set before the node is added, and setOwner also overwrites the node's
		// effects from this group's paragraph run properties.
		node.setOwner(this);
		NodeUtils.add(this.children, node);
	}

	final void setShape(ElementContainer value) {
		this.shape = value;
		// Stores the container first, then applies its character properties in turn to the
		// paragraph properties, their run properties and the group effects; each getter creates
		// its object if it is missing.
		this.getProperties().applyStyle(value.getCharProperties());
		this.getProperties().getTabList().applyStyle(this, value.getCharProperties());
		this.getEffects().applyStyle(this, value.getCharProperties());
	}

	final ArrayList<ShapeNode> getChildren() {
		return this.children;
	}

	final ParagraphProperties getProperties() {
		if (this.properties == null) {
			this.properties = new ParagraphProperties();
		}
		return this.properties;
	}

	final RunProperties getEffects() {
		if (this.effects == null) {
			this.effects = new RunProperties();
		}
		return this.effects;
	}

	final ElementContainer getShape() {
		return this.shape;
	}

	private Object memberwiseClone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
