/*
 * Stores a parsed colour definition: its id and minimum version, category priorities, localized
 * titles and descriptions, and the style labels, which getStyleLabel searches by name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ColorsDef extends BaseNode
{
	final String getUniqueId()
	{
		return this.uniqueId;
	}

	final void setUniqueId(String value)
	{
		this.uniqueId = value;
	}

	final String getMinVer()
	{
		return this.minVer;
	}

	final void setMinVer(String value)
	{
		this.minVer = value;
	}

	final StyleReferenceSet[] getStyleLabels()
	{
		return this.styleLabels;
	}

	final void setStyleLabels(StyleReferenceSet[] value)
	{
		this.styleLabels = value;
	}

	final NamedPriority[] getCategories()
	{
		return this.categories;
	}

	final void setCategories(NamedPriority[] value)
	{
		this.categories = value;
	}

	final LocalizedText[] getTitles()
	{
		return this.titles;
	}

	final void setTitles(LocalizedText[] value)
	{
		this.titles = value;
	}

	final LocalizedText[] getDescriptions()
	{
		return this.descriptions;
	}

	final void setDescriptions(LocalizedText[] value)
	{
		this.descriptions = value;
	}

	/**
	 * Returns the first style label whose name equals the given one by MessageFormatter.areEqual,
	 * or null when isNotEmpty rejects the name or nothing matches; the search runs in label order,
	 * so with duplicate names the earliest wins.
	 */
	public final StyleReferenceSet getStyleLabel(String name)
	{
		if (!StringUtil2.isNotEmpty(name))
			return null;

		StyleReferenceSet[] styleLabels;
		int length;
		StyleReferenceSet styleLabel;
		
		// The length is read first, so an empty label array skips the loop.
		if ((length = (styleLabels = this.styleLabels).length) != 0)
			for (int i = 0; i < length; i++)
				if (MessageFormatter.areEqual((styleLabel = styleLabels[i]).getName(), name))
					return styleLabel;

		return null;
	}

	private String uniqueId;

	private String minVer;

	private StyleReferenceSet[] styleLabels;

	private NamedPriority[] categories;

	private LocalizedText[] titles;

	private LocalizedText[] descriptions;
}
