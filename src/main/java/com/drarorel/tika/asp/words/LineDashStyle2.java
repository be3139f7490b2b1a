package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StrokeStyle;

/**
 * A dash style applies itself to a StrokeStyle, can copy itself and reports a type code.
 */
abstract class LineDashStyle2
{
	abstract void applyTo(StrokeStyle pen);
	
	abstract LineDashStyle2 copy();
	
	abstract int getType();
}
