/*
 * An effect node that pairs a fill with an integer index and reports type code 12. It compares and
 * hashes on both fields plus the base node's result, and it copies the fill so that two copies
 * never share it.
 */
package com.drarorel.tika.asp.words;

/**
 * 索引填充
 */
final class IndexedFill extends EffectNode implements Cloneable
{
	/**
	 * 对象类型
	 */
	@Override
	final int getType()
	{
		return 12;
	}
	
	/**
	 * 判断此实例是否与所提供的对象相等
	 */
	@Override
	public final boolean equals(Object obj)
	{
		// The cast below runs only after super.equals has accepted obj.
		if (!super.equals(obj))
		{
			return false;
		}
		
		IndexedFill other = (IndexedFill) obj;
		return com.drarorel.tika.asp.words.internal.NodeUtils.areEqual(other.fill, fill) && other.index == index;
	}
	
	/**
	 * 获取此实例的哈希码
	 */
	@Override
	public final int hashCode()
	{
		// The hash combines the same two fields equals compares, with a null fill counted as 0.
		return super.hashCode() ^ (fill == null ? 0 : fill.hashCode()) ^ index;
	}
	
	/**
	 * 创建此复制实例的克隆
	 */
	@Override
	final EffectNode copy()
	{
		// clone copies fields shallowly, so the fill is replaced by its own copy to keep both
		// nodes independent.
		IndexedFill copy = (IndexedFill) memberwiseClone();
		
		if (fill != null)
		{
			copy.fill = fill.copy();
		}
		
		return copy;
	}
	
	/**
	 * 获取填充
	 */
	final FormatSource getFill()
	{
		return fill;
	}
	
	/**
	 * 设置填充
	 */
	final void setFill(FormatSource fill)
	{
		this.fill = fill;
	}
	
	/**
	 * 获取索引
	 */
	final int getIndex()
	{
		return index;
	}
	
	/**
	 * 设置索引
	 */
	final void setIndex(int index)
	{
		this.index = index;
	}
	
	/**
	 * 一个副本
	 */
	@Override
	protected final Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException error)
		{
			throw new IllegalStateException(error);
		}
	}
	
	/** 填充 */
	private FormatSource fill;
	/** 索引 */
	private int index;
}
