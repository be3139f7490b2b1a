/*
 * Describes a text structured document tag. The constructor fixes whether it is rich or plain,
 * getType maps that choice to an SdtType value, and the multiline flag stays changeable.
 */
package com.drarorel.tika.asp.words;

/**
 * Properties of a rich text (type 11) or plain text (type 12) structured document tag: only
 * whether the text may span several lines.
 */
final class TextSdtSettings extends StructuredTagBase
{
	/**
	 * @param richText True for a rich text tag, false for a plain text tag.
	 */
	TextSdtSettings(boolean richText)
	{
		this.richText = richText;
	}

	@Override
	final int getType()
	{
		return richText ? SdtType.RICH_TEXT : SdtType.PLAIN_TEXT;
	}

	final boolean isMultiline()
	{
		return multiline;
	}

	final void setMultiline(boolean value)
	{
		multiline = value;
	}

	private final boolean richText;
	/**
	 * False until setMultiline is called.
	 */
	private boolean multiline;
}
