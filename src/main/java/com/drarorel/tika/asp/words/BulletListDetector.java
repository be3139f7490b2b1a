/*
 * Recognises a bullet marker of '-', '+' or '*' in a line of text. A match needs a successful base
 * parse, a non-empty marker, at most three leading spaces, and the marker either reaching the end
 * of the text or ending in whitespace. On success it records action 3 and a rank taken from the
 * marker's first character.
 */
package com.drarorel.tika.asp.words;

final class BulletListDetector extends ListItemNode {
	
    @Override
	final boolean matches(String text, int startPosition)
	{
		if (!parse( text, startPosition))
			return false;

		if (getMarker().length() == 0)
			return false;

		if (getLeadingSpaceWidth() > 3)
			return false;

		// A marker that reaches the end of the text is accepted even without trailing whitespace.
		if (((startPosition + getMarker().length()) >= text.length()) ||
			com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace( getMarker().charAt( getMarker().length() - 1)))
		{
			this.setAction( 3);
			this.setRank( MarkdownUtils.delimiterPriority(this.getMarker().charAt( 0)));
			return true;
		}
		return false;
	}

	@Override
	protected final boolean isMarkerChar(char ch)
	{
		return ((ch == '-') || (ch == '+')) || (ch == '*');
	}

	@Override
	protected final int getMaxMarkerWidth()
	{
		return 1;
	}

    @Override
	final int getContentColumn()
	{
		int width = getLeadingSpaceWidth();
		// Content starts at least two columns past the leading spaces. With one leading space and
		// marker width 1 this gives 3, and the first child's leading width is added unless that
		// child's type is 20.
		width += Math.max( 2, getMarkerWidth());

		if (!isEmpty() && (getChild( 0).getType() != 20))
			width += getChild( 0).getLeadingWidth();

		return width;
	}

    @Override
	final byte getType()
	{
		return 0x16;
	}
}
