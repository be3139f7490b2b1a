/*
 * A structured tag with type code 3 and no state of its own.
 */
package com.drarorel.tika.asp.words;

final class SdtTypeThreeTag extends StructuredTagBase
{
	@Override
	final int getType()
	{
		return 3;
	}
}
