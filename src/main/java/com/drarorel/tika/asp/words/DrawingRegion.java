/*
 * Holds a rectangle value and its owning drawable, with a flag recording whether the value was
 * set, and makes shallow copies through Object.clone. The constructor goes through setValue, so
 * the flag is already true once construction ends. Only a subclass writing the protected hasValue
 * directly can make it false again.
 */
package com.drarorel.tika.asp.words;

/**
 * <p>The shallow copyable.</p>
 * */
class DrawingRegion implements Cloneable {
	/**
	 * setValue marks the value as set even when it is null, so isValueSet() is true for every new
	 * instance.
	 */
	protected DrawingRegion(com.drarorel.tika.asp.words.internal.RectF value, com.drarorel.tika.asp.words.internal.Drawable owner) {
		this.setValue(value);
		com.drarorel.tika.asp.words.internal.Drawable owner1 = owner;
		this.owner = owner1;
	}

	private com.drarorel.tika.asp.words.internal.RectF value;
	/**
	 * Protected so subclasses can write it; within this class, only setValue assigns it.
	 */
	protected boolean hasValue;
	private com.drarorel.tika.asp.words.internal.Drawable owner;

	final com.drarorel.tika.asp.words.internal.RectF getValue() { return this.value; }
	final void setValue(com.drarorel.tika.asp.words.internal.RectF value) { this.value = value; this.hasValue = true; }

	/**
	 * 是否为RectF设定了值
	 * */
	final boolean isValueSet() {
		return this.hasValue;
	}
	final com.drarorel.tika.asp.words.internal.Drawable getOwner() { return this.owner; }

	/**
	 * 浅复制对象
	 * */
	final DrawingRegion copy() {
		// The copy shares the same RectF and owner references as this object.
		return (DrawingRegion)this.memberwiseClone();
	}
	/**
	 * Object.clone copies every field as is, so the copy's hasValue matches the original's.
	 */
	private Object memberwiseClone() {
		try {
			// This cannot throw because the class implements Cloneable. The wrap only satisfies
			// the checked exception.
			return clone();
		} catch(CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
