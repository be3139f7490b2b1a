/*
 * A structured tag with type code 16 and no state of its own.
 */
package com.drarorel.tika.asp.words;

final class SdtTypeSixteenTag extends StructuredTagBase
{
	@Override
	final int getType()
	{
		return 16;
	}
}
