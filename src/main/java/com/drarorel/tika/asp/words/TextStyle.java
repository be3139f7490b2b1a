/*
 * Holds a text run's font name, family, size and scale. copy clones all four fields and shares the
 * string references.
 */
package com.drarorel.tika.asp.words;

/**
 * 字体风格
 */
final class TextStyle implements Cloneable
{
	/**
	 * 赋予此对象一个副本
	 */
	final TextStyle copy()
	{
		return (TextStyle) memberwiseClone();
	}
	
	/**
	 * 获取文本字体名称
	 */
	final String getFontName()
	{
		// A null stored through setFontName becomes an empty string on first read, so this getter
		// never returns null. getFontFamily does the same for the family.
		if (fontName == null)
		{
			fontName = "";
		}
		
		return fontName;
	}
	
	/**
	 * 设置文本字体名称
	 */
	final void setFontName(String fontName)
	{
		this.fontName = fontName;
	}
	
	/**
	 * 获取字体大小
	 */
	final int getFontSize()
	{
		// fontSize starts at 0 and fontScale at 1 until set; neither setter checks its range.
		return fontSize;
	}
	
	/**
	 * 设置字体大小
	 */
	final void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}
	
	/**
	 * 获取字体系列
	 */
	final String getFontFamily()
	{
		if (fontFamily == null)
		{
			fontFamily = "";
		}
		
		return fontFamily;
	}
	
	/**
	 * 设置字体系列
	 */
	final void setFontFamily(String fontFamily)
	{
		this.fontFamily = fontFamily;
	}
	
	/**
	 * 获取字体缩放
	 */
	final int getFontScale()
	{
		return fontScale;
	}
	
	/**
	 * 设置字体缩放
	 */
	final void setFontScale(int fontScale)
	{
		this.fontScale = fontScale;
	}
	
	/** 字体系列 */
	private String fontFamily = "";
	/** 字体缩放 */
	private int fontScale = 1;
	/** 字体大小 */
	private int fontSize;
	/** 字体名称 */
	private String fontName = "";
	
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
