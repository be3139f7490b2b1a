package com.drarorel.tika.asp.words;

/** 
 Specifies how the text is to be fitted to a path.
*/
public class TextPath
{
	/**
	 * This object keeps no values of its own. Every property reads and writes the parent shape's
	 * attributes, so two TextPath objects on the same parent see each other's changes.
	 */
	TextPath(ShapeAttrSource parent)
	{
		shape = parent;
	}
	
	/** 
	 Gets or sets a value indicating whether the text should be fitted to a path.
	*/
	public boolean getOn()
	{
		// The boolean getters unbox the fetched attribute. If the fetched value is null, the
		// unboxing throws NullPointerException.
		return (Boolean)fetchAttr(241);
	}
	/**
	 Gets or sets a value indicating whether the text should be fitted to a path.
	*/
	public void setOn(boolean value)
	{
		setAttr(241, value);
	}
	
	/** 
	 Gets or sets a value indicating whether to fit the path.
	*/
	public boolean getFitPath()
	{
		return (Boolean)fetchAttr(247);
	}
	/**
	 Gets or sets a value indicating whether to fit the path.
	*/
	public void setFitPath(boolean value)
	{
		setAttr(247, value);
	}
	
	/** 
	 Gets or sets a value indicating whether to scale the text to fill the shape.
	*/
	public boolean getFitShape()
	{
		return (Boolean)fetchAttr(245);
	}
	/**
	 Gets or sets a value indicating whether to scale the text to fill the shape.
	*/
	public void setFitShape(boolean value)
	{
		setAttr(245, value);
	}
	
	/** 
	 Gets or sets a string value specifying the name of the font to be used to convert the text into outlines.
	*/
	public String getFontFamily()
	{
		// The fetched attribute is cast straight to String. A value of another type throws
		// ClassCastException.
		return (String)fetchAttr(197);
	}
	/**
	 Gets or sets a string value specifying the name of the font to be used to convert the text into outlines.
	*/
	public void setFontFamily(String value)
	{
		setAttr(197, value);
	}
	
	/** 
	 Gets or sets the size of the font in points to be used.
	*/
	public double getSize()
	{
		// The size is read as fixed point with 65536 units per point. For example, a stored 786432
		// returns 12.0.
		return (int)fetchAttr(195) / 65536.0;
	}
	/**
	 Gets or sets the size of the font in points to be used.
	*/
	public void setSize(double value)
	{
		// pointsToFixed stores the size in the fixed-point form that getSize divides back out.
		setAttr(195, com.drarorel.tika.asp.words.internal.NodeUtils.pointsToFixed(value));
	}
	
	/** 
	 Gets or sets a value indicating whether the text is bold.
	*/
	public boolean getBold()
	{
		return (Boolean)fetchAttr(250);
	}
	/**
	 Gets or sets a value indicating whether the text is bold.
	*/
	public void setBold(boolean value)
	{
		setAttr(250, value);
	}
	
	/** 
	 Gets or sets a value indicating whether the text is italic.
	*/
	public boolean getItalic()
	{
		return (Boolean)fetchAttr(251);
	}
	/**
	 Gets or sets a value indicating whether the text is italic.
	*/
	public void setItalic(boolean value)
	{
		setAttr(251, value);
	}
	
	/** 
	 Gets or sets a value indicating whether the text is small caps.
	*/
	public boolean getSmallCaps()
	{
		return (Boolean)fetchAttr(254);
	}
	/**
	 Gets or sets a value indicating whether the text is small caps.
	*/
	public void setSmallCaps(boolean value)
	{
		setAttr(254, value);
	}
	
	/** 
	 Gets or sets a value indicating whether to rotate the letters.
	*/
	public boolean getRotateLetters()
	{
		return (Boolean)fetchAttr(242);
	}
	/**
	 Gets or sets a value indicating whether to rotate the letters.
	*/
	public void setRotateLetters(boolean value)
	{
		setAttr(242, value);
	}
	
	/** 
	 Gets or sets a value indicating whether the text should be trimmed.
	*/
	public boolean getTrim()
	{
		return (Boolean)fetchAttr(246);
	}
	/**
	 Gets or sets a value indicating whether the text should be trimmed.
	*/
	public void setTrim(boolean value)
	{
		setAttr(246, value);
	}
	
