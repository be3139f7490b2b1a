/*
 * Shape node with a group owner and lazily created run properties. setOwner copies the owner's
 * paragraph run properties into those effects, and copy() keeps the owner but deep-clones the
 * effects.
 */
package com.drarorel.tika.asp.words;

class ShapeNode implements Cloneable {

	private ShapeGroup owner;
	private RunProperties effects;

	ShapeNode() {
	}

	public ShapeNode copy() {
		// The copy keeps the same owner reference, and only the effects are cloned.
		ShapeNode shape = (ShapeNode) this.memberwiseClone();
		if (this.effects != null) {
			shape.effects = this.effects.cloneDeep();
		}
		return shape;
	}

	public void setOwner(ShapeGroup owner) {
		this.owner = owner;
		// A null owner throws NullPointerException after the field is set. Otherwise the node's
		// effects, created if absent, are filled from the owner's paragraph run properties.
		this.getEffects().assignFrom(owner.getProperties().getTabList());
	}

	public final ShapeGroup getOwner() {
		return this.owner;
	}

	public final RunProperties getEffects() {
		if (this.effects == null) {
			this.effects = new RunProperties();
		}
		return this.effects;
	}

	protected final void setEffects(RunProperties effects) {
		this.effects = effects;
	}

	private Object memberwiseClone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
