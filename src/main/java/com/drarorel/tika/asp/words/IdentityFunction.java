/*
 * Maps each double to itself, returning the input value unchanged.
 */
package com.drarorel.tika.asp.words;

final class IdentityFunction implements DoubleMapper {

	@Override
	public final double map(double val) {
		return val;
	}

}
