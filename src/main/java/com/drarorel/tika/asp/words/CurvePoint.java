/*
 * Holds one mutable record, an operator code, a value, a factor and two TokenKey references, read
 * and written only through plain getters and setters. It declares Cloneable but does not override
 * clone, so Object.clone gives a shallow copy that shares both TokenKey objects.
 */
package com.drarorel.tika.asp.words;

/**
 * One constraint of a diagram layout: an operator, a value and a factor, applied to the target
 * named by the first token with the reference named by the second.
 */
final class CurvePoint implements Cloneable
{
	final int getOperator()
	{
		return operator;
	}
	
	final void setOperator(int value)
	{
		operator = value;
	}
	
	final double getValue()
	{
		return value;
	}
	
	final void setValue(double value)
	{
		this.value = value;
	}
	
	final double getFactor()
	{
		return factor;
	}
	
	final void setFactor(double value)
	{
		factor = value;
	}
	
	final TokenKey getFirst()
	{
		return first;
	}
	
	/**
	 * A null argument is stored as given and replaces the default token.
	 */
	final void setFirst(TokenKey value)
	{
		first = value;
	}
	
	final TokenKey getSecond()
	{
		return second;
	}
	
	final void setSecond(TokenKey value)
	{
		second = value;
	}
	
	private int operator = 0;
	private double value = 0.0;
	/**
	 * The factor starts at 1.0, while the value and the operator start at 0.
	 */
	private double factor = 1.0;
	/**
	 * Each sample gets its own default tokens (type 0, level 2, empty text), non-null until a
	 * setter passes null.
	 */
	private TokenKey first = new TokenKey();
	private TokenKey second = new TokenKey();
}
