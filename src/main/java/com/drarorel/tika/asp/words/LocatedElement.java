package com.drarorel.tika.asp.words;

/**
* 一个元素及其位置
* 
* 主要方法
* getElement(): TextCursor
*    返回元素。
* getPosition(): int
*    返回位置。
*/
final class LocatedElement
{
	
	/**
	 * The class has no setters, so both values stay as constructed.
	 */
	LocatedElement(TextCursor element, int position)
	{
		this.element = element;
		this.position = position;
	}

	//元素
	private TextCursor element;
	//元素的位置
	private int position;

	final TextCursor getElement()
	{
		return element;
	}

	final int getPosition()
	{
		return position;
	}

	/**
	 * A mark is only valid when a cursor made it (TextCursor.mark); one without its cursor
	 * cannot reset a position.
	 */
	final void validate()
	{
		if (element == null)
			throw new IllegalStateException("The mark was not made by a text cursor.");
	}
}
