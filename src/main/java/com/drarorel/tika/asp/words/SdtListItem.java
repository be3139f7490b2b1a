package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 Represents an item that can be displayed in a combo box or drop-down list structured document tag.
 <p>
 Corresponds to the W:listItem element.
 */
public class SdtListItem implements Cloneable
{
	/**
	 Creates a list item with specified content.
	 @param displayText The display text of the list item.
	 @param value The value of the list item.
	 */
	public SdtListItem(String displayText, String value)
	{
		// Only value goes through the not-null check. displayText is stored exactly as given.
		this.displayText = displayText;
		NodeUtils.checkNotNull(value, "value");
		itemValue = value;
	}

	/**
	 Creates a list item with specified content.
	 @param value The value of the list item.
	 */
	public SdtListItem(String value)
	{
		// With one argument, the value doubles as the display text.
		this(value, value);
	}

	/**
	 Clones the list item.
	 @return A clone of this instance of <see cref="SdtListItem"/>.
	 */
	final SdtListItem copy()
	{
		// A field-by-field clone is enough here because both fields are immutable Strings.
		return (SdtListItem)memberwiseClone();
	}

	/**
	 Gets the display text of the list item.
	 */
	public String getDisplayText()
	{
		return displayText;
	}

	/**
	 Gets the value of the list item.
	 */
	public String getValue()
	{
		return itemValue;
	}

	/**
	 The display text of the list item.
	 */
	private String displayText;

	/**
	 The value of the list item.
	 */
	private String itemValue;

	/**
	 * The class implements Cloneable, so super.clone() cannot throw here. The catch only satisfies
	 * the checked exception.
	 */
	protected Object memberwiseClone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
