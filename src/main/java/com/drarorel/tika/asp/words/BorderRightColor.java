/*
 * Names the right-edge color property; all parsing is inherited from ColorProperty.
 */
package com.drarorel.tika.asp.words;

final class BorderRightColor extends ColorProperty
{
	BorderRightColor()
	{
		super("border-right-color");
	}
}
