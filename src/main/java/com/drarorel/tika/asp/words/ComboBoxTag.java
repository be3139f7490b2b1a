/*
 * A list-items tag with type code 5; its list storage and copying come from ListItemsTagBase.
 */
package com.drarorel.tika.asp.words;

final class ComboBoxTag extends ListItemsTagBase
{
	@Override
	final int getType()
	{
		return 5;
	}
}
