/*
 * A structured tag with type code 0 and no state of its own.
 */
package com.drarorel.tika.asp.words;

final class SdtTypeZeroTag extends StructuredTagBase
{
	@Override
	final int getType()
	{
		return 0;
	}
}
