/*
 * A layout item that carries a type, a level number and an attribute map, and routes visitors to
 * visitTable.
 */
package tika.words;

import tika.words.internal.AttrMap;

final class ElementNode4 extends LayoutItemBase
{
	//#region 方法\函数
	
	@Override
	final void accept(DocumentVisitor2 visitor)
	{
		visitor.visitTable(this);
	}
	
	//#endregion
	
	
	//#region 属性
	
	@Override
	final int getLevel()
	{
		// Always reports 0; the stored level is read through getLevelNumber instead.
		return 0;
	}
	
	/** 类型
	*/
	final int getType()
	{
		return type;
	}
	
	final void setType(int value)
	{
		type = value;
	}
	private int type;

	/** 获取级别数
	*/
	final int getLevelNumber()
	{
		return level;
	}
	
	final void setLevel(int value)
	{
		level = value;
	}
	private int level;
	
	/** 元素的属性集合
	*/
	final AttrMap<String> getAttributes()
	{
		return attributes;
	}
	private AttrMap<String> attributes = new AttrMap<String>();
	
	//#endregion
}
