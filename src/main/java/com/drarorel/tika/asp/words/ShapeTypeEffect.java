/*
 * An effect node that reports type code 13 and adds nothing else to its base class.
 */
package com.drarorel.tika.asp.words;

final class ShapeTypeEffect
	extends EffectNode
{
	@Override
	final int getType() {return 13;}
}
