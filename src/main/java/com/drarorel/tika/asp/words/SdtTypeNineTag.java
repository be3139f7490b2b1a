/*
 * A structured tag with type code 9 and no state of its own.
 */
package com.drarorel.tika.asp.words;

final class SdtTypeNineTag extends StructuredTagBase
{
	@Override
	final int getType()
	{
		return 9;
	}
}
