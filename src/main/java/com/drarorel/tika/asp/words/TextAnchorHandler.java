package com.drarorel.tika.asp.words;

/**
 * Descriptor for "text-anchor" with ANCHOR_START as its initial value.
 */
final class TextAnchorHandler extends PropertyDescriptor
{
	TextAnchorHandler()
	{
		super("text-anchor", true, CssValue.ANCHOR_START);
	}

	@Override
	protected final boolean accepts(CssValue value)
	{
		// Only single start, middle or end values are accepted.
		if (value.matchesSingle(CssValue.ANCHOR_START) || value.matchesSingle(CssValue.ANCHOR_MIDDLE) || value.matchesSingle(CssValue.ANCHOR_END))
		{
			return true;
		}
		return false;
	}
}
