/*
 * Names the top-edge style property; accepted keywords come from BorderStyleBase.
 */
package com.drarorel.tika.asp.words;

final class BorderTopStyle extends BorderStyleBase
{
	BorderTopStyle()
	{
		super("border-top-style");
	}
}
