/*
 * Emphasis delimiter token made for a run; its text starts as an asterisk, and it can close only
 * when its flanking type is 1.
 */
package com.drarorel.tika.asp.words;

final class EmphasisMarker extends DelimiterToken
{
	EmphasisMarker(LineBuilderStack builders, Run run)
	{
		super(builders);
		setStyled(run);
	}

	@Override
	final boolean canCloseWith()
	{
		if (getFlankingType() != 1)
		{
			return false;
		}
		// Closing rewrites the token's text to an underscore once; later calls find the marker
		// already changed.
		if (!("_".equals(marker)))
		{
			marker = "_";
			replaceText(marker);
		}
		return true;
	}

	@Override
	protected final int getKind()
	{
		return 70;
	}

	@Override
	protected final String getDelimiter()
	{
		return marker;
	}

	private String marker = "*";
}
