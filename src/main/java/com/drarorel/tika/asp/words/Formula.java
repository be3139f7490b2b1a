/*
 * Abstract formula that yields a double through a DoubleLookup and carries a name; copy returns
 * clone(), rethrowing its checked exception as IllegalStateException.
 */
package com.drarorel.tika.asp.words;

abstract class Formula implements Cloneable {
	
	public abstract double evaluate(DoubleLookup lookup);
	
	final Formula copy() {
		return (Formula) memberwiseClone();
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String value) {
		this.name = value;
	}
	
	private String name;
	
	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
}
