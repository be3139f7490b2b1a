/*
 * A structured tag with type code 10 and no state of its own.
 */
package com.drarorel.tika.asp.words;

final class SdtTypeTenTag extends StructuredTagBase
{
	@Override
	final int getType()
	{
		return 10;
	}
}
