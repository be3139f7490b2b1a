/*
 * Reports the fixed tag type 15 through getType; all other behaviour comes unchanged from
 * StructuredTagBase.
 */
package com.drarorel.tika.asp.words;

/**
 * Properties of a repeating-section item tag (type 15); it adds no settings of its own.
 */
final class RepeatingSectionItemSdt extends StructuredTagBase
{
	@Override
	final int getType()
	{
		return 15;
	}
}
