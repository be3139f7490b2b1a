/*
 * Parses and checks the text between a link's "(" and ")". matchesLinkDestination checks the raw
 * span between two delimiter nodes: first the destination run, then an optional title. getUri and
 * getTitle split the node's collected text the same way to extract both parts. The node gathers
 * every child it is offered and renders nothing.
 */
package com.drarorel.tika.asp.words;

/**
 * The destination of a Markdown link or image: the text between "(" and ")" after the link text,
 * an URI (bare, or between angle brackets) optionally followed by a title in quotes or
 * parentheses. It is never written itself; the link text and image nodes read the URI and title
 * from it.
 */
final class LinkDestinationParser extends MarkdownContainerNode {

	/**
	 * Destination text is never rendered.
	 */
	@Override
	final void writeTo(MarkdownWordWriter writer) {
		// Do not write to output.
	}

	@Override
	final boolean matches(String data, int index) {
		return false;
	}

	@Override
	final boolean accepts(MarkdownNode node) {
		this.isEnabled();
		// Every node offered is taken as a child, so the destination text is whatever the children
		// hold.
		this.appendChild(node);
		return true;
	}

	/**
	 * Empty or whitespace-only content is accepted. Otherwise the first non-whitespace run is the
	 * destination, and anything after it must form a valid title.
	 */
	static boolean matchesLinkDestination(MatchNode opener, MatchNode closer) {
		opener.endsBefore(closer);
		String data = opener.getText();
		// The bounds exclude both delimiters: "(" ending at 10 and ")" starting at 14 give the
		// span 11 to 13.
		int openerBound = opener.getEnd() + 1,
				closerBound = closer.getStart() - 1,
				destinationStart = MarkdownUtils.indexOfNonWhitespace(data, openerBound, closerBound);
		if (destinationStart == -1) {
			return true;
		}
		// Whitespace found at 15 gives a destination end of 14; a -1 for no whitespace becomes -2,
		// which is caught below.
		int destinationEnd = MarkdownUtils.indexOfWhitespace(data, destinationStart, closerBound) - 1;
		if (destinationEnd < 0) {
			// With no whitespace, the destination runs to the closer bound.
			destinationEnd = closerBound;
		}

		if (!isWrappedDestination(data, destinationStart, destinationEnd)) {
			return false;
		}
		// The variable is reused as the start of the title; only whitespace after the destination
		// means there is no title.
		if ((destinationStart = MarkdownUtils.indexOfNonWhitespace(data, destinationEnd + 1, closerBound)) == -1) {
			return true;
		}
		return isValidTitle(data, destinationStart, closerBound);
	}

	/**
	 * An angle-wrapped destination may not hold unescaped '<' or '>' inside. A bare one must not
	 * start with '<' and needs balanced parentheses.
	 */
	private static boolean isWrappedDestination(String data, int destinationStart, int destinationEnd) {
		if (isAngleWrapped(data, destinationStart, destinationEnd)) {
			// The brackets themselves are left out of the search, e.g. "<a>" checks only "a".
			return !MarkdownUtils.containsUnescaped(data, destinationStart + 1, destinationEnd - 1, '<', '>');
		}
		return data.charAt(destinationStart) != '<'
				&& MarkdownUtils.containsBalancedParens(data, destinationStart, destinationEnd, '(', ')');
	}

