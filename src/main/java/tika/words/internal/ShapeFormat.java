/*
 * Mutable holder for a shape's opacity, outline width and fill color; setters store values
 * unchecked, the numbers start at zero and the fill starts at ColorConstants.DEFAULT_FILL_COLOR.
 */
package tika.words.internal;

import java.awt.Color;

public final class ShapeFormat
{

	/** 
	 获取或设置形状的不透明度。
	*/
	public final float getOpacity()
	{
		return opacity;
	}
	public final void setOpacity(float value)
	{
		opacity = value;
	}
	private float opacity;

	/** 
	 获取或设置应用于形状的轮廓的宽度。
	*/
	public final float getStrokeWidth()
	{
		return strokeWidth;
	}
	public final void setStrokeWidth(float value)
	{
		strokeWidth = value;
	}
	private float strokeWidth;

	/** 
	 获取或设置形状内部的颜色。
	*/
	public final Color getFillColor()
	{
		return fillColor;
	}
	public final void setFillColor(Color value)
	{
		fillColor = value;
	}
	private Color fillColor = ColorConstants.DEFAULT_FILL_COLOR;
}
