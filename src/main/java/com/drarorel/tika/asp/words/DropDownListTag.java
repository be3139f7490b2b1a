/*
 * A list-items tag with type code 4; its list storage and copying come from ListItemsTagBase.
 */
package com.drarorel.tika.asp.words;

final class DropDownListTag extends ListItemsTagBase
{
	@Override
	final int getType()
	{
		return 4;
	}
}
