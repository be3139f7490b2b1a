package tika.words;

import tika.words.internal.FileNameUtils;

class LinkDestinationNode extends ElementContainer {

	/**
	 * Destination text is never rendered.
	 */
	@Override
	final void accept(MarkdownWordRenderer renderer) {
		// Do not write to output.
	}

	@Override
	final boolean matchesAt(String data, int index) {
		return false;
	}

	@Override
	final boolean dispatch(Element3 element) {
		isActive();
		addChild(element);
		return true;
	}

	/**
	 * Empty or whitespace-only content is accepted. Otherwise the first non-whitespace run is the
	 * destination, and anything after it must form a valid title.
	 */
	static boolean matchesLinkDestination(LinkedNode opener, LinkedNode nextLink) {
		opener.endsBefore(nextLink);
		String data = opener.getText();
		int openerBound = opener.getEnd() + 1,
				closerBound = nextLink.getStart() - 1,
				destinationStart = MarkdownUtils.indexOfNonWhitespace(data, openerBound, closerBound);
		if (destinationStart == -1) {
			return true;
		}
		int destinationEnd = MarkdownUtils.indexOfWhitespace(data, destinationStart, closerBound);
		if (destinationEnd == -1) {
			// With no whitespace, the destination runs to the closer bound.
			destinationEnd = closerBound;
		}

		if (!isWrappedDestination(data, destinationStart, destinationEnd)) {
			return (false);
		}
		if ((destinationStart = MarkdownUtils.indexOfNonWhitespace(data, destinationEnd + 1, closerBound)) == -1) {
			return true;
		}
		return (isValidTitle(data, destinationStart, closerBound));
	}

	/**
	 * An angle-wrapped destination may not hold unescaped '<' or '>' inside. A bare one must not
	 * start with '<' and needs balanced parentheses.
	 */
	private static boolean isWrappedDestination(String data, int destinationStart, int destinationEnd) {
		if (isAngleWrapped(data, destinationStart, destinationEnd)) {
			return !MarkdownUtils.containsUnescaped(data, destinationStart + 1, destinationEnd - 1, new char[] { '<', '>' });
		}
		return data.charAt(destinationStart) != '<' && MarkdownUtils.isBalancedParens(data, destinationStart, destinationEnd, '(', ')');
	}

	/**
	 * Trailing whitespace is trimmed first. An empty remainder is accepted and a single character
	 * is rejected.
	 */
	private static boolean isValidTitle(String data, int startingAt, int rightEdge) {
		for (; rightEdge >= 0 && MarkdownUtils.isWhitespace(data.charAt(rightEdge)); --rightEdge);
		int length = rightEdge - startingAt + 1;
		if (length <= 0) {
			return true;
		}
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
		if (data.charAt(rightEdge - 1) == '\\') {
			return false;
		}
		char rightSymbol = data.charAt(rightEdge);
		if (!isClosingQuote(rightSymbol)) {
			return false;
		}
		if (rightSymbol != (leftSymbol == '(' ? ')' : leftSymbol)) {
			return false;
		}
		return !MarkdownUtils.containsUnescaped(data, startingAt + 1, rightEdge - 1, new char[] { leftSymbol, rightSymbol });
	}

	/**
	 * Needs at least two characters, so "<>" qualifies. A backslash before the last character
	 * rules the pair out.
	 */
	private static boolean isAngleWrapped(String data, int string, int index) {
		int length = index - string + 1;
		if (length < 2) {
			return false;
		}
		if (data.charAt(index - 1) == '\\') {
			return false;
		}
		return data.charAt(string) == '<' && data.charAt(index) == '>';
	}

	private static boolean isClosingQuote(char rightSymbol) {
		return (rightSymbol == '"' || rightSymbol == '\'' || rightSymbol == ')');
	}

	private static boolean isOpeningQuote(char leftSymbol) {
		return (leftSymbol == '"' || leftSymbol == '\'' || leftSymbol == '(');
	}

	@Override
	final byte getType() {
		return 9;
	}

	@Override
	final int getWidth() {
		return 1;
	}

	@Override
	final String getText() {
		// Yields "" whenever findFirstOfType finds a type-7 node.
		return (findFirstOfType((byte) 7) != null ? ""
				: super.getText());
	}

	final String getUri() {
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
		String uri;
		// Angle brackets are dropped before unescaping and normalizing, e.g. "<a b>" is not
		// wrapped but "<ab>" gives "ab".
		if (isAngleWrapped(data, left, right)) {
			left += 1;
			right -= 1;
		}
		uri = data.substring(left, left + (right - left + 1));
		return (FileNameUtils.normalize(MarkdownUtils.unescapeAll(uri)));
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
			return ("");
		}
		int whitespaceStart = MarkdownUtils.indexOfWhitespace(data, leftEdge, rightEdge);
		if (whitespaceStart - 1 < 0) {
			return ("");
		}
		if ((leftEdge = MarkdownUtils.indexOfNonWhitespace(data, whitespaceStart, rightEdge)) == -1) {
			return ("");
		}
		while (MarkdownUtils.isWhitespace(data.charAt(rightEdge))) {
			rightEdge -= 1;
		}
		return (MarkdownUtils.unescapeLinkPart(data.substring(leftEdge + 1, leftEdge + 1 + (rightEdge - leftEdge - 1))));
	}
}
