/*
 * Recognises an ordered-list marker made of up to nine digits followed by '.' or ')', with at most
 * three leading spaces. On success it records action 3, a rank from the delimiter character and
 * the start number parsed from the digits.
 */
package com.drarorel.tika.asp.words;

final class NumberedListDetector extends ListItemNode
{
	@Override
	final boolean matches(String text, int startPosition)
	{
		if (!parse( text, startPosition))
			return false;

		if (getMarker().length() < 2)
			return false;

		if (getLeadingSpaceWidth() > 3)
			return false;

		if (!com.drarorel.tika.asp.words.internal.StringUtil2.isDigit( getMarker().charAt( 0)))
			return false;

		int markerDigitWidth = getMarker().length() - 1;
		// A trailing whitespace character is skipped so that markerDigitWidth points at the
		// delimiter. For "12. " the length 4 gives 3, then 2, which is the index of '.'.
		if (com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(getMarker().charAt( markerDigitWidth)))
			markerDigitWidth--;

		if (markerDigitWidth > 9)
			return false;

		// The first '.' or ')' must sit straight after the digits. "1.2." fails here because its
		// first delimiter is at index 1, not 3.
		if (com.drarorel.tika.asp.words.internal.MessageFormatter.indexOfAny( getMarker(), new char[] {'.', ')'}) != markerDigitWidth)
			return false;

		// Unless the marker reaches the end of the text, it must end in whitespace.
		if ((startPosition + getMarker().length() < text.length())
				&& !com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(getMarker().charAt( getMarker().length() - 1)))
			return false;

		this.setAction( 3);
		this.setRank( MarkdownUtils.delimiterPriority(getMarker().charAt( markerDigitWidth)));
		// Only the characters before the delimiter are parsed, so "12. " gives a start of 12.
		this.setStartAt( com.drarorel.tika.asp.words.internal.IntParser.parseInt(getMarker().substring( 0, 0 + markerDigitWidth)));

		return true;
	}

    @Override
	protected final boolean isMarkerChar(char ch)
	{
		return (com.drarorel.tika.asp.words.internal.StringUtil2.isDigit( ch) || ch == '.') || ch == ')';
	}

    @Override
	final int getContentColumn()
	{
		int width = getLeadingSpaceWidth();
		// The marker takes at least three columns, so two leading spaces and marker width 2 give 5
		// before any child width is added.
		width += Math.max( 3, getMarkerWidth());

		if (!isEmpty() && (getChild( 0).getType() != 20))
			width += getChild( 0).getLeadingWidth();

		return width;
	}

    @Override
	final byte getType()
	{
		return 0x17;
	}
}
