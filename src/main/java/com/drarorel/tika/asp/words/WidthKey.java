/*
 * Value key: two keys are equal when their index, width type and width value all match, and the
 * hash combines the index with the width's own hash.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

class WidthKey
{
	WidthKey(int index,PreferredWidth preferredWidth)
	{
		this.index = index;
		this.preferredWidth = preferredWidth;
	}
	
	private boolean matches(WidthKey other)
	{
		if (NodeUtils.referenceEquals(null, other)) return false;
		if (NodeUtils.referenceEquals(this, other)) return true;
		// Width values are compared with DoubleUtil.areEqual rather than ==.
		return (this.index == other.index && preferredWidth.getType() == other.preferredWidth.getType() && DoubleUtil.areEqual(preferredWidth.getValue(),other.preferredWidth.getValue()));
	}
	
	@Override
	public boolean equals(Object other)
	{
		if (NodeUtils.referenceEquals((Object)null, other)) return false;
		if (NodeUtils.referenceEquals(this, other)) return true;
		// Only exact WidthKey instances can compare equal; a subclass instance never does.
		if (other.getClass() != WidthKey.class) return false;
		return matches(((WidthKey)other));
	}
	
	@Override
	public int hashCode()
	{
		return  (((index * 397) ^ this.preferredWidth.hashCode()));
	}
	
	int index;
	PreferredWidth preferredWidth;
}
