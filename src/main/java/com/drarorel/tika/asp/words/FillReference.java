/*
 * Resolves a fill from a style index against the render context's series data, then applies this
 * element's format data to it. A NoShading stands in whenever no fill is found, so getFill always
 * has an object to return.
 */
package com.drarorel.tika.asp.words;

/**
 * 填充参考
 */
final class FillReference extends CopyableElement
{
	/**
	 * 获取指定上下文中的此填充
	 */
	final FormatSource getFill(RenderContext2 context) throws Exception
	{
		FormatSource fillFormat = resolveFill(context);
		fillFormat.applyTo(getFormatData());
		return fillFormat;
	}
	
	/**
	 * 获取填充
	 */
	private FormatSource resolveFill(RenderContext2 context) throws Exception
	{
		FormatSource fill = null;
		
		// 1 to 999 selects fill style fillIndex - 1, and 1001 or more selects background style
		// fillIndex - 1001. So 3 gives fill style 2 and 1002 gives background style 1; 0, 1000 and
		// negatives select nothing.
		if (1 <= fillIndex && fillIndex <= 999)
		{
			fill = findFillStyle(context.getSeriesData());
		}
		else if (fillIndex >= 1001)
		{
			fill = getBackgroundFill(context.getSeriesData());
		}
		
		if (fill == null)
		{
			fill = new NoShading();
		}
		
		return fill;
	}
	
	/**
	 * 获取背景填充
	 */
	private FormatSource getBackgroundFill(ColorContext colorContext)
	{
		if (colorContext == null)
		{
			return null;
		}
		return colorContext.getBackgroundFillStyle(fillIndex - 1001);
	}
	
	/**
	 * 查找填充样式
	 */
	private FormatSource findFillStyle(ColorContext colorContext)
	{
		if (colorContext == null)
		{
			return null;
		}
		return colorContext.getFillStyle(fillIndex - 1);
	}
	
	/**
	 * 获取样式指数引用的填充
	 */
	final int getFillIndex()
	{
		return fillIndex;
	}
	
	/**
	 * 设置样式指数引用的填充
	 */
	final void setFillIndex(int fillIndex)
	{
		this.fillIndex = fillIndex;
	}
	
	/** 样式指数引用的填充 */
	private int fillIndex;
}
