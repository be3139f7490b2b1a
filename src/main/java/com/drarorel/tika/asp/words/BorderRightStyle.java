/*
 * Names the right-edge style property; accepted keywords come from BorderStyleBase.
 */
package com.drarorel.tika.asp.words;

final class BorderRightStyle extends BorderStyleBase
{
	BorderRightStyle()
	{
		super("border-right-style");
	}
}
