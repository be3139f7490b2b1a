/*
 * Holds a field's computed text, optional formatting and optional list counter state, unchanged
 * after construction; hasText is false for empty text, and the three-argument constructor copies
 * listInfo, so it needs a non-null one.
 */
package tika.words;

import tika.words.internal.StringUtil;

final class FieldResult
{
	private String text;
	private PropertyCollection2 formatting;
	private ListCounterState listInfo;

	FieldResult(String text, PropertyCollection2 props)
	{
		this.text = text;
		this.formatting = props;
	}

	FieldResult(String text, PropertyCollection2 props, ListCounterState listInfo)
	{
		this(text, props);
		this.listInfo = listInfo.copy();
	}

	final String getText()
	{
		return text;
	}

	final boolean hasText()
	{
		return StringUtil.isNotEmpty(text);
	}

	final PropertyCollection2 getFormatting()
	{
		return formatting;
	}

	final boolean hasFormatting()
	{
		return formatting != null;
	}

	final ListCounterState getListInfo()
	{
		return listInfo;
	}
}
