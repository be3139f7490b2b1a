/*
 * Base type for dash styles, used through applyTo, copy and getType.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StrokeStyle;

/**
 * A dash style applies itself to a StrokeStyle, can copy itself and reports a type code.
 */
abstract class LineDash
{
	abstract void applyTo(StrokeStyle pen);
	
	/**
	 * Lets a holder of a dash keep a copy that later changes to this one do not affect.
	 */
	abstract LineDash copy();
	
	abstract int getType();
}
