/*
 * A structured tag with type code 2 and no state of its own.
 */
package com.drarorel.tika.asp.words;

final class RichTextTag extends StructuredTagBase
{
	@Override
	final int getType()
	{
		return 2;
	}
}
