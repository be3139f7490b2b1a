/*
 * Names the top-edge color property; all parsing is inherited from ColorProperty.
 */
package com.drarorel.tika.asp.words;

final class BorderTopColor extends ColorProperty
{
	BorderTopColor()
	{
		super("border-top-color");
	}
}
