package com.drarorel.tika.asp.words;

import java.awt.Color;

/** 
 Allows to set options to create a text watermark.
*/
public class TextWatermarkOptions
{
	/** 
	 Gets or sets the text watermark font family.
	 By default = "Calibri".
	*/
	public String getFontFamily()
	{
		return fontFamily;
	}
	/**
	 Gets or sets the text watermark font family.
	 By default = "Calibri".
	*/
	public void setFontFamily(String value)
	{
		// No null check is made, so a null family is stored as given.
		fontFamily = value;
	}
	
	/** 
	 Gets or sets the text watermark color.
	*/
	public Color getColor()
	{
		return color;
	}
	/**
	 Gets or sets the text watermark color.
	*/
	public void setColor(Color value)
	{
		// No null check is made, so a null color replaces the default as given.
		color = value;
	}
	
	/** 
	 Gets or sets the text watermark font size.
	 By default = 0.
	*/
	public float getFontSize()
	{
		return fontSize;
	}
	/**
	 Gets or sets the text watermark font size.
	 By default = 0.
	*/
	public void setFontSize(float value)
	{
		// The value is range-checked through checkRange with bounds 0 and 1638, then narrowed to
		// float.
		setFontSizeChecked(value);
	}
	
	/** 
	 Value that indicates if the watermark is semitransparent.
	 If = "true" the watermark is semitransparent, if = "false" then is not semitransparent.
	 By default = "true"
	*/
	public boolean isSemitrasparent()
	{
		return semitransparent;
	}
	/**
	 Value that indicates if the watermark is semitransparent.
	 If = "true" the watermark is semitransparent, if = "false" then is not semitransparent.
	 By default = "true"
	*/
	public void isSemitrasparent(boolean value)
	{
		semitransparent = value;
	}
	
	/** 
	 Gets or sets the layout of the text watermark.
	 By default = 315.
	*/
	public int getLayout()
	{
		return layout;
	}
	/**
	 Gets or sets the layout of the text watermark.
	 By default = 315.
	*/
	public void setLayout(int value)
	{
		layout = value;
	}
	
	final boolean isFontSizeUnset()
	{
		// Zero is both the default and an accepted value, so an explicit size of 0 cannot be told
		// apart from never setting one.
		return fontSize == 0.0f;
	}
	
	private void setFontSizeChecked(double size)
	{
		com.drarorel.tika.asp.words.internal.NodeUtils.checkRange(size, 0.0, 0.0, 1638.0, 1638.0, true, "Size");
		fontSize = (float) size;
	}
	
	private String fontFamily = "Calibri";
	private Color color = com.drarorel.tika.asp.words.internal.ColorDefaults.defaultWatermarkColor();
	private boolean semitransparent = true;
	private float fontSize = 0.0f;
	private int layout = 315;
}
