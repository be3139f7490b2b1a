/*
 * Pairs an element with a bounds rectangle that callers set and replace; bounds stays null until
 * setBounds is called.
 */
package tika.words;

import tika.words.internal.Rect;

final class ShapeEntry
{
	//#region 构造函数
	
	public ShapeEntry(Element2 key)
	{
		this.key = key;
	}
	
	//#endregion
	
	
	//#region 属性、索引器
	
	/** 关联的Element
	*/
	public final Element2 getKey()
	{
		return key;
	}
	private Element2 key;
	
	public final Rect getBounds()
	{
		return bounds;
	}
	
	public final void setBounds(Rect value)
	{
		bounds = value;
	}
	private Rect bounds;
	//#endregion
}
