package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.CommonUtil;

final class FontList
{
	public final RoutingSlipRecipient getFont(int index)
	{
		return this.fonts.get(index);
	}
	
	final void add(RoutingSlipRecipient font)
	{
		NodeUtils.addItem(this.fonts, font);
	}

	final int getCount()
	{
		return this.fonts.size();
	}

	private ArrayList<RoutingSlipRecipient> fonts = new ArrayList<RoutingSlipRecipient>();
}
