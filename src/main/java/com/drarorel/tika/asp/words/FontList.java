package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.CommonUtil;

final class FontList
{
	public final FontEntry3 getFont(int index)
	{
		return this.fonts.get(index);
	}
	
	final void add(FontEntry3 font)
	{
		NodeUtils.addItem(this.fonts, font);
	}

	final int getCount()
	{
		return this.fonts.size();
	}

	private ArrayList<FontEntry3> fonts = new ArrayList<FontEntry3>();
}