	/**
	 * Trailing whitespace is trimmed first. An empty remainder is accepted and a single character
	 * is rejected.
	 */
	private static boolean isValidTitle(String data, int startingAt, int rightEdge) {
		// rightEdge can fall below startingAt here, which the length test below treats as an empty
		// title.
		for (; rightEdge >= 0 && MarkdownUtils.isWhitespace(data.charAt(rightEdge)); --rightEdge);
		int length = rightEdge - startingAt + 1;
		if (length <= 0) {
			return true;
		}
		// A lone quote such as " cannot be both the opening and the closing delimiter.
		if (length < 2) {
			return false;
		}
		char leftSymbol = data.charAt(startingAt);
		// The title must open with '"', '\'' or '(' and close with the matching character ('('
		// pairs with ')'). That closer must not be escaped, and neither delimiter may appear
		// unescaped inside.
		if (!isOpeningQuote(leftSymbol)) {
			return false;
		}
		// For "a\" the last quote is escaped, so the title is rejected.
		if (data.charAt(rightEdge - 1) == '\\') {
			return false;
		}
		char rightSymbol = data.charAt(rightEdge);
		if (!isClosingQuote(rightSymbol)) {
			return false;
		}
		// '(' needs ')', while a quote needs the same quote, so a title opened with " and closed
		// with ' fails here.
		if (rightSymbol != (leftSymbol == '(' ? ')' : leftSymbol)) {
			return false;
		}
		// The search covers only the text between the delimiters, e.g. (t) scans just t for an
		// unescaped '(' or ')'.
		return !MarkdownUtils.containsUnescaped(data, startingAt + 1, rightEdge - 1, leftSymbol, rightSymbol);
	}

	/**
	 * Needs at least two characters, so "<>" qualifies. A backslash before the last character
	 * rules the pair out.
	 */
	private static boolean isAngleWrapped(String data, int start, int end) {
		int length = end - start + 1;
		if (length < 2) {
			return false;
		}
		if (data.charAt(end - 1) == '\\') {
			return false;
		}
		return data.charAt(start) == '<' && data.charAt(end) == '>';
	}

	private static boolean isClosingQuote(char rightSymbol) {
		return rightSymbol == '"' || rightSymbol == '\'' || rightSymbol == ')';
	}

	private static boolean isOpeningQuote(char leftSymbol) {
		return leftSymbol == '"' || leftSymbol == '\'' || leftSymbol == '(';
	}

	@Override
	final byte getType() {
		return 9;
	}

	@Override
	final int getKind() {
		return 1;
	}

	@Override
	final String getText() {
		// Inside an image (type 7) the destination adds nothing to the text.
		return this.findFirstOfType((byte) 7) != null ? "" : super.getText();
	}

	/**
	 * The destination URI: the first whitespace-free run, without its angle brackets, with the
	 * Markdown escapes removed.
	 */
	final String getUri() {
		// super.getText is read directly, so the image check in this class's getText does not
		// empty the URI.
		final String data = super.getText();
		int end = data.length() - 1,
				left = MarkdownUtils.indexOfNonWhitespace(data, 0, end);
		if (left == -1) {
			return "";
		}
		// A result of -1 from indexOfWhitespace becomes -2, so the URI then runs to the end of the
		// text.
		int right = MarkdownUtils.indexOfWhitespace(data, left, end) - 1;
		if (right < 0) {
			right = end;
		}
		// Angle brackets are dropped before unescaping, e.g. "<ab>" gives "ab".
		if (isAngleWrapped(data, left, right)) {
			left += 1;
			right -= 1;
		}
		// The substring end is exclusive while right is inclusive, hence right + 1.
		return MarkdownUtils.unescapeMarkdownChars(data.substring(left, right + 1));
	}

	/**
	 * The title is the text after the first whitespace run, minus its outer delimiters and
	 * trailing whitespace, e.g. `u "t"` gives t.
	 */
	final String getTitle() {
		final String data = super.getText();
		int rightEdge = data.length() - 1,
				leftEdge = MarkdownUtils.indexOfNonWhitespace(data, 0, rightEdge);
		if (leftEdge == -1) {
			return "";
		}
		int whitespaceStart = MarkdownUtils.indexOfWhitespace(data, leftEdge, rightEdge);
		// A -1 from indexOfWhitespace means a single run with no title after it.
		if (whitespaceStart - 1 < 0) {
			return "";
		}
		if ((leftEdge = MarkdownUtils.indexOfNonWhitespace(data, whitespaceStart, rightEdge)) == -1) {
			return "";
		}
		// Trims trailing whitespace so rightEdge lands on the closing delimiter. The substring
		// then drops it, together with the opening one at leftEdge.
		while (MarkdownUtils.isWhitespace(data.charAt(rightEdge))) {
			rightEdge -= 1;
		}
		return MarkdownUtils.unescapeLinkChars(data.substring(leftEdge + 1, rightEdge));
	}
}
