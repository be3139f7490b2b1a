/*
 * Records what a reference points at through an int type: 1 after setTarget stores a BlipData, 2
 * after setName stores a non-empty name, 0 when nothing has been set, and any other value given to
 * setType counts as an other target.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class TargetReference implements Cloneable {
	

	final TargetReference copy() {
		TargetReference object = (TargetReference) this.memberwiseClone();
		// The target is copied so the clone does not share the same BlipData.
		if (this.target != null) {
			object.target = this.target.copy();
		}
		return object;
	}

	public final boolean hasType() {
		return this.type != 0;
	}

	public final boolean isObjectTarget() {
		return this.type == 1;
	}

	public final boolean isNameTarget() {
		return this.type == 2;
	}

	public final boolean isOtherTarget() {
		return this.hasType() && !this.isObjectTarget() && !this.isNameTarget();
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final BlipData getTarget() {
		return target;
	}

	/**
	 * Null is ignored; the previous name is kept, so both fields may be filled while the type
	 * reflects whichever setter ran last.
	 */
	public final void setTarget(BlipData target) {
		if (target == null) {
			return;
		}
		this.target = target;
		this.type = 1;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		// Null or empty names are ignored, leaving both the name and the type unchanged.
		if (!StringUtil2.isNotEmpty(name)) {
			return;
		}
		this.name = name;
		this.type = 2;
	}

	public final int getStartAt() {
		return startAt;
	}

	public final void setStartAt(int value) {
		this.startAt = value;
	}

	private Object memberwiseClone() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private int type;
	private BlipData target;
	private String name;
	/**
	 * Starts at 1 unless setStartAt changes it.
	 */
	private int startAt = 1;
}
