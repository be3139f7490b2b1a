/*
 * Holds two optional doubles, each absent until its setter runs; the getters return 0 while a
 * value is absent, so the has methods tell an unset value from a set 0.
 */
package com.drarorel.tika.asp.words;

final class DoublePair
{
	final double getFirstValue() {
		return hasFirstValue() ? (Double)this.firstValue : 0;
	}
		
	final void setFirstValue(double value) {
		this.firstValue = value;
	}
		
	final double getSecondValue() {
		return hasSecondValue() ? (Double)this.secondValue : 0;
	}
		
	final void setSecondValue(double value) {
		this.secondValue = value;
	}
		
	final boolean hasFirstValue() {
		return this.firstValue != null;
	}
		
	final boolean hasSecondValue() {
		return this.secondValue != null;
	}
	
	/**
	 * Boxed as Object so that null can mark a value that was never set.
	 */
	private Object firstValue;
	private Object secondValue;
}
