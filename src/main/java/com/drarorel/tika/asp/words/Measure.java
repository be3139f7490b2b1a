/*
 * Holds one double measurement. copy uses Object.clone, and since the only field is a primitive,
 * the copy shares nothing with the original.
 */
package com.drarorel.tika.asp.words;

/**
 * 测量
 */
final class Measure implements Cloneable
{
	/**
	 * 获取此对象的副本
	 */
	final Measure copy()
	{
		return (Measure) memberwiseClone();
	}
	
	/**
	 * 获取测量值
	 */
	final double getValue()
	{
		return value;
	}
	
	/**
	 * 设置测量值
	 */
	final void setValue(double value)
	{
		this.value = value;
	}
	
	/** 测量值 */
	private double value;
	
	/**
	 * 浅拷贝
	 */
	private Object memberwiseClone()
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
}
