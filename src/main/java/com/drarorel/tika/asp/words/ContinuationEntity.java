package com.drarorel.tika.asp.words;

/**
 * The footnote or endnote continuation separator mark (character 4) of a note separator story:
 * the longer line that separates notes continued from the previous page from the text above.
 */
class ContinuationEntity extends SpanEntity
{
	/**
	 * Node kind 9245, as NodeKinds.charToKind gives character 4.
	 */
	@Override
	final int getNodeKind()
	{
		return 9245;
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
		return "\u0004";
	}

	@Override
	SpanEntity copy() throws Exception
	{
		ContinuationEntity copy = new ContinuationEntity();
		copyBaseTo(copy);
		return copy;
	}
}
