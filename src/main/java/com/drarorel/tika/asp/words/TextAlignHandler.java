/*
 * Handles text-align: MATCH_PARENT is replaced by the right block's own text-align unless that is
 * START, and otherwise by a value built from the block's direction; accepts passes only LEFT,
 * RIGHT, CENTER and JUSTIFY.
 */
package com.drarorel.tika.asp.words;

final class TextAlignHandler extends PropertyDescriptor
{
	TextAlignHandler()
	{
		super("text-align", true, CssValue.START);
	}

	@Override
	final CssPropertyValue resolve(CssPropertyValue align, CascadeRule r)
	{
		if (align.matchesSingle(CssValue.MATCH_PARENT))
		{
			CssPropertyValue resolved = null;

			CssDeclaration p;
			// An absent or START text-align in the right block falls through to the
			// direction-based value.
			if ((p = r.getRightBlock().get("text-align")) != null && !p.getValue().matchesSingle(CssValue.START))
			{
				resolved = p.getValue();
			}
			else
			{
				// Fall back to the alignment implied by the text direction.
				int direction = StyleValueHelper.parseDirection(r.getRightBlock());
				resolved = StyleValueHelper.createDirectionValue(direction);
			}

			align = resolved;
		}

		// The replaced or original value then goes through the base resolution.
		return super.resolve(align, r);
	}

	@Override
	protected final boolean accepts(CssValue value)
	{
		if (value.matches(CssValue.LEFT) || value.matches(CssValue.RIGHT) || value.matches(CssValue.CENTER) || value.matches(CssValue.JUSTIFY))
		{
			return true;
		}
		return false;
	}
}