	/** 
	 Gets or sets a value indicating whether kerning is on.
	*/
	public boolean getKerning()
	{
		return (Boolean)fetchAttr(243);
	}
	/**
	 Gets or sets a value indicating whether kerning is on.
	*/
	public void setKerning(boolean value)
	{
		setAttr(243, value);
	}
	
	/** 
	 Gets or sets a value indicating whether the text has a shadow.
	*/
	public boolean getShadow()
	{
		return (Boolean)fetchAttr(253);
	}
	/**
	 Gets or sets a value indicating whether the text has a shadow.
	*/
	public void setShadow(boolean value)
	{
		setAttr(253, value);
	}
	
	/** 
	 Gets or sets a value indicating whether the text is underlined.
	*/
	public boolean getUnderline()
	{
		return (Boolean)fetchAttr(252);
	}
	/**
	 Gets or sets a value indicating whether the text is underlined.
	*/
	public void setUnderline(boolean value)
	{
		setAttr(252, value);
	}
	
	/** 
	 Gets or sets a value indicating whether the text is struck through.
	*/
	public boolean getStrikeThrough()
	{
		return (Boolean)fetchAttr(255);
	}
	/**
	 Gets or sets a value indicating whether the text is struck through.
	*/
	public void setStrikeThrough(boolean value)
	{
		setAttr(255, value);
	}
	
	/** 
	 Gets or sets a value indicating whether all letters have the same height.
	*/
	public boolean getSameLetterHeights()
	{
		return (Boolean)fetchAttr(248);
	}
	/**
	 Gets or sets a value indicating whether all letters have the same height.
	*/
	public void setSameLetterHeights(boolean value)
	{
		setAttr(248, value);
	}
	
	/** 
	 Gets the string value of the text.
	*/
	public String getText()
	{
		return (String)fetchAttr(192);
	}
	/**
	 Sets the string value of the text.
	 String value cannot be null.
	*/
	public void setText(String value)
	{
		// Null is rejected before anything is written, so the attribute is never set to null here.
		// An empty string is accepted.
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object)value, "value");
		setAttr(192, value);
	}
	
	/** 
	 Gets the alignment of the text within the shape bounds.
	*/
	public int getTextPathAlignment()
	{
		// The result is meant to be a TextPathAlignment value. The setter does not validate it, so
		// other integers can come back.
		return (Integer)fetchAttr(194);
	}
	/**
	 Sets the alignment of the text within the shape bounds.
	*/
	public void setTextPathAlignment(int value)
	{
		setAttr(194, value);
	}
	
	/** 
	 Gets or sets a value indicating whether the rows are reversed.
	*/
	public boolean getReverseRows()
	{
		return (Boolean)fetchAttr(240);
	}
	/**
	 Gets or sets a value indicating whether the rows are reversed.
	*/
	public void setReverseRows(boolean value)
	{
		setAttr(240, value);
	}
	
	/** 
	 Gets or sets the amount (in points) of additional spacing between characters.
	*/
	public double getSpacing()
	{
		// Spacing uses the same fixed-point scale as size. For example, a stored 32768 reads as
		// 0.5 points.
		return (int)fetchAttr(196) / 65536.0;
	}
	/**
	 Gets or sets the amount (in points) of additional spacing between characters.
	*/
	public void setSpacing(double value)
	{
		// The companion flag attribute is set together with the spacing.
		setAttr(196, com.drarorel.tika.asp.words.internal.NodeUtils.pointsToFixed(value));
		// Nothing in this class clears the flag again, so even a spacing of zero leaves it set to
		// true.
		setAttr(244, true);
	}
	
	/** 
	 Gets or sets the X scale flag of the text.
	*/
	public boolean getXScale()
	{
		return (Boolean)fetchAttr(249);
	}
	/**
	 Gets or sets the X scale flag of the text.
	*/
	public void setXScale(boolean value)
	{
		setAttr(249, value);
	}
	
	private Object fetchAttr(int key)
	{
		return shape.fetchShapeAttr(key);
	}
	
	private void setAttr(int key, Object value)
	{
		shape.setShapeAttr(key, value);
	}
	
	private ShapeAttrSource shape;
}
