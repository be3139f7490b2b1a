/*
 * Gives subclasses copy(), which returns Object.clone's shallow field copy and rethrows
 * CloneNotSupportedException as IllegalStateException.
 */
package com.drarorel.tika.asp.words;

abstract class ShallowCopyable implements Cloneable {
	final ShallowCopyable copy() {
		return (ShallowCopyable) this.memberwiseClone();
	}

	private Object memberwiseClone() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException exception) {
			throw new IllegalStateException(exception);
		}
	}
}
