package com.drarorel.tika.asp.words;

/**
 * The footnote or endnote separator mark (character 3) of a note separator story: the line that
 * separates the notes from the text above them.
 */
class SeparatorEntity extends SpanEntity
{
	/**
	 * Node kind 9244, as NodeKinds.charToKind gives character 3.
	 */
	@Override
	final int getNodeKind()
	{
		return 9244;
	}

	@Override
	final int getTextLength()
	{
		return 1;
	}

	@Override
	final int getLength()
	{
		return 1;
	}

	@Override
	final String getText() throws Exception
	{
		return "\u0003";
	}

	@Override
	SpanEntity copy() throws Exception
	{
		SeparatorEntity copy = new SeparatorEntity();
		copyBaseTo(copy);
		return copy;
	}
}
