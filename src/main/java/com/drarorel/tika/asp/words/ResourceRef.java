/*
 * Plain data holder with no behaviour; code in the package reads and writes both fields directly.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

/**
 * One colour stop of a gradient fill: the colour and its position, a 16.16 fixed-point fraction
 * of the gradient length (65536 is the end).
 */
final class ResourceRef
{
	Color2 style;
	int styleId;
}
