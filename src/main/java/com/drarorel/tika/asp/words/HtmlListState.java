/*
 * Holds the counters and styling of one list level while its items are read. The start value and
 * the item count together give the last number shown. The bullet flag, style and list level record
 * how the items are marked.
 */
package com.drarorel.tika.asp.words;

/**
 * Numbering state of one open list level.
 */
final class HtmlListState
{
	private int levelNumber;
	private boolean bullet;
	private int startValue;
	private int itemCount;
	private CssListStyleType style;
	private ListLevel listLevel;
	private int listId;
	private boolean noStyle;

	HtmlListState(int levelNumber, boolean bullet)
	{
		this.levelNumber = levelNumber;
		this.bullet = bullet;
		// Numbering starts at 1 unless setStartValue changes it, so getLastNumber is 0 while there
		// are no items.
		startValue = 1;
		listId = 0;
	}

	final boolean isBullet()
	{
		return bullet;
	}

	final ListLevel getListLevel()
	{
		return listLevel;
	}

	final void setListLevel(ListLevel value)
	{
		listLevel = value;
	}

	final int getListLevelNumber()
	{
		return levelNumber;
	}

	final void setStartValue(int value)
	{
		startValue = value;
	}

	/**
	 * Before any item this is start − 1. Start 3 with 2 items gives 4.
	 */
	final int getLastNumber()
	{
		return startValue + itemCount - 1;
	}

	final CssListStyleType getStyle()
	{
		return style;
	}
	
	final void setStyle(CssListStyleType style)
	{
		this.style = style;
	}

	final int getListId()
	{
		return listId;
	}
	
	final void setListId(int value)
	{
		listId = value;
	}

	final int getItemCount()
	{
		return itemCount;
	}
	
	final void setItemCount(int value)
	{
		itemCount = value;
	}

	final boolean hasNoStyle()
	{
		return noStyle;
	}
	
	final void setNoStyle(boolean value)
	{
		noStyle = value;
	}
}
